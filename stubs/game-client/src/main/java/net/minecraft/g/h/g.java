/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A fishing bobber.
 */
package net.minecraft.g.h;

public class g extends net.minecraft.g.a_2 {
    public g(net.minecraft.client.WorldClient world) {
        super(world, "bobber");
        N = O = 0.25F;
    }
}
