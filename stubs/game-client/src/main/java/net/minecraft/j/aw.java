/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Food.
 */
package net.minecraft.j;

public class aw extends e {
    public aw(int id, String name) {
        super(id, name);
    }
}
