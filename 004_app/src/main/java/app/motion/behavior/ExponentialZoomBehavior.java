/*
 * Zooms by an exponential factor driven by one input, the verticalIndex entry of the target's 16
 * transform values. Inside ±deadZone process detaches and returns. Outside it attaches and picks a
 * center: the pivot's point in centerMode 21, otherwise owner.center. It then raises zoomBase to
 * minus the input times the frame time. viewTransform, parentTransform and, in stackMode 22, the
 * pivot's combined transform are scaled about that center.
 */
package app.motion.behavior;

import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.media.j3d.z;
import javax.vecmath.Point3d;

public class ExponentialZoomBehavior extends BaseBehavior
{

    public ExponentialZoomBehavior(ViewContext owner, fJ target,
                                   fJ pivot)
    {
        super(owner);
        this.owner = owner;

        this.target = target;
        this.pivot = pivot;
    }

    @Override
    protected void attach(fJ node)
    {
        super.attach(node);
        if ((node != null) && (owner.stackMode == 22))
        {
            owner.nodeTracker.b(node, owner.trackerKey);
        }
    }

    @Override
    protected void detach(fJ node)
    {
        super.detach(node);
        // detach also passes viewTransform to resetTransform, in addition to the nodeTracker
        // cleanup.
        resetTransform(viewTransform);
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
        // Only the vertical component is tested, so horizontal input alone never starts a zoom.
        if ((matrix[owner.verticalIndex] > owner.deadZone) ||
                (matrix[owner.verticalIndex] < -owner.deadZone))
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

        if (pivot != null)
        {
            pivot.a(localTransform);
            combinedTransform.c(parentTransform, localTransform);
        }
        // With a pivot in centerMode 21, the center is the pivot's b point passed through
        // combinedTransform's a; otherwise it is owner.center.
        if ((pivot != null) && (owner.centerMode == 21))
        {
            // Use pivot as center of scaling
            pivot.b(axis);
            combinedTransform.a(axis);
        }
        else
        {
            axis.set(owner.center);
        }

        // Frame time is 1 unless zoomTimeMode is 12, in which case the nanosecond interval becomes
        // seconds.
        double frameTime = 1.0;
        if (owner.zoomTimeMode == 12)
        {
            frameTime = (e.getTime() - e.getPreviousTime())/1000000000.0d;
        }

        // The exponent is negated: with zoomBase 2 and frameTime 1, input +0.5 gives 2^-0.5 ≈
        // 0.707, and input -0.5 gives ≈ 1.414.
        double scaleFactor = Math.pow(owner.zoomBase,
                                (-matrix[owner.verticalIndex]*frameTime));

        // Scale target by exponential factor
        scale.e(scaleFactor);
        transformAbout(viewTransform, axis, scale);

        // If writing viewTransform to viewGroup throws z, viewTransform goes to resetTransform and
        // the frame continues, so parentTransform and the pivot are still scaled.
        try
        {
            owner.viewGroup.a(viewTransform);
        }
        catch (z ex)
        {
            resetTransform(viewTransform);
        }

        if (pivot != null)
        {
            transformAbout(parentTransform, axis, scale);
        }

        if ((pivot != null) && (owner.stackMode == 22))
        {
            transformAbout(combinedTransform, axis, scale);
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
    private double[] matrix = new double[16];
    private Point3d axis = new Point3d();
    private hE scale = new hE();
    private hE tmpTransform = new hE();
    final ViewContext owner;
}
