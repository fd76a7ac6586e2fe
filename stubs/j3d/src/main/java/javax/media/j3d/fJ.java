/*
 * Stand-in for the 3D scene and vector library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.media.j3d;

import javax.b.G;
import javax.b.q;

/**
 * An input node: its last reading (a transform), its hotspot (a point in its own frame) and the
 * states of its buttons. The setters are the stand-in's own, for whoever feeds it.
 */
public class fJ {
    private final hE read = new hE();
    private final q hotspot = new q();
    private final int[] buttons;

    public fJ(int buttonCount) {
        buttons = new int[buttonCount];
    }

    /** Copies the last reading into t. */
    public void a(hE t) {
        t.set(read);
    }

    /** Copies the hotspot into p. */
    public void b(q p) {
        p.a(hotspot);
    }

    /** The number of buttons. */
    public int f() {
        return buttons.length;
    }

    public void setRead(hE t) {
        read.set(t);
    }

    public void setHotspot(G p) {
        hotspot.a(p);
    }

    public void setButtons(int... states) {
        System.arraycopy(states, 0, buttons, 0, Math.min(states.length, buttons.length));
    }

    /** Copies the button states into states, as many as both hold. */
    public void getButtons(int[] states) {
        System.arraycopy(buttons, 0, states, 0, Math.min(states.length, buttons.length));
    }
}
