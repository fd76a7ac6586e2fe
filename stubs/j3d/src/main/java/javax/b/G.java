/*
 * Stand-in for the 3D scene and vector library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.b;

import javax.vecmath.Tuple3d;

/** A triple of doubles: the common base of points and vectors. */
public abstract class G extends Tuple3d {
    protected G() {
    }

    protected G(double x, double y, double z) {
        super(x, y, z);
    }

    /** Copies t into this triple. */
    public final void a(G t) {
        set(t);
    }
}
