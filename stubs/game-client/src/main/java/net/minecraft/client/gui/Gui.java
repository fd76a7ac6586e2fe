/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Drawing helpers of every screen.
 */
package net.minecraft.client.gui;

import org.lwjgl.opengl.GL11;

public class Gui {
    /** Fills the rectangle with the colour 0xAARRGGBB. */
    public static void drawRect(int left, int top, int right, int bottom, int color) {
        GL11.glColor4f((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F,
                (color >>> 24) / 255F);
        GL11.glBegin(7);
        GL11.glVertex2f(left, bottom);
        GL11.glVertex2f(right, bottom);
        GL11.glVertex2f(right, top);
        GL11.glVertex2f(left, top);
        GL11.glEnd();
    }

    public void drawCenteredString(FontRenderer font, String text, int x, int y, int color) {
        font.drawStringWithShadow(text, x - font.getStringWidth(text) / 2, y, color);
    }

    public void drawString(FontRenderer font, String text, int x, int y, int color) {
        font.drawStringWithShadow(text, x, y, color);
    }
}
