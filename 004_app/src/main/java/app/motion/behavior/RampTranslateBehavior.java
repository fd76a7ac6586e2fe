/*
 * Moves the event's target and the view along the target's local -Z with a timed speed profile.
 * Speed rises linearly over rampTime, cruises at speed for cruiseTime, rises linearly to
 * speedFactor·speed over another rampTime, and then holds. start attaches and records the start
 * time. Each update computes a rate from that profile, orients the direction through axisTransform
 * and the combined transform, and translates viewTransform, parentTransform and, in stackMode 22,
 * the target.
 */
package app.motion.behavior;

import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;
import javax.vecmath.Vector3d;

public class RampTranslateBehavior extends BaseBehavior
{
    public RampTranslateBehavior(ViewContext owner,
                                 boolean discardChildContext)
    {
        super(owner);
        this.owner = owner;

        // Phase boundaries in seconds: rampTime 1 and cruiseTime 3 give ramp-in 0–1, cruise 1–4,
        // ramp-out 4–5 and final speed after that.
        rampInEnd = owner.rampTime;
        rampOutStart = rampInEnd + owner.cruiseTime;
        rampOutEnd = rampOutStart + owner.rampTime;
        // translationUnits 13 divides translationSpeed by getScaleDivisor(); a true
        // discardChildContext negates speed, which reverses the direction of travel.
        if (owner.translationUnits == 13)
        {
            speed = owner.translationSpeed/getScaleDivisor();
        }
        else
        {
            speed = owner.translationSpeed;
        }
        if (discardChildContext)
            speed = -speed;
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
        if (owner.translationTimeMode == 12)
        {
            frameTimeSec = frameTime/(double)1e9;
        }
        double distance;
        // Compute elapsed time in seconds
        double elapsedTimeSec = (double)elapsedTime/1e9;
        // With rampTime 1, at 0.5 s the rate is 0.5·speed. In ramp-out at 4.5 s with speedFactor 3
        // it is (1 + 0.5·2)·speed = 2·speed. Exactly at rampOutStart the last else applies, giving
        // plain speed.
        if (elapsedTimeSec <= rampInEnd)
        {
            // Apply acceleration distance
            distance = (elapsedTimeSec/owner.rampTime)*speed;
        }
        else if (elapsedTimeSec > rampOutStart &&
                 elapsedTimeSec < rampOutEnd)
        {
            // Ramp toward the final speed
            distance = (1.0 + ((elapsedTimeSec - rampOutStart)/owner.rampTime)*(owner.speedFactor - 1))*speed;
        }
        else if (elapsedTimeSec >= rampOutEnd)
        {
            // Apply constant (final) speed distance
            distance = owner.speedFactor*speed;
        }
        else
        {
            // Apply constant speed distance
            distance = speed;
        }
        // direction is reset every frame because the previous update scaled and mapped it in
        // place.
        direction.set(0.0, 0.0, -1.0);
        if (owner.axisTransform != null)
        {
            owner.axisTransform.g(direction);
        }
        fJ targetGroup = e.getTarget();
        targetGroup.a(localTransform);
        combinedTransform.c(parentTransform, localTransform);
        combinedTransform.g(direction);
        // The profile value is a rate, multiplied by the frame time: seconds in
        // translationTimeMode 12, otherwise 1.
        direction.scale(distance*frameTimeSec);

        translate(viewTransform, direction);
        owner.viewGroup.a(viewTransform);
        translate(parentTransform, direction);
        if (owner.stackMode == 22)
        {
            translate(combinedTransform, direction);
            owner.setNodeTransform(targetGroup, combinedTransform);
        }
    }

    /**
     * Nanosecond time of the start event; update measures elapsed time from it.
     */
    private long startTime;

    private double rampInEnd;
    private double rampOutStart;
    private double rampOutEnd;
    private double speed;
    private Vector3d direction = new Vector3d();
    final ViewContext owner;
}
