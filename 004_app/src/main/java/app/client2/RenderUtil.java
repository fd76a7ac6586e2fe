package app.client2;

import net.minecraft.t.b.a_2;

import org.lwjgl.opengl.GL11;

// Drawing helpers for boxes and frames in the world and on screen
public class RenderUtil {

	protected RenderUtil()
	{
	}

	// Lines or faces drawn over everything: no texture, no lighting, blended, smooth lines
	public static void enableRenderState()
	{
		GL11.glDisable(3553);
		GL11.glDisable(2896);
		GL11.glEnable(3042);
		GL11.glBlendFunc(770, 771);
		GL11.glEnable(2848);
	}

	public static void disableRenderState()
	{
		GL11.glDisable(2848);
		GL11.glDisable(3042);
		GL11.glEnable(2896);
		GL11.glEnable(3553);
	}

	public static void resetGlState()
	{
		disableRenderState();
		GL11.glEnable(2929);
		GL11.glDepthMask(true);
		GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	}

	// The six faces of the box, in the current colour
	public static void drawFilledBox(a_2 box)
	{
		double[] xs = {box.a, box.d}, ys = {box.b, box.e}, zs = {box.c, box.f};
		// Each face: the axis it is flat on, which side, then its four corners in the other two axes
		int[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
		GL11.glBegin(7);
		for (int axis = 0; axis < 3; axis++) {
			for (int side = 0; side < 2; side++) {
				for (int[] c : corners) {
					int[] at = axis == 0 ? new int[] {side, c[0], c[1]} : axis == 1 ? new int[] {c[0], side, c[1]} : new int[] {c[0], c[1], side};
					GL11.glVertex3d(xs[at[0]], ys[at[1]], zs[at[2]]);
				}
			}
		}
		GL11.glEnd();
	}

	// The twelve edges of the box, in the current colour
	public static void drawOutlinedBox(a_2 box)
	{
		double[] xs = {box.a, box.d}, ys = {box.b, box.e}, zs = {box.c, box.f};
		GL11.glBegin(1);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				GL11.glVertex3d(xs[0], ys[i], zs[j]);
				GL11.glVertex3d(xs[1], ys[i], zs[j]);
				GL11.glVertex3d(xs[i], ys[0], zs[j]);
				GL11.glVertex3d(xs[i], ys[1], zs[j]);
				GL11.glVertex3d(xs[i], ys[j], zs[0]);
				GL11.glVertex3d(xs[i], ys[j], zs[1]);
			}
		}
		GL11.glEnd();
	}

	// A filled rectangle with a border lineWidth wide; colours are 0xAARRGGBB
	public static void drawBorderedRect(float x, float y, float x2, float y2, float lineWidth, int border, int fill)
	{
		enableRenderState();
		color(fill);
		GL11.glBegin(7);
		GL11.glVertex2f(x, y2);
		GL11.glVertex2f(x2, y2);
		GL11.glVertex2f(x2, y);
		GL11.glVertex2f(x, y);
		GL11.glEnd();
		color(border);
		GL11.glLineWidth(lineWidth);
		GL11.glBegin(1);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x2, y);
		GL11.glVertex2f(x2, y);
		GL11.glVertex2f(x2, y2);
		GL11.glVertex2f(x2, y2);
		GL11.glVertex2f(x, y2);
		GL11.glVertex2f(x, y2);
		GL11.glVertex2f(x, y);
		GL11.glEnd();
		disableRenderState();
	}

	private static void color(int argb)
	{
		GL11.glColor4f((argb >> 16 & 255) / 255.0F, (argb >> 8 & 255) / 255.0F, (argb & 255) / 255.0F,
				(argb >>> 24) / 255.0F);
	}
}
