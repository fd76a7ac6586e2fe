/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A potion.
 */
package net.minecraft.j;

public class aP extends e {
    public aP(int id, String name) {
        super(id, name);
    }
}
