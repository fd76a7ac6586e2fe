package app.motion.behavior;

import java.util.HashMap;
import java.util.Map;
import javax.media.j3d.NodeTracker;
import javax.media.j3d.TransformNode;
import javax.media.j3d.fJ;
import javax.media.j3d.hE;
import javax.vecmath.Point3d;

/**
 * The view the behaviours move, and their settings. The numbered modes are the values the
 * behaviours test for; any other value picks the other branch.
 */
public class ViewContext
{
    /** angleUnits: speeds are in degrees (otherwise radians). */
    public static final int DEGREES = 16;
    /** rotationTimeMode, translationTimeMode, zoomTimeMode: speeds are per second (otherwise per frame). */
    public static final int PER_SECOND = 12;
    /** translationUnits: the speed is divided by the reference frame's scale. */
    public static final int SCALED = 13;
    /** rotationFrame: rotate about axes of the reference frame, or of the pivot's frame. */
    public static final int REFERENCE_FRAME = 18;
    public static final int PIVOT_FRAME = 19;
    /** centerMode: rotate and scale about the pivot's hotspot (otherwise about center). */
    public static final int PIVOT_CENTER = 21;
    /** stackMode: also move the pivot node, and track it while attached. */
    public static final int STACK = 22;

    public TransformNode viewGroup = new TransformNode();
    public TransformNode referenceGroup = new TransformNode();
    public NodeTracker nodeTracker = new NodeTracker();
    public Object trackerKey = this;
    public hE axisTransform;
    public Point3d center = new Point3d();

    /** Which elements of an input node's reading (a row-major 4x4) are the two input components. */
    public int horizontalIndex = 3;
    public int verticalIndex = 7;
    public double deadZone;

    public int angleUnits;
    public double rotationSpeed = 1.0;
    public int rotationFrame;
    public int rotationTimeMode;
    public int stackMode;
    public int centerMode;
    public int translationUnits;
    public double translationSpeed = 1.0;
    public double speedFactor = 1.0;
    public int translationTimeMode;
    public int zoomTimeMode;
    public double zoomBase = 2.0;
    /** Seconds to ramp up, and to cruise before ramping out. */
    public double rampTime = 1.0;
    public double cruiseTime = 1.0;

    public int triggers;
    /** Where each stacked node now stands: the motion since attaching times its reading. */
    public final Map<fJ, hE> nodeTransforms = new HashMap<>();

    /** Records where the node now stands; its reading stays its own. */
    public void setNodeTransform(fJ node, hE transform)
    {
        nodeTransforms.put(node, new hE(transform));
    }

    /** Brings the view back to where it started. */
    public void trigger()
    {
        triggers++;
        viewGroup.a(new hE());
    }
}
