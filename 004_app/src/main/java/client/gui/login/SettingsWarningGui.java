/*
 * Shows a fixed list of setup tips under a title and keeps the user there until a countdown ends.
 * updateScreen counts down from 100, shows the remaining count on the single button, and enables
 * it at zero so it can return to the previous screen. While drawing, the forum line has its
 * on-screen rectangle recorded, and a click inside that rectangle opens the forum in the system
 * browser instead of reaching the buttons.
 */
package client.gui.login;

import app.client2.ClientAccess;
import app.gui.NarrowAnimatedButton;

import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;

public class SettingsWarningGui extends GuiScreen
{
	private GuiScreen previousScreen;
	protected int pageIndex;
	private String title = "";
	/**
	 * Cleared and refilled on each initGui call, so the lines are not added twice.
	 */
	private ArrayList lines = new ArrayList();
	/**
	 * Update ticks left before the button is enabled.
	 */
	private int countdown = 100;
	private Shape forumLinkArea;
	
	public SettingsWarningGui(GuiScreen previousScreen)
	{
		super(false);
		this.previousScreen = previousScreen;
		this.title = "§cPlease change following settings to get the best experience";
	}
	
	@Override
	public void initGui()
	{
		buttonList.add(new NarrowAnimatedButton(0, width / 2 - 70, height / 6 + 170, "I understand", Color.green));
		lines.clear();
		lines.add("");
		lines.add("§6In order to get the best experience with this client, ");
		lines.add("§6please change the following settings:");
		lines.add("");
		lines.add("§6Go into §aOptions -> Video Settings -> Performance -> Turn off fast render");
		lines.add("§6Go into §aOptions -> Video Settings -> Set GUI Scale to Normal");
		lines.add("");
		lines.add("");
		lines.add("§6== How to use the client ==");
		lines.add("");
		lines.add("§6Hack GUI - §aPress the Right Shift button");
		lines.add("§6Help with commands - §aType .help");
		lines.add("§6Help with IRC - §aType #info");
		lines.add("");
		lines.add("§6== Other ==");
		lines.add("");
		lines.add("§6Skylark forum - §bClick me to goto the forum");
		// The button starts disabled, and updateScreen enables it once countdown reaches 0.
		buttonList.get(0).enabled = false;
	}

	@Override
	protected void actionPerformed(GuiButton button)
	{
		if(button.id == 0)
		{
			ClientAccess.getInstance().getMinecraft().displayGuiScreen(previousScreen);
		}
	}
	
	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTicks)
	{
		drawDefaultBackground();
		this.drawCenteredString(this.fontRendererObj, title, width / 2, 20, 16777215);
		int y = 50;
		for(String line : (ArrayList<String>) this.lines)
		{
			this.drawCenteredString(this.fontRendererObj, line, width / 2, y, 0xFFFFFF);
			if(line.contains("Skylark forum"))
			{
				// The rectangle matches the centred text: its left edge is half the text width
				// left of the centre, and it is one font line tall.
				forumLinkArea = new Rectangle(this.width / 2 - this.fontRendererObj.getStringWidth(line) / 2, y, this.fontRendererObj.getStringWidth(line), this.fontRendererObj.FONT_HEIGHT);
			}
			y += fontRendererObj.FONT_HEIGHT;
		}
		super.drawScreen(mouseX, mouseY, partialTicks);
	}
	
	@Override
	protected void mouseClicked(int mouseX, int mouseY, int mouseButton)
	{
		// The click is a 2 by 2 rectangle tested against the recorded forum area; any exception
		// from that test or from opening the browser is ignored and the click goes on to the
		// buttons.
		Shape clickArea = new Rectangle(mouseX, mouseY, 2, 2);
		try
		{
			if(clickArea.intersects(forumLinkArea))
			{
				Desktop.getDesktop().browse(new URL("https://forum.clienthub.example").toURI());
				return;
			}
		}
		catch(Exception ex)
		{
			
		}
		try
		{
			// Keeps the IOException handler valid even when the call declares none.
			if(false)
			{
				throw (IOException) null;
			}
			super.mouseClicked(mouseX, mouseY, mouseButton);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void updateScreen()
	{
		super.updateScreen();
		// The label shows countdown / 20 + 1, e.g. 100 gives 6 and 19 gives 1.
		buttonList.get(0).displayString = "I understand (" + String.valueOf((this.countdown / 20) + 1) + ")...";
		if(this.countdown > 0)
		{
			this.countdown--;
		}
		else
		{
			buttonList.get(0).enabled = true;
			buttonList.get(0).displayString = "I understand";
		}
	}
}
