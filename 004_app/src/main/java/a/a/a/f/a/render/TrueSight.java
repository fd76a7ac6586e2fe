package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class TrueSight extends Module {

	public TrueSight() {
	    super("True Sight", "", -1, Category.RENDER,
				ModuleType.TrueSight, null);

	}
}
