/*
 * Spins the view and the event's target about +Y or -Y, at a rate that rises linearly from zero to
 * maxAngle over rampTime and then holds. start attaches and records the start time. Each update
 * builds the axis, maps it into the frame chosen by rotationFrame, picks the center from
 * centerMode and rotates viewTransform, parentTransform and, in stackMode 22, the target. In
 * rotationFrame 18, attach and detach toggle referenceGroup's d. detach also writes viewTransform
 * to viewGroup after s.
 */
package app.motion.behavior;

import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class TimedSpinBehavior extends BaseBehavior
{
    public TimedSpinBehavior(ViewContext owner, boolean clockwise)
    {
        super(owner);
        this.owner = owner;
        this.clockwise = clockwise;
        // maxAngle is the full rate; with angleUnits 16 it is converted from degrees, e.g. 45 →
        // π/4 ≈ 0.785.
        if (owner.angleUnits == 16)
        {
            maxAngle = owner.rotationSpeed*Math.PI/180;
        }
        else
        {
            maxAngle = owner.rotationSpeed;
        }
    }

    @Override
    protected void attach(fJ node)
    {
        super.attach(node);
        if (owner.rotationFrame == 18)
        {
            owner.referenceGroup.d(true);
        }
    }

    @Override
    protected void detach(fJ node)
    {
        super.detach(node);
        viewTransform.s();
        owner.viewGroup.a(viewTransform);
        if (owner.rotationFrame == 18)
        {
            owner.referenceGroup.d(false);
        }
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
        if (owner.rotationTimeMode == 12)
        {
            frameTimeSec = frameTime/(double)1e9;
        }

        // Compute elapsed time in seconds
        double elapsedTimeSec = elapsedTime/1e9;
        double angle = maxAngle;
        // During the ramp the rate grows linearly: with rampTime 2 and maxAngle 0.785, at 0.5 s it
        // is 0.196. After the ramp it stays at maxAngle.
        if (elapsedTimeSec <= owner.rampTime)
        {
            // Scale angle from zero to maxAngle
            angle = (elapsedTimeSec/(double)owner.rampTime)*maxAngle;
        }
        // clockwise selects -Y, otherwise +Y, before any frame mapping.
        if (clockwise)
        {
            rotationAxis.set(0.0, -1.0, 0.0);
        }
        else
        {
            rotationAxis.set(0.0, 1.0, 0.0);
        }
        fJ targetGroup = e.getTarget();
        targetGroup.a(localTransform);
        combinedTransform.c(parentTransform, localTransform);
        // rotationFrame 19 maps the axis through axisTransform (when set) and the target's
        // combined transform. 18 uses referenceGroup's transform copied into tmpTransform, and
        // anything else uses viewTransform.
        if (owner.rotationFrame == 19)
        {
            if (owner.axisTransform != null)
            {
                owner.axisTransform.g(rotationAxis);
            }
            combinedTransform.g(rotationAxis);
        }
        else if (owner.rotationFrame == 18)
        {
            owner.referenceGroup.g(tmpTransform);
            tmpTransform.g(rotationAxis);
        }
        else
        {
            viewTransform.g(rotationAxis);
        }
        if (owner.centerMode == 21)
        {
            // Use targetGroup as center of rotation
            targetGroup.b(axisTransformed);
            combinedTransform.a(axisTransformed);
        }
        else
        {
            axisTransformed.set(owner.center);
        }
        // The frame's angle is rate·frameTimeSec. frameTimeSec is seconds in rotationTimeMode 12,
        // otherwise 1, so 0.785 at 0.0167 s turns about 0.013 rad.
        deltaTransform.set(rotationAxis, angle*frameTimeSec);
        matrix.a(deltaTransform);
        transformAbout(viewTransform, axisTransformed, matrix);

        // viewTransform is written to viewGroup, then parentTransform and, in stackMode 22,
        // combinedTransform get the same rotation about axisTransformed.
        owner.viewGroup.a(viewTransform);
        transformAbout(parentTransform, axisTransformed, matrix);

        if (owner.stackMode == 22)
        {
            transformAbout(combinedTransform, axisTransformed, matrix);
            owner.setNodeTransform(targetGroup, combinedTransform);
        }
    }

    private boolean clockwise;

    private Vector3d rotationAxis = new Vector3d();
    private Point3d axisTransformed = new Point3d();
    private hE matrix = new hE();
    private AxisAngle4d deltaTransform= new AxisAngle4d();
    private hE tmpTransform = new hE();

    private double maxAngle;
    private long startTime;
    final ViewContext owner;
}
