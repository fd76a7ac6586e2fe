/*
 * Stand-in for LWJGL 2's GL11, the renderer: a real one needs a window's GL context and a native
 * library. Nothing is drawn. The stand-in keeps the state the calls change (enabled capabilities,
 * matrix depth, colour, depth mask, the error flag) and counts the primitives and vertices that
 * would be drawn, so a caller can see what a frame did. Only the members 004_app and Slick's
 * immediate-mode renderer (used by its fonts) call.
 */
package org.lwjgl.opengl;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GL11 {
    public static final int GL_NO_ERROR = 0;
    public static final int GL_STACK_OVERFLOW = 0x0503;
    public static final int GL_STACK_UNDERFLOW = 0x0504;
    public static final int GL_MAX_TEXTURE_SIZE = 0x0D33;
    public static final int GL_COMPILE = 0x1300;

    private static final Set<Integer> enabled = new HashSet<>();
    private static int matrixDepth;
    private static int error = GL_NO_ERROR;
    private static int nextName = 1;
    private static boolean drawing;
    private static boolean depthMask = true;
    private static final float[] color = {1, 1, 1, 1};
    /** What each display list draws, as {primitives, vertices}; and the list being compiled. */
    private static final Map<Integer, int[]> lists = new HashMap<>();
    private static int[] compiling;

    /** Primitives finished with glEnd, and vertices given inside them, since the last reset(). */
    public static int primitives;
    public static int vertices;

    private GL11() {
    }

    /** Clears the counters and the state; display lists and names stay, so fonts made before still draw. */
    public static void reset() {
        enabled.clear();
        matrixDepth = 0;
        error = GL_NO_ERROR;
        drawing = false;
        depthMask = true;
        primitives = 0;
        vertices = 0;
    }

    public static int getMatrixDepth() {
        return matrixDepth;
    }

    public static boolean getDepthMask() {
        return depthMask;
    }

    public static float[] getColor() {
        return color.clone();
    }

    private static void fail(int code) {
        if (error == GL_NO_ERROR) {
            error = code;
        }
    }

    public static void glEnable(int cap) {
        enabled.add(cap);
    }

    public static void glDisable(int cap) {
        enabled.remove(cap);
    }

    public static boolean glIsEnabled(int cap) {
        return enabled.contains(cap);
    }

    public static int glGetError() {
        int e = error;
        error = GL_NO_ERROR;
        return e;
    }

    public static void glPushMatrix() {
        // One depth counter serves every matrix mode here, starting at 0 and capped at 32 pushes,
        // whereas real GL keeps a stack per mode, each starting at depth 1 with its own limit.
        if (matrixDepth == 32) {
            fail(GL_STACK_OVERFLOW);
        } else {
            matrixDepth++;
        }
    }

    public static void glPopMatrix() {
        if (matrixDepth == 0) {
            fail(GL_STACK_UNDERFLOW);
        } else {
            matrixDepth--;
        }
    }

    /**
     * The mode is ignored, so each glBegin/glEnd pair counts as one primitive, whereas real GL
     * draws as many points, lines or triangles as the mode and vertex count make.
     */
    public static void glBegin(int mode) {
        drawing = true;
    }

    public static void glEnd() {
        if (drawing) {
            primitives++;
        }
        drawing = false;
    }

    private static void vertex() {
        if (drawing) {
            vertices++;
        }
    }

    public static void glVertex2f(float x, float y) {
        vertex();
    }

    public static void glVertex3f(float x, float y, float z) {
        vertex();
    }

    public static void glVertex3d(double x, double y, double z) {
        vertex();
    }

    public static void glColor4f(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public static void glDepthMask(boolean flag) {
        depthMask = flag;
    }

    /**
     * Lists and textures share one name counter here, and a range of 0 still returns a name; real
     * GL keeps separate name spaces and returns 0 for a zero range.
     */
    public static int glGenLists(int range) {
        int first = nextName;
        nextName += range;
        return first;
    }

    public static void glGenTextures(IntBuffer names) {
        while (names.hasRemaining()) {
            names.put(nextName++);
        }
        names.flip();
    }

    public static void glGetInteger(int pname, IntBuffer params) {
        // Only GL_MAX_TEXTURE_SIZE has a value here, a fixed 4096; any other query writes 0
        // instead of the driver's value.
        params.put(params.position(), pname == GL_MAX_TEXTURE_SIZE ? 4096 : 0);
    }

    public static void glGetFloat(int pname, FloatBuffer params) {
        params.put(params.position(), 0f);
    }

    /**
     * Every name gives this same text, where real GL reports the vendor, renderer or version asked
     * for.
     */
    public static String glGetString(int name) {
        return "GL stand-in";
    }

    // Calls that change nothing the stand-in keeps.
    public static void glScaled(double x, double y, double z) {
    }

    public static void glScalef(float x, float y, float z) {
    }

    public static void glTranslated(double x, double y, double z) {
    }

    public static void glTranslatef(float x, float y, float z) {
    }

    public static void glRotatef(float angle, float x, float y, float z) {
    }

    public static void glLoadIdentity() {
    }

    public static void glLoadMatrix(FloatBuffer m) {
    }

    public static void glMatrixMode(int mode) {
    }

    public static void glOrtho(double l, double r, double b, double t, double n, double f) {
    }

    public static void glViewport(int x, int y, int w, int h) {
    }

    public static void glScissor(int x, int y, int w, int h) {
    }

    public static void glBlendFunc(int s, int d) {
    }

    public static void glDepthFunc(int func) {
    }

    public static void glLineWidth(float width) {
    }

    public static void glPointSize(float size) {
    }

    public static void glShadeModel(int mode) {
    }

    public static void glColorMask(boolean r, boolean g, boolean b, boolean a) {
    }

    public static void glClear(int mask) {
    }

    public static void glClearColor(float r, float g, float b, float a) {
    }

    public static void glClearDepth(double depth) {
    }

    public static void glClipPlane(int plane, DoubleBuffer equation) {
    }

    public static void glTexCoord2f(float s, float t) {
    }

    public static void glTexEnvi(int target, int pname, int param) {
    }

    public static void glTexParameteri(int target, int pname, int param) {
    }

    public static void glBindTexture(int target, int texture) {
    }

    public static void glDeleteTextures(IntBuffer names) {
    }

    public static void glTexImage2D(int target, int level, int internal, int w, int h, int border, int format,
            int type, ByteBuffer pixels) {
    }

    public static void glTexSubImage2D(int target, int level, int x, int y, int w, int h, int format, int type,
            ByteBuffer pixels) {
    }

    public static void glCopyTexImage2D(int target, int level, int internal, int x, int y, int w, int h,
            int border) {
    }

    public static void glGetTexImage(int target, int level, int format, int type, ByteBuffer pixels) {
    }

    public static void glReadPixels(int x, int y, int w, int h, int format, int type, ByteBuffer pixels) {
    }

    /** Display lists keep what they draw, so that calling one counts it again. */
    public static void glNewList(int list, int mode) {
        compiling = new int[] {list, mode, primitives, vertices};
    }

    public static void glEndList() {
        int[] drawn = {primitives - compiling[2], vertices - compiling[3]};
        lists.put(compiling[0], drawn);
        if (compiling[1] == GL_COMPILE) {
            primitives -= drawn[0];
            vertices -= drawn[1];
        }
    }

    public static void glCallList(int list) {
        int[] drawn = lists.getOrDefault(list, new int[2]);
        primitives += drawn[0];
        vertices += drawn[1];
    }

    public static void glDeleteLists(int list, int range) {
        for (int i = list; i < list + range; i++) {
            lists.remove(i);
        }
    }
}
