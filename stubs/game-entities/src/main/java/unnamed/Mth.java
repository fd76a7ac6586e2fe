// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** Math helpers. */
public final class Mth {
    private Mth() {
    }

    public static double atan2(final double y, final double x) {
        return Math.atan2(y, x);
    }

    public static float lerp(final float delta, final float start, final float end) {
        return start + delta * (end - start);
    }

    public static double lerp(final double delta, final double start, final double end) {
        return start + delta * (end - start);
    }

    public static int floor(final double value) {
        return (int)Math.floor(value);
    }

    public static int ceil(final double value) {
        return (int)Math.ceil(value);
    }

    /** The angle in [-180, 180). */
    public static float wrapDegrees(final float degrees) {
        float wrapped = degrees % 360.0f;
        if (wrapped >= 180.0f) {
            wrapped -= 360.0f;
        }
        if (wrapped < -180.0f) {
            wrapped += 360.0f;
        }
        return wrapped;
    }
}
