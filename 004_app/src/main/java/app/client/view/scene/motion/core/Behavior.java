package app.client.view.scene.motion.core;

/**
 * Something that acts on the frames of a scene: start is called once when it begins, update on each
 * frame after that (by default it processes the frame), stop once when it ends.
 */
public abstract class Behavior
{
    public void start(FrameEvent e)
    {
    }

    public void process(FrameEvent e)
    {
    }

    public void update(FrameEvent e)
    {
        process(e);
    }

    public void stop(FrameEvent e)
    {
    }
}
