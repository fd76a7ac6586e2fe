/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A sword.
 */
package net.minecraft.j;

public class bj extends e {
    public bj(int id, String name) {
        super(id, name);
    }
}
