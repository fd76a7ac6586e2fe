package module.auto;

import app.client2.TimerAimUtil;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import net.minecraft.client.Minecraft;
import net.minecraft.i.j;

public class ChestStealModule extends Module {

	public ChestStealModule() {
		super("Chest Steal", "", -1, Category.AUTO, ModuleType.AutoSteal, null);
	}

	// Takes all the items from the opened chest
	@Override
	public void onTick() {
		Minecraft mc = Minecraft.getMinecraft();
		if (mc.thePlayer.bC == null || (!(mc.thePlayer.bC instanceof j))) {
			return;
		}

		j chest = (j) mc.thePlayer.bC;

		for (int i = 0; i < chest.a().y(); ++i) {

			if (chest.a().k(i) == null) {
				continue;
			}
			if (!TimerAimUtil.hasElapsed(125)) {
				continue;
			}
			Minecraft.getMinecraft().playerController.a(chest.d, i, 0, net.minecraft.i.b_2.QUICK_MOVE, mc.thePlayer);

			TimerAimUtil.reset();
		}
	}

}
