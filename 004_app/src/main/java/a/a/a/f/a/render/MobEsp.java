package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class MobEsp extends Module {

	public MobEsp() {
		super("MobESP", "", -1, Category.RENDER,
				ModuleType.MobESP, null);
	}

	@Override
	public void onEnable() {
		super.onEnable();
	}

	@Override
	public void onDisable() {
		super.onDisable();
	}
	
	@Override
	public void onEntity(net.minecraft.g.a_2 entity) {
		 if (entity instanceof net.minecraft.g.g.a_2) {
		 } else if (entity instanceof net.minecraft.g.p) {
			 if (!(entity instanceof net.minecraft.g.d.l)) {
		       entity.g(isEnabled());
			 }
		 }
	}

}
