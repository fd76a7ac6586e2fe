/*
 * Tells the user that a new version exists, lists a changelog fetched through ServerApi when
 * initGui runs, and offers a download or a skip. Download opens the archive link in the system
 * browser and exits the JVM; skipping, or a failure to open the browser, returns to the previous
 * screen. startCountdown disables every button, and updateScreen enables them again when the count
 * falls to zero.
 */
package client.gui.login;

import app.client2.ClientAccess;
import app.client.net.ServerApi;
import app.gui.NarrowAnimatedButton;

import java.awt.Color;
import java.awt.Desktop;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

public class UpdateGui extends GuiScreen
{
	private GuiScreen previousScreen;
	protected int pageIndex;
	private int countdown;
	private String title = "";
	private ArrayList changelogLines = new ArrayList();
	
	public UpdateGui(GuiScreen previousScreen, String version)
	{
		super(false);
		this.previousScreen = previousScreen;
		this.title = "§6Update - Skylark §av." + version + "§6 is avaiable";
	}
	
	@Override
	public void initGui()
	{
		buttonList.add(new NarrowAnimatedButton(0, width / 2 - 155, height / 6 + 170, "§aDownload Now!", Color.green));
		buttonList.add(new NarrowAnimatedButton(1, width / 2 - 155 + 160, height / 6 + 170, "§cDon't (At your own risk)", Color.red));
		changelogLines.clear();
		changelogLines.add("");
		changelogLines.add("§6There is an update for Skylark, do you want to download it now ?");
		changelogLines.add("");
		changelogLines.add("§6It is §chighly  recommended§6 to update the client, if you don't");
		changelogLines.add("§6you may miss out on a lot of awesome new features and bug fixes.");
		// Each '&' in the fetched text is replaced by the section sign, so the server text can
		// carry formatting codes written with '&'.
		String changelog = ServerApi.fetch("https://dl.clienthub.example/.skylark/changelog.txt").replace("&", "§");
		changelogLines.add("");
		for(String line : changelog.split("/n"))
		{
			this.changelogLines.add(line);
		}
	}

	@Override
	protected void actionPerformed(GuiButton button)
	{
		if(button.id == 0)
		{
			try
			{
				Desktop.getDesktop().browse(new URL("https://dl.clienthub.example/Skylark.zip").toURI());
				// Exits right after handing the link to the browser; if browsing throws, the exit
				// is skipped and the line below goes back.
				System.exit(0);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		ClientAccess.getInstance().getMinecraft().displayGuiScreen(previousScreen);
	}
	
	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTicks)
	{
		drawDefaultBackground();
		this.drawCenteredString(this.fontRendererObj, title, width / 2, 20, 16777215);
		int y = 50;
		for(String line : (ArrayList<String>) this.changelogLines)
		{
			this.drawCenteredString(this.fontRendererObj, line, this.width / 2, y, 0xFFFFFF);
			y += fontRendererObj.FONT_HEIGHT;
		}
		super.drawScreen(mouseX, mouseY, partialTicks);
	}

	public void startCountdown(int countdown)
	{
		this.countdown = countdown;
		Iterator iterator = buttonList.iterator();
        while(iterator.hasNext())
        {
            ((GuiButton)iterator.next()).enabled = false;
        }
	}
	
	@Override
	public void updateScreen()
	{
		super.updateScreen();
		// Decrements on every tick, even when no countdown has been started, and enables the
		// buttons only on the tick it reaches exactly 0; e.g. startCountdown(40) enables them 40
		// ticks later.
		if(--countdown == 0)
		{
			Iterator iterator = buttonList.iterator();
	        while(iterator.hasNext())
	        {
	            ((GuiButton)iterator.next()).enabled = true;
	        }
		}
	}
}
