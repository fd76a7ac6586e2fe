package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

public class FullBright extends Module {
	
	private Float savedBrightness;
	
	public FullBright() {
	    super("Full Bright", "", 49, Category.RENDER,
				ModuleType.FullBright, null);
	}

	@Override
	public void onEnable() {
		savedBrightness = ClientAccess.getInstance().getGameSettings().aA;
		super.onEnable();
	}
	
	@Override
	public void onDisable() {
		ClientAccess.getInstance().getGameSettings().aA = savedBrightness != null ? savedBrightness : 1.0F;
		savedBrightness = null;
		super.onDisable();
	}
	
	@Override
	public void onUpdate() {
		if(isEnabled())
			ClientAccess.getInstance().getGameSettings().aA = 10.0F;
		else if (savedBrightness != null) ClientAccess.getInstance().getGameSettings().aA = savedBrightness;
	}
	
}
