/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The world's drawn chunks. The code never
 * names this type.
 */
package net.minecraft.client;

public class RenderGlobal {
    public int reloads;

    /** Rebuilds every chunk, as after a change in what is drawn. */
    public void d() {
        reloads++;
    }
}
