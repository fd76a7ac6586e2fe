/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Where a ray met a block.
 */
package net.minecraft.t.b;

public class o {
    /** The point hit, and the block it lies in. */
    public final s c;
    public final b_2 pos;

    public o(s hit, b_2 pos) {
        this.c = hit;
        this.pos = pos;
    }
}
