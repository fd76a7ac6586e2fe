package app.motion.behavior;

import app.client.view.scene.motion.core.Behavior;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The transforms and helpers the view behaviours share. viewTransform starts as the view's
 * transform; while attached, parentTransform collects what the behaviour did to its node since
 * attaching, localTransform is the node's last reading and combinedTransform their product.
 */
public abstract class BaseBehavior extends Behavior
{
    protected final hE viewTransform = new hE();
    protected final hE localTransform = new hE();
    protected final hE parentTransform = new hE();
    protected final hE combinedTransform = new hE();
    private final ViewContext context;
    private boolean attached;

    protected BaseBehavior(ViewContext context)
    {
        this.context = context;
        context.viewGroup.g(viewTransform);
    }

    protected void attach(fJ node)
    {
        attached = true;
        parentTransform.s();
        if (node != null)
        {
            node.a(localTransform);
            combinedTransform.c(parentTransform, localTransform);
        }
    }

    protected void detach(fJ node)
    {
        attached = false;
    }

    protected boolean isAttached()
    {
        return attached;
    }

    /** Applies m to t about the point center: t becomes T(center) m T(-center) t. */
    protected void transformAbout(hE t, Point3d center, hE m)
    {
        hE about = new hE();
        about.setTranslation(new Vector3d(center.x, center.y, center.z));
        about.mul(m);
        hE back = new hE();
        back.setTranslation(new Vector3d(-center.x, -center.y, -center.z));
        about.mul(back);
        about.mul(t);
        t.set(about);
    }

    /** Moves t by v, in the frame t is given in. */
    protected void translate(hE t, Vector3d v)
    {
        t.m03 += v.x;
        t.m13 += v.y;
        t.m23 += v.z;
    }

    protected void resetTransform(hE t)
    {
        t.s();
    }

    /** The scale of the reference frame. */
    protected double getScaleDivisor()
    {
        hE reference = new hE();
        context.referenceGroup.g(reference);
        return reference.getScale();
    }

    /** The scale of the view. */
    protected double getScaleFactor()
    {
        return viewTransform.getScale();
    }
}
