/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A mob.
 */
package net.minecraft.g;

public class p extends r {
    public p(net.minecraft.client.WorldClient world, String name) {
        super(world, name);
    }
}
