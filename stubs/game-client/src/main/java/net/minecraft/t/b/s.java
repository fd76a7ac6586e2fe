/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A point or direction.
 */
package net.minecraft.t.b;

public class s {
    public final double b, c, d;

    public s(double x, double y, double z) {
        b = x;
        c = y;
        d = z;
    }

    @Override
    public String toString() {
        return "(" + b + ", " + c + ", " + d + ")";
    }
}
