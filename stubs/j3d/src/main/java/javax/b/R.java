/*
 * Stand-in for the 3D scene and vector library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.b;

/** A vector. */
public class R extends G {
    public R() {
    }

    public R(double x, double y, double z) {
        super(x, y, z);
    }

    public final void a(double x, double y, double z) {
        set(x, y, z);
    }

    /** Multiplies the vector by s. */
    public final void a(double s) {
        scale(s);
    }
}
