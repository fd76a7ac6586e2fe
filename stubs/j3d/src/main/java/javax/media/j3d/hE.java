/*
 * Stand-in for the 3D scene library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.media.j3d;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** A 4x4 transform, the identity when made. */
public class hE extends Matrix4d {
    public hE() {
        setIdentity();
    }

    public hE(hE t) {
        super(t);
    }

    /** Copies the 16 elements, row by row, into m. */
    public final void b(double[] m) {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                m[r * 4 + c] = getElement(r, c);
            }
        }
    }

    /** Makes this the identity. */
    public final void s() {
        setIdentity();
    }

    /** Sets this to a times b. */
    public final void c(hE a, hE b) {
        mul(a, b);
    }

    /** Transforms the vector v in place (rotation and scale, no translation). */
    public final void g(Vector3d v) {
        double x = m00 * v.x + m01 * v.y + m02 * v.z;
        double y = m10 * v.x + m11 * v.y + m12 * v.z;
        double z = m20 * v.x + m21 * v.y + m22 * v.z;
        v.set(x, y, z);
    }

    /** Transforms the point p in place (with translation). */
    public final void a(Point3d p) {
        double x = m00 * p.x + m01 * p.y + m02 * p.z + m03;
        double y = m10 * p.x + m11 * p.y + m12 * p.z + m13;
        double z = m20 * p.x + m21 * p.y + m22 * p.z + m23;
        p.set(x, y, z);
    }

    /** Sets this to the rotation r, with no translation. */
    public final void a(AxisAngle4d r) {
        set(r);
    }

    /** Sets this to a uniform scale by s. */
    public final void e(double s) {
        set(s);
    }

    /** True if the bottom row is 0 0 0 1. */
    public final boolean isAffine() {
        return m30 == 0 && m31 == 0 && m32 == 0 && m33 == 1;
    }
}
