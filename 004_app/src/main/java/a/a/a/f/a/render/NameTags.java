package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class NameTags extends Module {

	public NameTags() {
	    super("NameTags", "", -1, Category.RENDER,
				ModuleType.NameTags, null);

	}
}
