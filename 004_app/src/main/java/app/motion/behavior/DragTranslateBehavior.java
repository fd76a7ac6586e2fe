/*
 * Moves the view, and when a pivot is given the pivot's transforms, in proportion to a two-axis
 * input read each frame from the target's 16 transform values. process uses the same dead-zone
 * attach and detach as the drag rotation. It turns the normalized input into a direction in the
 * X–Z plane and maps it through the pivot's combined transform or viewTransform. It then scales
 * that direction by input size, frame time and distanceScale and translates by it. start attaches,
 * stop detaches only if attached, and update calls process.
 */
package app.motion.behavior;

import app.client.view.scene.motion.core.FrameEvent;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.vecmath.Vector3d;

public class DragTranslateBehavior extends BaseBehavior
{

    public DragTranslateBehavior(ViewContext owner, fJ target,
                                 fJ pivot)
    {
        super(owner);
        this.owner = owner;

        this.target = target;
        this.pivot = pivot;

        // distanceScale is fixed at construction as translationSpeed·speedFactor, divided by
        // getScaleDivisor() when translationUnits is 13. For example, speed 2, factor 1.5 and
        // divisor 4 give 0.75.
        if (owner.translationUnits == 13)
        {
            distanceScale = owner.translationSpeed*owner.speedFactor/getScaleDivisor();
        }
        else
        {
            distanceScale = owner.translationSpeed*owner.speedFactor;
        }
        // With no pivot, the value is also multiplied by getScaleFactor().
        if (pivot == null)
            distanceScale *= getScaleFactor();
    }

    @Override
    protected void attach(fJ node)
    {
        super.attach(node);
        // In stackMode 22 a non-null pivot is registered with nodeTracker's b under trackerKey;
        // detach undoes it through a with the same key.
        if ((node != null) && (owner.stackMode == 22))
        {
            owner.nodeTracker.b(node, owner.trackerKey);
        }
    }

    @Override
    protected void detach(fJ node)
    {
        super.detach(node);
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
        // Either component outside ±deadZone attaches once; both inside detaches if needed and
        // skips the frame.
        if ((matrix[owner.horizontalIndex] > owner.deadZone) ||
                (matrix[owner.horizontalIndex] < -owner.deadZone) ||
                (matrix[owner.verticalIndex] > owner.deadZone) ||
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

        double norm = Math.sqrt(matrix[owner.horizontalIndex]*matrix[owner.horizontalIndex]
                        + matrix[owner.verticalIndex]*matrix[owner.verticalIndex]);

        double invnorm = 1.0/norm;
        // Horizontal input maps to +X and vertical input to -Z: input (0.6, 0.8) gives the unit
        // direction (0.6, 0, -0.8).
        axis.set(matrix[owner.horizontalIndex]*invnorm,
                      0.0,
                      -matrix[owner.verticalIndex]*invnorm);
        // With a pivot, the direction passes through axisTransform (when set) and the pivot's
        // combined transform; without one, only viewTransform is used.
        if (pivot != null)
        {
            if (owner.axisTransform != null)
            {
                owner.axisTransform.g(axis);
            }
            pivot.a(localTransform);
            combinedTransform.c(parentTransform, localTransform);
            combinedTransform.g(axis);
        }
        else
        {
            viewTransform.g(axis);
        }

        // frameTime stays 1 per frame unless translationTimeMode is 12, in which case the
        // nanosecond interval becomes seconds.
        double frameTime = 1.0;
        if (owner.translationTimeMode == 12)
        {
            frameTime = (e.getTime() - e.getPreviousTime())
                    /1000000000.0d;
        }
        // Step length = frameTime·distanceScale·norm: 0.0167 s × 0.75 × 1.0 ≈ 0.0125 along the
        // unit direction.
        axis.scale(frameTime*distanceScale*norm);

        // viewTransform is shifted and written to viewGroup. parentTransform gets the same offset,
        // and in stackMode 22 so does combinedTransform, which is then written back to the pivot.
        translate(viewTransform, axis);
        owner.viewGroup.a(viewTransform);

        if (pivot != null)
        {
            translate(parentTransform, axis);
        }

        if ((pivot != null) && (owner.stackMode == 22))
        {
            translate(combinedTransform, axis);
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
    private double distanceScale;
    private double[] matrix = new double[16];
    private Vector3d axis = new Vector3d();
    private hE tmpTransform = new hE();
    final ViewContext owner;

}
