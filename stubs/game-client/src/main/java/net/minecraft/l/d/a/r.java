/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The player's movement state (here
 * only whether they stand on the ground).
 */
package net.minecraft.l.d.a;

public class r implements net.minecraft.l.L {
    public final boolean onGround;

    public r() {
        this(false);
    }

    public r(boolean onGround) {
        this.onGround = onGround;
    }

    @Override
    public String toString() {
        return "player onGround=" + onGround;
    }
}
