package app.client;

import app.module.Module;
import app.module.ModuleType;

import java.util.ArrayList;

// Draws the overlay of every enabled module; the HUD module draws its own first, then calls render()
public class ModuleLoader {

	public void render() {
		for (Module module : new ArrayList<Module>(Client.getInstance().getModuleManager().getModules())) {
			if (module.isEnabled() && module.getType() != ModuleType.Hud) {
				module.onRenderOverlay();
			}
		}
	}
}
