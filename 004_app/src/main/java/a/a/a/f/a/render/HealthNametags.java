package a.a.a.f.a.render;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class HealthNametags extends Module {

	public HealthNametags() {
	    super("Health Nametags", "", -1, Category.RENDER,
				ModuleType.HealthNametags, null);

	}
}
