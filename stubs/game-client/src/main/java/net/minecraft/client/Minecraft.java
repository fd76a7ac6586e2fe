/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The game itself: the one instance, its
 * world and local player (null until a world is loaded), options, controller, account, screen,
 * renderers and font. Chat lines the client prints are kept in chatLines.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;

public class Minecraft {
    private static Minecraft instance;

    public static int debugFPS = 60;

    public net.minecraft.client.b.c_2 thePlayer;
    public WorldClient theWorld;
    public final GameSettings gameSettings = new GameSettings();
    public final net.minecraft.client.e.e playerController = new net.minecraft.client.e.e();
    public net.minecraft.t.as session = new net.minecraft.t.as("Player", "", "", "legacy");
    public int rightClickDelayTimer;
    public GuiScreen currentScreen;
    public final EntityRenderer entityRenderer = new EntityRenderer();
    public final RenderGlobal renderGlobal = new RenderGlobal();
    public final FontRenderer fontRendererObj = new FontRenderer();
    public final Timer timer = new Timer();
    public ServerData serverData;
    public net.minecraft.g.a_2 renderViewEntity;
    public int displayWidth = 854, displayHeight = 480;
    public final List<String> chatLines = new ArrayList<>();
    private final RenderManager renderManager = new RenderManager();
    private final net.minecraft.client.i.av renderItem = new net.minecraft.client.i.av();

    public static synchronized Minecraft getMinecraft() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public net.minecraft.client.f.h getNetHandler() {
        return thePlayer == null ? null : thePlayer.d;
    }

    public RenderManager getRenderManager() {
        return renderManager;
    }

    public net.minecraft.client.i.av getRenderItem() {
        return renderItem;
    }

    public net.minecraft.t.as getSession() {
        return session;
    }

    /** The server played on, or null in a world of one's own. */
    public ServerData getCurrentServerData() {
        return serverData;
    }

    public net.minecraft.g.a_2 getRenderViewEntity() {
        return renderViewEntity != null ? renderViewEntity : thePlayer;
    }

    /** Shows a screen (null closes it), sized to the window. */
    public void displayGuiScreen(GuiScreen screen) {
        currentScreen = screen;
        if (screen != null) {
            net.minecraft.client.c.bi size = new net.minecraft.client.c.bi(this);
            screen.setWorldAndResolution(this, size.a(), size.b());
        }
    }

    /**
     * Uses the held item. Of what the stand-in knows, only a fishing rod does something: it casts a
     * bobber in front of the player, or reels the one that is out back in.
     */
    public void rightClickMouse() {
        if (thePlayer == null) {
            return;
        }
        net.minecraft.j.bi held = thePlayer.aD.d();
        if (held != null && held.a() == net.minecraft.h.z.FISHING_ROD) {
            if (thePlayer.bZ != null) {
                theWorld.b(thePlayer.bZ.T());
                thePlayer.bZ = null;
            } else {
                thePlayer.bZ = new net.minecraft.g.h.g(theWorld);
                thePlayer.bZ.q(thePlayer);
                theWorld.c.add(thePlayer.bZ);
            }
        }
        rightClickDelayTimer = 4;
    }

    /** Prints a line in the chat window. */
    public void printChatMessage(String line) {
        chatLines.add(line);
        System.out.println("[chat] " + net.minecraft.t.aw.a(line));
    }
}
