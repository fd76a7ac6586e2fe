/*
 * Checks each motion behaviour by running it over a few frames and comparing the view's transform
 * with a matrix built by hand. Every test fills a ViewContext, then run starts the behaviour at
 * time 0 and updates it on frames spaced by a fixed number of milliseconds. The expected matrix
 * comes from translation, about and the vecmath rotation and scale setters, and assertTransform
 * compares it element by element within 1e-9. Where a test changes the input between frames, it
 * calls update directly with the next frame's times.
 */
package app.motion.behavior;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.client.view.scene.motion.core.Behavior;
import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Point3d;
import org.junit.jupiter.api.Test;

/** Each behaviour's transform, worked out by hand from its documented rule. */
class MotionBehaviorsTest
{
    /**
     * Nanoseconds per millisecond: frame times are milliseconds times MS, so 250 * MS is a quarter
     * second.
     */
    private static final long MS = 1000000L;

    @Test
    void dragRotateTurnsAboutTheAxisPerpendicularToTheDragAndResetsOnRelease()
    {
        ViewContext c = new ViewContext();
        c.angleUnits = ViewContext.DEGREES;
        c.rotationSpeed = 90;
        c.rotationTimeMode = ViewContext.PER_SECOND;
        c.deadZone = 0.1;
        c.center = new Point3d(0, 0, 1);
        // The drag reading (0.3, 0.4) has length 0.5, past the 0.1 dead zone.
        fJ drag = node(translation(0.3, 0.4, 0));
        DragRotateBehavior b = new DragRotateBehavior(c, drag, null);
        // Two frames of 250 ms each.
        run(b, drag, 2, 250);

        // axis (v, -h, 0)/norm = (0.8, -0.6, 0); angle = 0.5 s * pi/2 rad/s * norm 0.5 = pi/8,
        // about the center: T(c) Vector3d T(-c).
        Matrix4d r = new Matrix4d();
        r.set(new AxisAngle4d(0.8, -0.6, 0, Math.PI / 8));
        assertTransform(about(0, 0, 1, r), view(c));

        // The new reading (0.05, -0.05) has length about 0.071, under the 0.1 dead zone, and the
        // view is then expected back at the identity.
        drag.setRead(translation(0.05, -0.05, 0));
        // A single frame from 500 to 750 ms.
        b.update(new FrameEvent(drag, 750 * MS, 500 * MS));
        assertTransform(new hE(), view(c));
    }

    @Test
    void dragTranslateMovesTheViewAndTheStackedPivotWithIt()
    {
        ViewContext c = new ViewContext();
        c.translationSpeed = 2;
        c.translationTimeMode = ViewContext.PER_SECOND;
        c.stackMode = ViewContext.STACK;
        fJ drag = node(translation(0.3, 0.4, 0));
        fJ pivot = node(translation(1, 2, 3));
        DragTranslateBehavior b = new DragTranslateBehavior(c, drag, pivot);
        // Three frames of 100 ms, 0.3 s in all.
        run(b, drag, 3, 100);

        // (h, 0, -v) * speed 2 * 0.3 s = (0.18, 0, -0.24) for the view and the pivot alike.
        assertTransform(translation(0.18, 0, -0.24), view(c));
        // The pivot, read at (1, 2, 3), moves with the view to (1 + 0.18, 2, 3 - 0.24).
        assertTransform(translation(1.18, 2, 2.76), c.nodeTransforms.get(pivot));
        assertTrue(c.nodeTracker.isTracked(pivot, c.trackerKey));
        // After stop, the pivot is no longer tracked under the context's key.
        b.stop(new FrameEvent(drag, 400 * MS, 300 * MS));
        assertFalse(c.nodeTracker.isTracked(pivot, c.trackerKey));
    }

    @Test
    void exponentialZoomScalesByTheBaseToMinusTheVerticalInputOnly()
    {
        ViewContext c = new ViewContext();
        c.zoomTimeMode = ViewContext.PER_SECOND;
        c.center = new Point3d(1, 0, 0);
        fJ drag = node(translation(0.5, 0, 0));
        ExponentialZoomBehavior b = new ExponentialZoomBehavior(c, drag, null);
        run(b, drag, 2, 500);
        // The drag is purely horizontal, so after two 500 ms frames the view must still be the
        // identity.
        assertTransform(new hE(), view(c));

        // Now purely vertical and negative, over frames from 1000 to 1500 and 1500 to 2000 ms.
        drag.setRead(translation(0, -0.5, 0));
        b.update(new FrameEvent(drag, 1500 * MS, 1000 * MS));
        b.update(new FrameEvent(drag, 2000 * MS, 1500 * MS));
        // 2^(0.5 * 0.5 s) twice = 2^0.5, about (1, 0, 0).
        Matrix4d s = new Matrix4d();
        s.set(Math.sqrt(2));
        // A uniform scale by the square root of 2, about the center (1, 0, 0).
        assertTransform(about(1, 0, 0, s), view(c));
    }

