package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class HealthNametags extends Module {

	public HealthNametags() {
	    super("Health Nametags", "", -1, Category.RENDER,
				ModuleType.HealthNametags, null);

	}
}
