package app.client.view.scene.motion.core;

import javax.media.j3d.fJ;

/**
 * One frame: its time and the previous frame's (in nanoseconds), and the input node it is about.
 */
public class FrameEvent
{
    private final fJ target;
    private final long time;
    private final long previousTime;

    public FrameEvent(fJ target, long time, long previousTime)
    {
        this.target = target;
        this.time = time;
        this.previousTime = previousTime;
    }

    public long getTime()
    {
        return time;
    }

    public long getPreviousTime()
    {
        return previousTime;
    }

    public fJ getTarget()
    {
        return target;
    }

    /** Copies the states of the target's buttons into states. */
    public void getStates(int[] states)
    {
        target.getButtons(states);
    }
}
