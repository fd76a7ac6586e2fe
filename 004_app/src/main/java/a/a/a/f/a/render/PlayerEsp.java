package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

public class PlayerEsp extends Module {

	public PlayerEsp() {
		super("PlayerESP", "", -1, Category.RENDER,
				ModuleType.PlayerESP, null);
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
			if(entity == ClientAccess.getInstance().getPlayer())
				return;
			
		     net.minecraft.g.g.a_2 entityPlayer = (net.minecraft.g.g.a_2)entity;
		     entityPlayer.g(isEnabled());
		 }
	}

}
