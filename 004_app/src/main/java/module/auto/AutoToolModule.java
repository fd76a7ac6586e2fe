package module.auto;

import app.client2.ClientAccess;
import app.client2.util.ToolUtil;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import net.minecraft.f.n;
import net.minecraft.g.e.U;
import net.minecraft.g.e.ad;
import net.minecraft.g.e.ai;
import net.minecraft.j.bi;
import net.minecraft.j.bj;

public class AutoToolModule extends Module {

	public AutoToolModule() {
		super("Auto Tool", "", -1, Category.AUTO, ModuleType.AutoTool, null);
	}

	// Switches to the best weapon against the entity
	@Override
	public void onPlayerTick(net.minecraft.g.g.a_2 player, net.minecraft.g.a_2 curent) {
		this.selectBestWeapon(curent);
		super.onPlayerTick(player, curent);
	}

	// Selects the best tool for the block at the given position
	@Override
	public void onPacket(net.minecraft.t.b.b_2 packet) {
		if (!isEnabled()) {
			return;
		}
		selectBestTool(packet.a(), packet.b(), packet.c());

		super.onPacket(packet);
	}

	// Selects the best tool in the hotbar
	private void selectBestTool(int x, int y, int z) {
		net.minecraft.a.a_2 state = ClientAccess.getInstance().getWorld().a(x, y, z);

		if (state.a() == net.minecraft.a.a.c_2.a) {
			return;
		}

		float bestSpeed = 0.1F;
		int bestSlot = ClientAccess.getInstance().getPlayer().aD.d;

		for (int slot = 36; slot < 45; slot++) {
			bi stack = ClientAccess.getInstance().getPlayer().bC.a(slot).a();
			if (stack == null) {
				continue;
			}
			if (ClientAccess.getInstance().getPlayer().bT.d && stack.a() instanceof bj) {
				continue;
			}
			float breakSpeed = ToolUtil.getBreakSpeed(state, stack);
			if (breakSpeed <= bestSpeed) {
				continue;
			}
			bestSpeed = breakSpeed;
			bestSlot = slot - 36;
		}
		ClientAccess.getInstance().getPlayer().aD.d = bestSlot;
	}

	// Selects the best weapon in the hotbar
	private void selectBestWeapon(net.minecraft.g.a_2 target) {
		int bestWeaponSlot = 0;
		float bestWeaponDamage = 1.0F;

		for (int slot = 36; slot < 45; slot++) {
			if (!(ClientAccess.getInstance().getPlayer().bB.c.toArray()[slot] != null) || target == null) {
				continue;
			}
			bi stack = ClientAccess.getInstance().getPlayer().bB.a(slot).a();
			if (stack == null)
				continue;
			float itemDamage = 1.0F;

			itemDamage += (stack.t() ? getSwordDamage(stack, target) : getToolRank(stack));

			if (itemDamage > bestWeaponDamage) {
				bestWeaponDamage = itemDamage;
				bestWeaponSlot = slot - 36;
			}
		}

		if (bestWeaponDamage > 1.0F) {
			ClientAccess.getInstance().getPlayer().aD.d = bestWeaponSlot;
		}
	}

	// Returns the weapon rank by item id
	private int getToolRank(bi stack) {
		net.minecraft.j.e item = stack.a();

		if (item == net.minecraft.j.e.a(276)) {
			return 5;
		}

		if (item == net.minecraft.j.e.a(283)) {
			return 4;
		}

		if (item == net.minecraft.j.e.a(267)) {
			return 3;
		}

		if (item == net.minecraft.j.e.a(272)) {
			return 2;
		}

		if (item == net.minecraft.j.e.a(268)) {
			return 1;
		}

		return 0;
	}

	private int getSwordDamage(bi stack, net.minecraft.g.a_2 target) {
		if ((target instanceof ai) || (target instanceof U)) {
			return (n.a(net.minecraft.f.a_2.a(16), stack) + n.a(net.minecraft.f.a_2.a(17), stack));
		} else if (target instanceof ad) {
			return n.a(net.minecraft.f.a_2.a(16), stack) + n.a(net.minecraft.f.a_2.a(18), stack);
		} else {
			return n.a(net.minecraft.f.a_2.a(16), stack);
		}
	}
}
