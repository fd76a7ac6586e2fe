/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Draws the edges of a box.
 */
package net.minecraft.client.i;

import org.lwjgl.opengl.GL11;

public final class ar {
    private ar() {
    }

    /** The twelve edges of the box, in the colour 0xRRGGBB. */
    public static void a(net.minecraft.t.b.a_2 box, int color) {
        GL11.glColor4f((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F, 1F);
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
}
