package a.a.a.f.a.render;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class NameTags extends Module {

	public NameTags() {
	    super("NameTags", "", -1, Category.RENDER,
				ModuleType.NameTags, null);

	}
}
