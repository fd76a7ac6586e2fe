/*
 * Zooms the view and the event's target steadily in or out, with an exponent that ramps up over
 * rampTime. start attaches and records the start time. Each update raises zoomBase to the signed,
 * time-scaled exponent, picks a center and scales viewTransform, parentTransform and, in stackMode
 * 22, the target about it. detach passes viewTransform to resetTransform.
 */
package app.motion.behavior;

import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.media.j3d.z;
import javax.vecmath.Point3d;

public class TimedZoomBehavior extends BaseBehavior
{
    public TimedZoomBehavior(ViewContext owner, boolean zoomOut)
    {
        super(owner);
        this.owner = owner;

        // zoomOut gives a negative exponent, so with zoomBase above 1 each frame's factor is below
        // 1.
        if (zoomOut)
            direction = -1.0;
        else
            direction = 1.0;
    }

    @Override
    protected void detach(fJ node)
    {
        super.detach(node);
        resetTransform(viewTransform);
    }

    @Override
    public void start(FrameEvent e)
    {
        attach(e.getTarget());
        startTime = e.getTime();
    }

    @Override
    public void update(FrameEvent e)
    {
        long time = e.getTime();
        long elapsedTime = time - startTime;
        long frameTime = time - e.getPreviousTime();
        double frameTimeSec = 1.0;
        if (owner.zoomTimeMode == 12)
        {
            frameTimeSec = frameTime/(double)1e9;
        }
        double elapsedTimeSec = elapsedTime/1e9;
        double scaleFactor;
        // The exponent ramps from 0. With rampTime 2, elapsed 1 s, frameTimeSec 0.0167 and
        // direction 1 it is ≈ 0.0083, so zoomBase 2 gives a factor of about 1.0058. After the ramp
        // the exponent is frameTimeSec·direction.
        if (elapsedTimeSec <= owner.rampTime)
        {
            scaleFactor =
                    (elapsedTimeSec/owner.rampTime)*frameTimeSec*direction;
        }
        else
        {
            scaleFactor = frameTimeSec*direction;
        }
        scaleFactor = Math.pow(owner.zoomBase, scaleFactor);
        fJ targetGroup = e.getTarget();
        targetGroup.a(localTransform);
        combinedTransform.c(parentTransform, localTransform);
        // In centerMode 21 the center is the target's b point passed through combinedTransform's
        // a; otherwise it is owner.center.
        if (owner.centerMode == 21)
        {
            // Use targetGroup as center of scaling
            targetGroup.b(axis);
            combinedTransform.a(axis);
        }
        else
        {
            axis.set(owner.center);
        }
        // Scale target by computed factor
        scale.e(scaleFactor);
        transformAbout(viewTransform, axis, scale);
        // If writing to viewGroup throws z, viewTransform goes to resetTransform, and
        // parentTransform and the target are still scaled.
        try
        {
            owner.viewGroup.a(viewTransform);
        }
        catch (z ex)
        {
            resetTransform(viewTransform);
        }
        transformAbout(parentTransform, axis, scale);
        if (owner.stackMode == 22)
        {
            transformAbout(combinedTransform, axis, scale);
            owner.setNodeTransform(targetGroup, combinedTransform);
        }
    }

    private double direction;
    private Point3d axis = new Point3d();
    private hE scale = new hE();
    private long startTime;
    final ViewContext owner;
}
