package a.a.a.f.a.render;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class NoPlayers extends Module {

	public NoPlayers() {
	    super("No Players", "", -1, Category.RENDER,
				ModuleType.NoPlayers, null);

	}
}
