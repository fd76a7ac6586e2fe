package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class NoWeather extends Module {

	public NoWeather() {
	    super("NoWeather", "", -1, Category.RENDER,
				ModuleType.NoWeather, null);

	}
}
