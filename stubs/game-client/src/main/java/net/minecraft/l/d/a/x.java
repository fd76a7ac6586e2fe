/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Starting or finishing to break a block.
 */
package net.minecraft.l.d.a;

public class x implements net.minecraft.l.L {
    public final y action;
    public final net.minecraft.t.b.b_2 pos;
    public final net.minecraft.t.D face;

    public x(y action, net.minecraft.t.b.b_2 pos, net.minecraft.t.D face) {
        this.action = action;
        this.pos = pos;
        this.face = face;
    }

    @Override
    public String toString() {
        return action + " " + pos;
    }
}
