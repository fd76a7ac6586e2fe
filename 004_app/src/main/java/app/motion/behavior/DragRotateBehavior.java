/*
 * Turns a two-axis input into a step-by-step rotation of the view and, when a pivot is given, of
 * the pivot's transforms. process reads the horizontalIndex and verticalIndex entries of the 16
 * values taken from the target's transform each frame. Inside the dead zone it detaches and
 * returns. Outside it attaches, builds an axis perpendicular to the input, maps the axis into the
 * frame chosen by rotationFrame, picks a center from centerMode and rotates about it. start
 * attaches, stop detaches only if attached, and update just calls process.
 */
package app.motion.behavior;

import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class DragRotateBehavior extends BaseBehavior
{
    public DragRotateBehavior(ViewContext owner, fJ target,
                              fJ pivot)
    {
        super(owner);
        this.owner = owner;

        this.target = target;
        this.pivot = pivot;

        // Use the user specified speed (in radians or degrees)
        if (owner.angleUnits == 16)
        {
            // Degrees become radians here: a rotationSpeed of 90 gives 90·π/180 ≈ 1.571.
            angularSpeed = owner.rotationSpeed*Math.PI/180;
        }
        else
        {
            angularSpeed = owner.rotationSpeed;
        }
    }

    @Override
    protected void attach(fJ node)
    {
        super.attach(node);
        // In rotationFrame 18, referenceGroup's d is called with true while attached, and detach
        // calls it with false, so the two calls stay paired.
        if (owner.rotationFrame == 18)
        {
            owner.referenceGroup.d(true);
        }
        // In stackMode 22 a non-null pivot is registered with nodeTracker's b under trackerKey,
        // and detach calls a with the same key; with no pivot this is skipped.
        if ((node != null) && (owner.stackMode == 22))
        {
            owner.nodeTracker.b(node, owner.trackerKey);
        }
    }

    @Override
    protected void detach(fJ node)
    {
        super.detach(node);
        // On every detach, viewTransform goes through s and is written to viewGroup before the
        // rotation-frame flag is cleared.
        viewTransform.s();
        owner.viewGroup.a(viewTransform);
        if (owner.rotationFrame == 18)
        {
            owner.referenceGroup.d(false);
        }
        if ((node != null) && (owner.stackMode == 22))
        {
            owner.nodeTracker.a(node, owner.trackerKey);
        }
    }

    @Override
    public void process(FrameEvent e)
    {
        target.a(tmpTransform);
        tmpTransform.b(matrix);
        // Either component beyond ±deadZone counts as active. With deadZone 0.1, inputs (0.05,
        // -0.2) are active because |-0.2| > 0.1, while (0.05, 0.05) detaches and leaves the frame
        // unchanged.
        if ((matrix[owner.horizontalIndex] > owner.deadZone)
                || (matrix[owner.horizontalIndex] < -owner.deadZone)
                || (matrix[owner.verticalIndex] > owner.deadZone)
                || (matrix[owner.verticalIndex] < -owner.deadZone))
        {
            if (!isAttached())
            {
                attach(pivot);
            }
        }
        else
        {
            if (isAttached())
            {
                detach(pivot);
            }
            return;
        }

        // Rotate from default view-relative X and Y.
        double norm = Math.sqrt(matrix[owner.horizontalIndex]*matrix[owner.horizontalIndex]
                        + matrix[owner.verticalIndex]*matrix[owner.verticalIndex]);
        // norm is nonzero here because at least one component passed the dead-zone test against a
        // bound whose negation it also exceeds, so invnorm is finite.
        double invnorm = 1.0/norm;
        // The axis (v, -h, 0) is the input (h, v) turned a quarter turn and normalized: input
        // (0.6, 0.8) gives (0.8, -0.6, 0), and purely horizontal input (1, 0) gives (0, -1, 0).
        axis.set(matrix[owner.verticalIndex]*invnorm,
                      -matrix[owner.horizontalIndex]*invnorm,
                      0.0);
        if (pivot != null)
        {
            // Reads the pivot into localTransform and combines it with parentTransform through c;
            // the result serves both the axis mapping and the center below.
            pivot.a(localTransform);
            combinedTransform.c(parentTransform, localTransform);
        }

        // rotationFrame 19 with a pivot passes the axis through axisTransform (when set) and then
        // combinedTransform. 18 uses referenceGroup's transform copied into tmpPivot, and anything
        // else uses viewTransform. If the frame is 19 but there is no pivot, the 18 test fails and
        // viewTransform is used.
        if (pivot != null && owner.rotationFrame == 19)
        {
            if (owner.axisTransform != null)
            {
                owner.axisTransform.g(axis);
            }
            combinedTransform.g(axis);
        }
        else if (owner.rotationFrame == 18)
        {
            owner.referenceGroup.g(tmpPivot);
            tmpPivot.g(axis);
        }
        else
        {
            viewTransform.g(axis);
        }
        // With centerMode 21 and a pivot, the center is the pivot's b point passed through
        // combinedTransform's a; otherwise it is the fixed owner.center.
        if ((owner.centerMode == 21) && (pivot != null))
        {
            // Use pivot as center of rotation
            pivot.b(axisTransformed);
            combinedTransform.a(axisTransformed);
        }
        else
        {
            axisTransformed.set(owner.center);
        }
        // Without rotationTimeMode 12 each frame counts as 1, so motion follows the frame rate.
        // With it, the nanosecond interval becomes seconds, e.g. 16,666,667 ns ≈ 0.0167 s.
        double frameTime = 1.0;
        if (owner.rotationTimeMode == 12)
        {
            frameTime = (e.getTime() - e.getPreviousTime())
                    /1000000000.0d;
        }
        // Angle = frameTime·angularSpeed·norm: 0.0167 s × 1.571 × full deflection 1.0 ≈ 0.026 rad
        // for this frame.
        deltaRotation.set(axis, frameTime*angularSpeed*norm);
        rotation.a(deltaRotation);
        // The same rotation about axisTransformed goes to viewTransform, which is written to
        // viewGroup. parentTransform gets it too, and in stackMode 22 so does combinedTransform,
        // which is then written back to the pivot.
        transformAbout(viewTransform, axisTransformed, rotation);

        owner.viewGroup.a(viewTransform);
        if (pivot != null)
        {
            transformAbout(parentTransform, axisTransformed, rotation);
        }
        if ((pivot != null) && (owner.stackMode == 22))
        {
            transformAbout(combinedTransform, axisTransformed, rotation);
            owner.setNodeTransform(pivot, combinedTransform);
        }
    }

    @Override
    public void start(FrameEvent e)
    {
        attach(pivot);
    }

    @Override
    public void stop(FrameEvent e)
    {
        if (isAttached())
        {
            detach(pivot);
        }
    }

    @Override
    public void update(FrameEvent e)
    {
        process(e);
    }

    private fJ target;
    private fJ pivot;
    private double angularSpeed;
    /**
     * Filled from tmpTransform's b each frame; only the horizontalIndex and verticalIndex entries
     * are read.
     */
    private double[] matrix = new double[16];
    private Vector3d axis = new Vector3d();
    private Point3d axisTransformed = new Point3d();
    private hE rotation = new hE();
    private AxisAngle4d deltaRotation = new AxisAngle4d();
    private hE tmpTransform = new hE();
    private hE tmpPivot = new hE();
    final ViewContext owner;
}
