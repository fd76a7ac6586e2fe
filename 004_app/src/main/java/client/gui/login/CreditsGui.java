/*
 * Shows a static credits screen with two centred white lines and one Back button, which returns to
 * the screen given to the constructor.
 */
package client.gui.login;

import app.client2.ClientAccess;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class CreditsGui extends GuiScreen
{
	private GuiScreen previousScreen = null;
	
	public CreditsGui(GuiScreen previousScreen)
	{
		this.previousScreen = previousScreen;
	}
	
	@Override
	public void initGui()
	{
		// Id 0 is the id actionPerformed checks to go back; the button sits 168 pixels below one
		// sixth of the screen height.
		buttonList.add(new GuiButton(0, width / 2 - 100, height / 6 + 168, "Back"));
	}
	
	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTicks)
	{
		drawDefaultBackground();
		drawCenteredString(ClientAccess.getInstance().getFontRenderer(), "Sam - Client Creator", width / 2, height / 2 - 65, 0xFFFFFF);
		drawCenteredString(ClientAccess.getInstance().getFontRenderer(), "Tester42 - Beta tester", width / 2, height / 2 - 5, 0xFFFFFF);
		super.drawScreen(mouseX, mouseY, partialTicks);
	}

	@Override
	protected void actionPerformed(GuiButton button)
	{
		if(button.id == 0)
		{
			ClientAccess.getInstance().getMinecraft().displayGuiScreen(previousScreen);
		}
	}
}
