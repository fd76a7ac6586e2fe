/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). GL state helpers, passed on to the GL
 * stand-in. The pairs switch one capability each: w/v and c/d textures, f/e lighting, q/p and i/j
 * depth test, l/k blending, r/s polygon offset.
 */
package net.minecraft.client.i;

import org.lwjgl.opengl.GL11;

public final class F {
    private static final int TEXTURE = 3553, LIGHTING = 2896, DEPTH = 2929, BLEND = 3042, OFFSET = 32823;

    private F() {
    }

    public static void a(boolean depthMask) {
        GL11.glDepthMask(depthMask);
    }

    public static void c(float r, float g, float b, float a) {
        GL11.glColor4f(r, g, b, a);
    }

    public static void D() {
        GL11.glPushMatrix();
    }

    public static void E() {
        GL11.glPopMatrix();
    }

    public static void c(float x, float y, float z) {
        GL11.glTranslatef(x, y, z);
    }

    public static void b(float angle, float x, float y, float z) {
        GL11.glRotatef(angle, x, y, z);
    }

    public static void a(double x, double y, double z) {
        GL11.glScaled(x, y, z);
    }

    public static void a(float factor, float units) {
    }

    public static void w() {
        GL11.glDisable(TEXTURE);
    }

    public static void v() {
        GL11.glEnable(TEXTURE);
    }

    public static void c() {
        GL11.glDisable(TEXTURE);
    }

    public static void d() {
        GL11.glEnable(TEXTURE);
    }

    public static void f() {
        GL11.glDisable(LIGHTING);
    }

    public static void e() {
        GL11.glEnable(LIGHTING);
    }

    public static void q() {
        GL11.glDisable(DEPTH);
    }

    public static void p() {
        GL11.glEnable(DEPTH);
    }

    public static void i() {
        GL11.glDisable(DEPTH);
    }

    public static void j() {
        GL11.glEnable(DEPTH);
    }

    public static void l() {
        GL11.glEnable(BLEND);
    }

    public static void k() {
        GL11.glDisable(BLEND);
    }

    public static void r() {
        GL11.glEnable(OFFSET);
    }

    public static void s() {
        GL11.glDisable(OFFSET);
    }
}
