package app.client2;

import net.minecraft.client.GameSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Timer;
import net.minecraft.client.WorldClient;
import net.minecraft.client.b.c_2;
import net.minecraft.client.f.h;
import net.minecraft.client.gui.FontRenderer;

// The modules' way to the game
public class ClientAccess {

	private static final ClientAccess INSTANCE = new ClientAccess();

	public static ClientAccess getInstance()
	{
		return INSTANCE;
	}

	public Minecraft getMinecraft()
	{
		return Minecraft.getMinecraft();
	}

	public c_2 getPlayer()
	{
		return getMinecraft().thePlayer;
	}

	public WorldClient getWorld()
	{
		return getMinecraft().theWorld;
	}

	public h getConnection()
	{
		return getMinecraft().getNetHandler();
	}

	public FontRenderer getFontRenderer()
	{
		return getMinecraft().fontRendererObj;
	}

	public GameSettings getGameSettings()
	{
		return getMinecraft().gameSettings;
	}

	public Timer getTimer()
	{
		return getMinecraft().timer;
	}
}
