/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Using the held item.
 */
package net.minecraft.l.d.a;

public class z implements net.minecraft.l.L {
    public final net.minecraft.t.H hand;

    public z(net.minecraft.t.H hand) {
        this.hand = hand;
    }

    @Override
    public String toString() {
        return "use item " + hand;
    }
}
