/*
 * Calls owner.trigger() once when enough input states are set. start copies the event's states
 * into samples, counts entries equal to 1 and latches triggered if the count reaches threshold.
 * The next process call fires the trigger and clears the latch, so each latch produces one call.
 * samples is sized from trigger's f() in the constructor.
 */
package app.motion.behavior;

import app.client.view.scene.motion.core.Behavior;
import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;

public class ThresholdTrigger extends Behavior
{
    private int[] samples = null;
    private int threshold;
    private boolean triggered = false;

    @Override
    public void start(FrameEvent e)
    {
        int numOverThreshold = 0;
        e.getStates(samples);

        // Count the states that are set
        for (int i = 0; i < samples.length; i++)
        {
            if (samples[i] == 1)
            {
                numOverThreshold++;
            }
        }

        // The test is >=, so threshold 2 latches with exactly two set states, and a threshold of 0
        // or less latches on every start.
        if (numOverThreshold >= threshold)
        {
            triggered = true;
        }
    }

    @Override
    public void process(FrameEvent e)
    {
        if (triggered)
        {
            owner.trigger();
            triggered = false;
        }
    }

    public ThresholdTrigger(ViewContext owner, fJ trigger,
                            int threshold)
    {
        super();
        this.owner = owner;
        this.threshold = threshold;
        samples = new int[trigger.f()];
    }


    final ViewContext owner;
}
