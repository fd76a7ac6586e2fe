/*
 * Stand-in for the 3D scene and vector library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.b;

import javax.vecmath.AxisAngle4d;

/** A rotation given as an axis and an angle in radians. */
public class a_2 extends AxisAngle4d {
    public a_2() {
    }

    public final void a(R axis, double angle) {
        set(axis.x, axis.y, axis.z, angle);
    }
}
