/*
 * Stand-in for the 3D scene library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.media.j3d;

/**
 * A scene node that holds a transform (the view's, or a reference frame's). The code reaches this
 * type only through fields, never by name, so the name is the stand-in's own.
 */
public class TransformNode {
    private final hE transform = new hE();
    private boolean live;

    /** Sets the node's transform; one that is not affine, or is degenerate, is refused with z. */
    public void a(hE t) {
        if (!t.isAffine() || t.determinant() == 0) {
            throw new z("non-affine or degenerate transform");
        }
        transform.set(t);
    }

    /** Copies the node's transform into t. */
    public void g(hE t) {
        t.set(transform);
    }

    /** Marks the node as in use by a behaviour, or no longer. */
    public void d(boolean live) {
        this.live = live;
    }

    public boolean isLive() {
        return live;
    }
}
