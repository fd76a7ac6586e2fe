/*
 * Stand-in for the 3D scene library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.media.j3d;

/** Thrown when a node is given a transform it cannot take. */
public class z extends RuntimeException {
    public z(String message) {
        super(message);
    }
}
