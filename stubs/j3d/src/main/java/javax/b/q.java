/*
 * Stand-in for the 3D scene and vector library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.b;

/** A point. */
public class q extends G {
    public q() {
    }

    public q(double x, double y, double z) {
        super(x, y, z);
    }
}
