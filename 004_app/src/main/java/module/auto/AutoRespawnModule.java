package module.auto;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class AutoRespawnModule extends Module {

	public AutoRespawnModule() {
		super("Auto Respawn", "", -1, Category.AUTO, ModuleType.AutoRespawn, null);
	}

	@Override
	public void onEnable() {
		super.onEnable();
	}

	@Override
	public void onDisable() {
		super.onDisable();
	}

	// Respawns the player
	@Override
	public void onRespawn() {
		ClientAccess.getInstance().getPlayer().eJ_();
		super.onRespawn();
	}

	@Override
	public void onTick() {
	}
}
