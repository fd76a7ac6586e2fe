/*
 * Pairs a millisecond stopwatch with angle and distance helpers from the local player to an entity
 * or block position. The stopwatch is the static lastTime, so static and instance methods all
 * share one timer.
 */
package app.client2;

import net.minecraft.client.Minecraft;
import net.minecraft.g.a_2;
import net.minecraft.t.b.b_2;
import net.minecraft.t.b.n;
import net.minecraft.t.b.s;

public class TimerAimUtil {

	private static long lastTime;
	private static Minecraft mc = Minecraft.getMinecraft();
	
	public static long getCurrentTime()
	{
		return System.nanoTime() / 1000000;
	}
	
	public long getLastTime()
	{
		return lastTime;
	}
	
	public static boolean hasElapsed(long milleseconds)
	{
		// After reset at 1000 ms, a check at 1250 ms passes for 200 but not for 300.
		if (getCurrentTime() - lastTime >= milleseconds) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void reset()
	{
		lastTime = getCurrentTime();
	}
	
	public void setLastTime(long value)
	{
		lastTime = value;
	}
	
	public long getElapsed()
	{
		return getCurrentTime() - lastTime;
	}
	
	public static float getYawToEntity(a_2 entityIn) {
		double dx = entityIn.v - mc.thePlayer.v;
		double dz = entityIn.x_2 - mc.thePlayer.x_2;
		
		double atan;
		// Quadrants: dx = dz = -3 gives 135, and dx = 3 with dz = -3 gives -135; with dz = 0 the
		// last branch divides by zero, and positive dx gives -90.
		if (dz < 0 && dx < 0) {
			atan = 90 + Math.toDegrees(Math.atan(dz / dx));
		} else if (dz < 0 && dx > 0) {
			atan = -90 + Math.toDegrees(Math.atan(dz / dx));
		} else {
			atan = Math.toDegrees(-Math.atan(dx / dz));
		}
		
		return n.a(-(mc.thePlayer.B_2 - (float)atan));
	}
	
	public static float getPitchToEntity(a_2 entityIn) {
		double dx = entityIn.v - mc.thePlayer.v;
		double dz = entityIn.x_2 - mc.thePlayer.x_2;
		
		double deltaY = entityIn.w_2 - 1.6 + entityIn.bt() - mc.thePlayer.w_2;
		
		double atan = -Math.toDegrees(Math.atan(deltaY / n.a(dx * dx + dz * dz)));
		
		return -n.a(mc.thePlayer.C_2 - (float)atan);
	}
	
	public static float[] getRotationsToEntity(a_2 entity) {
		// Adds the player's current B_2 and C_2 back onto the relative angles, so a relative 30 on
		// a current 100 yields 130.
		return new float[] { (getYawToEntity(entity) + mc.thePlayer.B_2), (getPitchToEntity(entity) + mc.thePlayer.C_2) };
	}
	
	public static double getDistanceToBox(a_2 entity, s boundingBox)
	{
		return TimerAimUtil.getRayDistanceToBox(mc.thePlayer.v, mc.thePlayer.w_2 + (double) mc.thePlayer.bt(), mc.thePlayer.x_2, boundingBox.b, boundingBox.c, boundingBox.d, entity.v, entity.w_2 + entity.O / 2.0D, entity.x_2, entity.N, entity.O, 5.0D);
	}
	
	// How far a ray from (x0, y0, z0) along (dx, dy, dz) passes outside a w x h box around (x1, y1, z1)
	private static double getRayDistanceToBox(double x0, double y0, double z0,
			double dx, double dy, double dz, double x1, double y1, double z1,
			double w, double h, double distance) {

		double m = Math.sqrt((dx * dx + dy * dy + dz * dz));
		m = (m == 0 ? 1 : m);

		double t = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0) + (z1 - z0) * (z1 - z0));
		// Steps the ray as far as the straight distance to the centre, then sums how far that
		// point lies beyond half the width plus the margin on each horizontal axis, and beyond
		// half the height plus the margin vertically.
		double radial = Math.max(Math.abs((x1 - x0) - t * dx / m) - (w / 2 + distance), 0) + Math.max(Math.abs((z1 - z0) - t * dz / m) - (w / 2 + distance), 0);
		double axial = Math.max(Math.abs((y1 - y0) - t * dy / m) - (h / 2 + distance), 0);

		double distanceOut = 0;
		distanceOut += radial;
		distanceOut += axial;

		if (distanceOut > 1) {
			// Only sums above 1 are rooted: 4 gives 2, while 0.8 is returned as is.
			distanceOut = Math.sqrt(distanceOut);
		}

		return distanceOut;
	}

	public static void faceBlock(b_2 blockPos)
	{
		double xDiff = blockPos.a() + 0.5 - Minecraft.getMinecraft().thePlayer.v;
		double zDiff = blockPos.c() + 0.5 - Minecraft.getMinecraft().thePlayer.x_2;

		// Aims at the block centre; zDiff 5 with xDiff 0 gives atan2 of 90, so yaw 0.
		float yaw = (float) (Math.atan2(zDiff, xDiff) * 180.0D / Math.PI) - 90F;
		Minecraft.getMinecraft().thePlayer.B_2 += n.a(yaw - Minecraft.getMinecraft().thePlayer.B_2);
	}
	
	public static float getDistanceToBlock(b_2 blockPos) {
		float f = (float) (Minecraft.getMinecraft().thePlayer.v - blockPos.a());
		float f1 = (float) (Minecraft.getMinecraft().thePlayer.x_2 - blockPos.c());
		return n.d((f - 0.5F) * (f - 0.5F) + (f1 - 0.5F) * (f1 - 0.5F));
	}
	
}
