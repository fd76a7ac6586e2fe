package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class ArmorHud extends Module {

	public ArmorHud() {
		super("Armor Hud", "", -1, Category.RENDER,
				ModuleType.ArmorHud, null);

	}
}
