/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Draws item stacks on screen; the
 * stand-in keeps what it drew, with where.
 */
package net.minecraft.client.i;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.j.bi;

public class av {
    public final List<String> drawn = new ArrayList<>();

    /** Draws the stack's picture at x, y. */
    public void b(bi stack, int x, int y) {
        drawn.add(stack.a() + " at " + x + "," + y);
    }

    /** Draws the stack's count over its picture, if more than one. */
    public void a(net.minecraft.client.gui.FontRenderer font, bi stack, int x, int y) {
        if (stack.count > 1) {
            font.a(String.valueOf(stack.count), x + 17 - font.a(String.valueOf(stack.count)), y + 9, 0xFFFFFF);
        }
    }
}
