/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Lighting for items drawn on screen.
 */
package net.minecraft.client.i;

import org.lwjgl.opengl.GL11;

public final class au {
    private au() {
    }

    /** Lighting off. */
    public static void a() {
        GL11.glDisable(2896);
    }

    /** Lighting for items in the world. */
    public static void b() {
        GL11.glEnable(2896);
    }

    /** Lighting for items on screen. */
    public static void c() {
        GL11.glEnable(2896);
    }
}
