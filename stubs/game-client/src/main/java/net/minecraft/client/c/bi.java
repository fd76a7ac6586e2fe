/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The screen size in GUI units.
 */
package net.minecraft.client.c;

import net.minecraft.client.Minecraft;

public class bi {
    private final int width, height;

    public bi(Minecraft mc) {
        width = mc.displayWidth / 2;
        height = mc.displayHeight / 2;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
