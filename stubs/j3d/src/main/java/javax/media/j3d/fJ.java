/*
 * Stand-in for the 3D scene library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.media.j3d;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

/**
 * An input node: its last reading (a transform), its hotspot (a point in its own frame) and the
 * states of its buttons. The setters are the stand-in's own, for whoever feeds it.
 */
public class fJ {
    private final hE read = new hE();
    private final Point3d hotspot = new Point3d();
    private final int[] buttons;

    public fJ(int buttonCount) {
        buttons = new int[buttonCount];
    }

    /** Copies the last reading into t. */
    public void a(hE t) {
        t.set(read);
    }

    /** Copies the hotspot into p. */
    public void b(Point3d p) {
        p.set(hotspot);
    }

    /** The number of buttons. */
    public int f() {
        return buttons.length;
    }

    public void setRead(hE t) {
        read.set(t);
    }

    public void setHotspot(Tuple3d p) {
        hotspot.set(p);
    }

    public void setButtons(int... states) {
        System.arraycopy(states, 0, buttons, 0, Math.min(states.length, buttons.length));
    }

    /** Copies the button states into states, as many as both hold. */
    public void getButtons(int[] states) {
        System.arraycopy(buttons, 0, states, 0, Math.min(states.length, buttons.length));
    }
}
