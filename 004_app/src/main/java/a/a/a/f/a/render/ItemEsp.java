package a.a.a.f.a.render;

import java.util.Iterator;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

public class ItemEsp extends Module {

	public ItemEsp() {
		super("ItemESP", "", -1, Category.RENDER,
				ModuleType.ItemESP, null);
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
		for (Iterator iterator = ClientAccess.getInstance().getMinecraft().theWorld.c.iterator(); iterator.hasNext();) {
			Object e = iterator.next();

			if (e instanceof net.minecraft.g.d.l) {
				((net.minecraft.g.d.l) e).g(isEnabled());
			}
		}
	}
}
