package module.auto;

import app.client.Client;
import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.c.b.t;
import net.minecraft.j.aw;
import net.minecraft.j.bi;

public class AutoEatModule extends Module {
	private boolean wasEating = false;

	public AutoEatModule() {
		super("Auto Eat", "", -1, Category.AUTO, ModuleType.AutoEat, null);
	}

	// Eats food from the hotbar when hungry
	@Override
	public void onTick() {
		if (Client.getInstance().getModuleManager().isModuleEnabled(ModuleType.KillAura)) {
			return;
		}

		if (ClientAccess.getInstance().getPlayer().bT.d) {
			return;
		}
		Minecraft mc = Minecraft.getMinecraft();
		if (mc.currentScreen instanceof net.minecraft.client.c.b.i && !(mc.currentScreen instanceof t)) {
			return;
		}

		net.minecraft.g.g.a_2 player = ClientAccess.getInstance().getPlayer();
		net.minecraft.g.g.g inv = player.aD;

		if (wasEating) {
			mc.gameSettings.ac.a = false;
			wasEating = false;
		}

		if (player.bW().a() < 18) {
			for (int i = 0; i < 9; i++) {
				bi stack = inv.k(i);
				if (stack != null && stack.a() instanceof aw) {
					inv.d = i;
					mc.gameSettings.ac.a = true;
					wasEating = true;
				}
			}
		}
	}

}
