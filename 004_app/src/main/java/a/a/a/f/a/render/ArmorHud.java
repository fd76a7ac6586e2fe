package a.a.a.f.a.render;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class ArmorHud extends Module {

	public ArmorHud() {
		super("Armor Hud", "", -1, Category.RENDER,
				ModuleType.ArmorHud, null);

	}
}
