package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class NoPlayers extends Module {

	public NoPlayers() {
	    super("No Players", "", -1, Category.RENDER,
				ModuleType.NoPlayers, null);

	}
}
