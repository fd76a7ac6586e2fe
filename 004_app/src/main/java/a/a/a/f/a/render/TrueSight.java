package a.a.a.f.a.render;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class TrueSight extends Module {

	public TrueSight() {
	    super("True Sight", "", -1, Category.RENDER,
				ModuleType.TrueSight, null);

	}
}
