/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Swinging an arm.
 */
package net.minecraft.l.d.a;

public class a_2 implements net.minecraft.l.L {
    public final net.minecraft.t.H hand;

    public a_2(net.minecraft.t.H hand) {
        this.hand = hand;
    }

    @Override
    public String toString() {
        return "swing " + hand;
    }
}
