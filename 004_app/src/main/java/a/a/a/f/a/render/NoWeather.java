package a.a.a.f.a.render;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class NoWeather extends Module {

	public NoWeather() {
	    super("NoWeather", "", -1, Category.RENDER,
				ModuleType.NoWeather, null);

	}
}
