package module.auto;

import net.minecraft.client.Minecraft;

// After a bite has been reeled in: casts again, then lets the module catch the next bite
public class AutoFishThread extends Thread {

	private final AutoFishModule module;

	public AutoFishThread(AutoFishModule module, String name) {
		super(name);
		this.module = module;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
			Minecraft.getMinecraft().rightClickMouse();
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		module.bitten = false;
	}
}