    @Test
    void timedSpinRampsItsRateThenHolds()
    {
        ViewContext c = new ViewContext();
        c.rotationSpeed = 0.4;
        c.viewGroup.a(translation(0, 0, -5));
        // Three 500 ms frames, 1.5 s in all.
        run(new TimedSpinBehavior(c, false), node(new hE()), 3, 500);

        // Per frame, radians: 0.5/1 * 0.4 + 1/1 * 0.4 + 0.4 (held) = 1.0 about +Y, applied to
        // the view where it stood.
        Matrix4d r = new Matrix4d();
        r.rotY(1.0);
        // Rotation times translation: the 1.0 rad turn is expected applied on top of the view's z
        // = -5 translation, not as a bare rotation.
        r.mul(translation(0, 0, -5));
        assertTransform(r, view(c));
    }

    @Test
    void timedZoomOutRampsItsExponentThenHolds()
    {
        ViewContext c = new ViewContext();
        c.zoomTimeMode = ViewContext.PER_SECOND;
        // With true, the expected exponent is negative.
        run(new TimedZoomBehavior(c, true), node(new hE()), 3, 500);

        // Exponents: -(0.5/1 * 0.5 s) - 0.5 s - 0.5 s = -1.25.
        Matrix4d s = new Matrix4d();
        // 2^-1.25 is about 0.42, a uniform scale with no center set.
        s.set(Math.pow(2, -1.25));
        assertTransform(s, view(c));
    }

    @Test
    void rampTranslateGoesThroughItsFourPhasesAlongTheTargetsMinusZ()
    {
        ViewContext c = new ViewContext();
        c.speedFactor = 3;
        c.translationTimeMode = ViewContext.PER_SECOND;
        hE turned = new hE();
        turned.rotY(Math.PI / 2);
        // Seven 500 ms frames, 3.5 s; the node's reading is the 90 degree turn about Y.
        run(new RampTranslateBehavior(c, true), node(turned), 7, 500);

        // Speeds at 0.5 .. 3.5 s: 0.5, 1 (ramp in), 1, 1 (cruise, 2 s included), 2 (ramp out),
        // 3, 3 (held at speedFactor); times 0.5 s = 5.75. Reversed, along +Z of the target,
        // which is turned 90 degrees about Y: +X.
        assertTransform(translation(5.75, 0, 0), view(c));
    }

    @Test
    void thresholdTriggerFiresOnceWhenEnoughButtonsAreDown()
    {
        fJ buttons = new fJ(3);
        // Two of the three buttons are down.
        buttons.setButtons(1, 0, 1);
        ViewContext c = new ViewContext();
        c.viewGroup.a(translation(0, 0, -3));
        // Threshold 2 is met by the two buttons. Two frames still give a single trigger, and the
        // earlier z = -3 translation is expected to be gone.
        run(new ThresholdTrigger(c, buttons, 2), buttons, 2, 16);
        assertEquals(1, c.triggers);
        assertTransform(new hE(), view(c));

        ViewContext d = new ViewContext();
        // Threshold 3 is not met by two buttons, so no trigger.
        run(new ThresholdTrigger(d, buttons, 3), buttons, 2, 16);
        assertEquals(0, d.triggers);
    }

    private static fJ node(hE read)
    {
        fJ n = new fJ(0);
        n.setRead(read);
        return n;
    }

    private static hE translation(double x, double y, double z)
    {
        hE t = new hE();
        t.setTranslation(new Vector3d(x, y, z));
        return t;
    }

    /** T(c) m T(-c). */
    private static Matrix4d about(double x, double y, double z, Matrix4d m)
    {
        // Built left to right, T(c) then m then T(-c): a point is moved by -c, transformed by m
        // and moved back by c.
        Matrix4d t = translation(x, y, z);
        t.mul(m);
        t.mul(translation(-x, -y, -z));
        return t;
    }

    private static void run(Behavior b, fJ node, int frames, long stepMs)
    {
        // start gets time 0 for both times; frame i then runs from (i - 1) * stepMs to i * stepMs,
        // so with 250 ms the second frame spans 250 to 500 ms.
        b.start(new FrameEvent(node, 0, 0));
        for (int i = 1; i <= frames; i++)
        {
            b.update(new FrameEvent(node, i * stepMs * MS, (i - 1) * stepMs * MS));
        }
    }

    private static hE view(ViewContext c)
    {
        hE t = new hE();
        c.viewGroup.g(t);
        return t;
    }

    private static void assertTransform(Matrix4d expected, Matrix4d actual)
    {
        // epsilonEquals checks every element within 1e-9; on failure the message prints both
        // matrices.
        assertTrue(expected.epsilonEquals(actual, 1e-9), "expected\n" + expected + "got\n" + actual);
    }
}
