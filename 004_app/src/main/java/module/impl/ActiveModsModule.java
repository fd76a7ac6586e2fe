package module.impl;

import app.module.Module;
import app.module.ModuleType;

public class ActiveModsModule extends Module {

	public ActiveModsModule() {
		super("Active Mods", "Displays the active mods", -1, app.module.Category.RENDER, ModuleType.ActiveMods, null);
	}

}
