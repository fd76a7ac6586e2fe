/*
 * Runs each motion behaviour on hand-made input and prints the view transform it produces, under a
 * line saying what to expect. Each behaviour gets a fresh ViewContext, except that DragRotate is
 * run twice on one context to show the reset, and the same zero-translation target node serves the
 * timed behaviours. run starts a behaviour at time 0 and sends equally spaced frames; show and
 * text print the top three rows of the view's matrix.
 */
package app.motion.behavior;

import app.client.view.scene.motion.core.Behavior;
import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Attaches each motion behaviour to a view, feeds it frames (a drag, time passing) and prints the
 * transform it gives the view.
 */
public class MotionExample
{
    /**
     * Nanoseconds per millisecond, so 500 * MS is half a second.
     */
    private static final long MS = 1000000L;

    public static void main(String[] args)
    {
        // A drag: the input node's reading holds the two input components (x right, y up).
        fJ drag = node(0.5, 0, 0);

        ViewContext c = new ViewContext();
        c.angleUnits = ViewContext.DEGREES;
        c.rotationSpeed = 90;
        c.rotationTimeMode = ViewContext.PER_SECOND;
        c.deadZone = 0.1;
        DragRotateBehavior rotate = new DragRotateBehavior(c, drag, null);
        // Two 500 ms frames: 1 s of dragging.
        run(rotate, drag, 2, 500);
        show("DragRotate: drag right 0.5 for 1 s at 90 deg/s per unit, about -Y by 45 deg", c);
        // An identity reading is zero input, inside the 0.1 dead zone.
        drag.setRead(new hE());
        // One frame from 1000 to 1500 ms.
        rotate.update(new FrameEvent(drag, 1500 * MS, 1000 * MS));
        show("DragRotate: released into the dead zone, the view is reset", c);

        c = new ViewContext();
        c.translationSpeed = 2;
        c.translationTimeMode = ViewContext.PER_SECOND;
        c.stackMode = ViewContext.STACK;
        drag = node(0.3, 0.4, 0);
        fJ cursor = node(1, 0, 0);
        run(new DragTranslateBehavior(c, drag, cursor), drag, 3, 100);
        show("DragTranslate: drag (0.3, 0.4) for 0.3 s at speed 2, moves by (0.18, 0, -0.24)", c);
        // Moved by the same (0.18, 0, -0.24) as the view, the cursor read at (1, 0, 0) should
        // stand at (1.18, 0, -0.24).
        System.out.println("  the stacked cursor (read at x=1) now stands at\n" + text(c.nodeTransforms.get(cursor)));

        c = new ViewContext();
        c.center = new Point3d(1, 0, 0);
        drag = node(0, 0.5, 0);
        run(new ExponentialZoomBehavior(c, drag, null), drag, 2, 16);
        show("ExponentialZoom: drag up 0.5 for 2 frames, base 2, scale 2^-1 about (1, 0, 0)", c);

        c = new ViewContext();
        c.angleUnits = ViewContext.DEGREES;
        c.rotationSpeed = 90;
        c.rotationTimeMode = ViewContext.PER_SECOND;
        fJ target = node(0, 0, 0);
        // Eight 250 ms frames. The ramp gives 0.25, 0.5, 0.75 and 1 of 90 deg/s for 0.25 s each,
        // 56.25 deg, then four held frames add 90 deg, for 146.25.
        run(new TimedSpinBehavior(c, true), target, 8, 250);
        show("TimedSpin: clockwise, 90 deg/s after a 1 s ramp, 2 s pass, about -Y by 146.25 deg", c);

        c = new ViewContext();
        c.zoomTimeMode = ViewContext.PER_SECOND;
        // Four 500 ms frames: exponents 0.25 and 0.5 during the ramp, then 0.5 and 0.5 held, 1.75
        // in all.
        run(new TimedZoomBehavior(c, false), target, 4, 500);
        show("TimedZoom: in, base 2, 1 s ramp, 2 s pass, scale 2^1.75", c);

        c = new ViewContext();
        c.translationSpeed = 2;
        c.speedFactor = 0.5;
        c.translationTimeMode = ViewContext.PER_SECOND;
        // Seven 500 ms frames with speeds 1, 2, 2, 2, 1.5, 1, 1, ending at 2 times speedFactor
        // 0.5; they sum to 10.5, and 10.5 times 0.5 s is 5.25.
        run(new RampTranslateBehavior(c, false), target, 7, 500);
        show("RampTranslate: speed 2, 1 s ramp in, 1 s cruise, 1 s ramp out to 1, 3.5 s pass, -Z by 5.25", c);

        c = new ViewContext();
        hE moved = new hE();
        moved.setTranslation(new Vector3d(0, 0, -3));
        c.viewGroup.a(moved);
        fJ buttons = new fJ(3);
        buttons.setButtons(1, 0, 1);
        ThresholdTrigger trigger = new ThresholdTrigger(c, buttons, 2);
        run(trigger, buttons, 2, 16);
        show("ThresholdTrigger: 2 of 3 buttons down, threshold 2; fired " + c.triggers
                + " time(s), and the trigger reset the view (moved to z = -3 before) to the identity", c);
    }

    /** An input node whose reading is the translation (x, y, z). */
    private static fJ node(double x, double y, double z)
    {
        fJ n = new fJ(0);
        hE t = new hE();
        t.setTranslation(new Vector3d(x, y, z));
        n.setRead(t);
        return n;
    }

    /** Starts b at time 0, then updates it on frames every stepMs milliseconds, and stops it. */
    private static void run(Behavior b, fJ node, int frames, long stepMs)
    {
        b.start(new FrameEvent(node, 0, 0));
        for (int i = 1; i <= frames; i++)
        {
            b.update(new FrameEvent(node, i * stepMs * MS, (i - 1) * stepMs * MS));
        }
    }

    private static void show(String what, ViewContext c)
    {
        hE view = new hE();
        c.viewGroup.g(view);
        System.out.println(what + "\n" + text(view));
    }

    private static String text(hE t)
    {
        StringBuilder s = new StringBuilder();
        // Only rows 0 to 2 are printed, the 3 by 3 block then the translation column after the
        // bar; the bottom row is left out.
        for (int r = 0; r < 3; r++)
        {
            s.append(String.format("  [%8.4f %8.4f %8.4f | %8.4f]%n",
                    t.getElement(r, 0), t.getElement(r, 1), t.getElement(r, 2), t.getElement(r, 3)));
        }
        return s.toString();
    }
}
