/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The game's font, under both the
 * readable names the screens use and the obfuscated ones (a) other code uses. Every glyph is 6
 * wide and lines are 9 high; nothing is drawn, and the stand-in keeps the last lines of text it
 * was asked to draw.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.t.aw;

public class FontRenderer {
    public int FONT_HEIGHT = 9;
    public int a = 9;
    public final List<String> drawn = new ArrayList<>();

    public int getStringWidth(String text) {
        return aw.a(text).length() * 6;
    }

    public int a(String text) {
        return getStringWidth(text);
    }

    /** Draws text at x, y and returns the x where it ends. */
    public int drawStringWithShadow(String text, float x, float y, int color) {
        drawn.add(text);
        if (drawn.size() > 500) {
            drawn.remove(0);
        }
        return (int) x + getStringWidth(text);
    }

    public int drawString(String text, int x, int y, int color) {
        return drawStringWithShadow(text, x, y, color);
    }

    public int a(String text, float x, float y, int color) {
        return drawStringWithShadow(text, x, y, color);
    }

    /** The longest start of text that fits in width. */
    public String trimStringToWidth(String text, int width) {
        int n = 0;
        while (n < text.length() && getStringWidth(text.substring(0, n + 1)) <= width) {
            n++;
        }
        return text.substring(0, n);
    }
}
