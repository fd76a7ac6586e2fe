/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Maths helpers.
 */
package net.minecraft.t.b;

public final class n {
    private n() {
    }

    /** An angle in degrees brought into [-180, 180). */
    public static float a(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    public static float a(double value) {
        return (float) Math.sqrt(value);
    }

    public static float b(float radians) {
        return (float) Math.sin(radians);
    }

    public static float c(float radians) {
        return (float) Math.cos(radians);
    }

    public static int c(double value) {
        return (int) Math.floor(value);
    }

    public static float d(float value) {
        return (float) Math.sqrt(value);
    }
}
