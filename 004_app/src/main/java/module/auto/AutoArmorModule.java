package module.auto;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.c.b.t;
import net.minecraft.j.D;
import net.minecraft.j.bi;

public class AutoArmorModule extends Module {

	private int[] armorSlots;

	public AutoArmorModule() {
		super("Auto Armor", "", -1, Category.AUTO, ModuleType.AutoArmor, null);
	}

	@Override
	public void onEnable() {
		super.onEnable();
	}

	@Override
	public void onDisable() {
		super.onDisable();
	}

	// Updates the armor you are wearing
	@Override
	public void onTick() {
		if (ClientAccess.getInstance().getMinecraft().thePlayer.bT.d) {
			return;
		}
		if (ClientAccess.getInstance().getMinecraft().currentScreen instanceof net.minecraft.client.c.b.i
				&& !(ClientAccess.getInstance().getMinecraft().currentScreen instanceof t)) {
			return;
		}

		this.updateTimer();
		if (!this.hasElapsed(3000)) {
			return;
		}

		armorSlots = new int[] { -1, -1, -1, -1 };
		for (int i = 0; i < 36; i++) {

			bi stack = ClientAccess.getInstance().getMinecraft().thePlayer.aD.k(i);

			if (stack != null && stack.a() instanceof D) {
				D armor = (D) stack.a();
				int bestSlot = armorSlots[armor.j.ordinal() - 2];

				// Keep the slot of the strongest piece for each armor type
				if (bestSlot == -1 || armor.k > ((D) ClientAccess.getInstance().getMinecraft().thePlayer.aD.k(bestSlot).a()).k) {
					armorSlots[armor.j.ordinal() - 2] = i;
				}
			}
		}

		for (int i = 0; i < 4; i++) {

			bi stack = ClientAccess.getInstance().getMinecraft().thePlayer.aD.e(i);

			D currentArmor = (stack != null && stack.a() instanceof D) ? (D) stack.a() : null;

			D bestArmor;
			try {
				bestArmor = (D) ClientAccess.getInstance().getMinecraft().thePlayer.aD.k(armorSlots[i]).a();
			} catch (Exception e) {
				bestArmor = null;
			}

			if (bestArmor != null && (currentArmor == null || bestArmor.k > currentArmor.k)) {
				if ((ClientAccess.getInstance().getMinecraft().thePlayer.aD.g() == -1) && currentArmor != null) {
					continue;
				}

				ClientAccess.getInstance().getMinecraft().playerController.a(0, 8 - i, 0, net.minecraft.i.b_2.QUICK_MOVE,
						ClientAccess.getInstance().getMinecraft().thePlayer);

				ClientAccess.getInstance().getMinecraft().playerController.a(0,
						armorSlots[i] < 9 ? 36 + armorSlots[i] : armorSlots[i], 0, net.minecraft.i.b_2.QUICK_MOVE, Minecraft.getMinecraft().thePlayer);
			}
		}

		this.resetTimer();
	}

}
