package module.auto;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import net.minecraft.client.Minecraft;

public class AutoFishModule extends Module {
	boolean bitten;

	public AutoFishModule() {
		super("Auto Fish", "", -1, Category.AUTO, ModuleType.AutoFish, null);
		this.bitten = false;
	}

	// Auto fishing
	@Override
	public void onTick() {
		Minecraft mc = Minecraft.getMinecraft();
		// Return if no bobber is out
		if (mc.thePlayer.bZ == null) {
			return;
		}
		net.minecraft.g.h.g bobber = mc.thePlayer.bZ;

		// If the bobber is in the water, reel it in and hand over to the AutoFish thread
		if (isBobberInWater(bobber) && !this.bitten) {
			this.bitten = true;
			mc.rightClickMouse();
			new AutoFishThread(this, "AutoFish").start();
		}
	}

	private boolean isBobberInWater(net.minecraft.g.h.g bobber) {
		return bobber.y_2 == 0.0 && bobber.A_2 == 0.0 && bobber.z_2 != 0.0;
	}

}
