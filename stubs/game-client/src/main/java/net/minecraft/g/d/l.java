/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An item lying in the world.
 */
package net.minecraft.g.d;

public class l extends net.minecraft.g.a_2 {
    public final net.minecraft.j.bi stack;

    public l(net.minecraft.client.WorldClient world, net.minecraft.j.bi stack) {
        super(world, "item." + stack.a());
        this.stack = stack;
        N = O = 0.25F;
    }
}
