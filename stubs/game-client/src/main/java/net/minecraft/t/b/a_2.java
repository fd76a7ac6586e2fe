/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An axis-aligned box.
 */
package net.minecraft.t.b;

public class a_2 {
    /** Minimum x, y, z and maximum x, y, z. */
    public final double a, b, c, d, e, f;

    public a_2(double x1, double y1, double z1, double x2, double y2, double z2) {
        a = Math.min(x1, x2);
        b = Math.min(y1, y2);
        c = Math.min(z1, z2);
        d = Math.max(x1, x2);
        e = Math.max(y1, y2);
        f = Math.max(z1, z2);
    }

    public static a_2 a(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new a_2(x1, y1, z1, x2, y2, z2);
    }

    @Override
    public String toString() {
        return "box[" + a + ", " + b + ", " + c + " -> " + d + ", " + e + ", " + f + "]";
    }
}
