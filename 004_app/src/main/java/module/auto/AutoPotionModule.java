package module.auto;

import app.client2.ClientAccess;
import app.client2.util.InventoryUtil;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import net.minecraft.h.A;
import net.minecraft.j.bi;
import net.minecraft.l.d.a.o;
import net.minecraft.l.d.a.v;
import net.minecraft.l.d.a.z;
import net.minecraft.n.l;
import net.minecraft.t.H;

public class AutoPotionModule extends Module {

	public AutoPotionModule() {
		super("Auto Potion", "", -1, Category.AUTO, ModuleType.AutoPotion, null);
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onTick() {
		this.updateTimer();

		if (ClientAccess.getInstance().getPlayer().cs() >= 17d) {
			return;
		}
		if (InventoryUtil.isBusy()) {
			return;
		}

		int potionSlot = this.findPotionSlot(9, 36);
		int hotbarSlot = this.findPotionSlot(36, 45);

		if (potionSlot == -1 && hotbarSlot == -1) {
			return;
		}

		if (!this.hasElapsed(500)) {
			return;
		}

		if (hotbarSlot != -1) {
			int currentSlot = ClientAccess.getInstance().getPlayer().aD.d;

			net.minecraft.client.f.h connection = ClientAccess.getInstance().getMinecraft().thePlayer.d;

			connection.a(new v(ClientAccess.getInstance().getPlayer().B_2, 90F, ClientAccess.getInstance().getPlayer().G_2));
			connection.a(new o(hotbarSlot - 36));

			ClientAccess.getInstance().getMinecraft().playerController.e();

			connection.a(new z(H.MAIN_HAND));
			connection.a(new o(currentSlot));
			connection.a(new v(ClientAccess.getInstance().getPlayer().B_2, ClientAccess.getInstance().getPlayer().C_2, ClientAccess.getInstance().getPlayer().G_2));

			this.resetTimer();
		} else {
			ClientAccess.getInstance().getMinecraft().playerController.a(0, potionSlot, 0, net.minecraft.i.b_2.QUICK_MOVE, ClientAccess.getInstance().getPlayer());
		}
	}

	private int findPotionSlot(int min, int max) {
		for (int slot = min; slot < max; slot++) {
			bi item = ClientAccess.getInstance().getPlayer().bB.a(slot).a();

			if (item != null && item.a() == net.minecraft.h.z.bH) {
				for (Object effect : l.a(item)) {
					if (((net.minecraft.n.d) effect).a() == A.f) {
						return slot;
					}
				}
			}
		}

		return -1;
	}

}
