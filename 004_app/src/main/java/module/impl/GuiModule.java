package module.impl;

import app.client.Client;
import app.client2.ClientAccess;
import app.module.Module;

public class GuiModule extends Module {

	public GuiModule() {
		super("Gui", "The graphical interface", 54, app.module.Category.GUI, app.module.ModuleType.Gui, null);
	}
	
	// Opens the Gui
	@Override
	public void onEnable() {
		this.setEnabled(false);
		ClientAccess.getInstance().getMinecraft().displayGuiScreen(Client.getInstance().getRenderer());
		super.onEnable();
	}

}
