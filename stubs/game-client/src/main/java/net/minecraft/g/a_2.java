/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An entity: where it is, where it
 * was, how it moves and faces, and its flags. update() is the stand-in's own tick: it moves the
 * entity by its motion, with no collisions.
 */
package net.minecraft.g;

import net.minecraft.client.WorldClient;
import net.minecraft.t.b.b_2;

public class a_2 {
    private static int nextId = 1;

    public WorldClient world;
    private int id = nextId++;
    private String name;
    private boolean glowing;
    /** States set by whoever builds the world: burning, sneaking, invisible; and flags 0-7. */
    public boolean burning, sneaking, invisible;
    private final boolean[] flags = new boolean[8];

    /** Position; position one tick ago; position at the last tick, for drawing. */
    public double v, w_2, x_2;
    public double s_2, t_2, u;
    public double T, U, V_2;
    /** Motion, per tick. */
    public double y_2, z_2, A_2;
    /** Yaw and pitch, in degrees. */
    public float B_2, C_2;
    public net.minecraft.t.b.a_2 F_2;
    /** On the ground; against a wall; dead. */
    public boolean G_2, H_2, M_2;
    /** Width and height. */
    public float N = 0.6F, O = 1.8F;
    /** Fall distance, step height, passes through blocks, push taken from others (0 = all). */
    public float S, W = 0.5F;
    public boolean X;
    public float Y;

    public a_2(WorldClient world, String name) {
        this.world = world;
        this.name = name;
        F_2 = br();
    }

    /** The entity's id. */
    public int T() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The entity's name. */
    public String fd_() {
        return name;
    }

    public boolean isGlowing() {
        return glowing;
    }

    /** Sets whether the entity is drawn with an outline through walls. */
    public void g(boolean glowing) {
        this.glowing = glowing;
    }

    /** Invisible. */
    public boolean aU() {
        return invisible;
    }

    /** Burning. */
    public boolean aP() {
        return burning;
    }

    /** Sneaking. */
    public boolean N() {
        return sneaking;
    }

    /** Sets sprinting (flag 3). */
    public void b(boolean sprinting) {
        flags[3] = sprinting;
    }

    /** Flag i (3 sprinting, 7 flying with wings). */
    public boolean e(int i) {
        return flags[i];
    }

    public void setFlag(int i, boolean value) {
        flags[i] = value;
    }

    private net.minecraft.a.a.c_2 materialAt(double y) {
        if (world == null) {
            return net.minecraft.a.a.c_2.a;
        }
        return world.a(net.minecraft.t.b.n.c(v), net.minecraft.t.b.n.c(y), net.minecraft.t.b.n.c(x_2)).a();
    }

    /** In water. */
    public boolean aq() {
        return materialAt(w_2) == net.minecraft.a.a.c_2.h;
    }

    /** In water (the stand-in has no rain). */
    public boolean ar() {
        return aq();
    }

    /** In lava. */
    public boolean av() {
        return materialAt(w_2) == net.minecraft.a.a.c_2.LAVA;
    }

    /** True if the eyes are in the material. */
    public boolean a(net.minecraft.a.a.c_2 material) {
        return materialAt(w_2 + bt()) == material;
    }

    /** Eye height. */
    public float bt() {
        return O * 0.85F;
    }

    /** The box the entity takes up, from its position now. */
    public net.minecraft.t.b.a_2 br() {
        return new net.minecraft.t.b.a_2(v - N / 2, w_2, x_2 - N / 2, v + N / 2, w_2 + O, x_2 + N / 2);
    }

    /** The block position the entity is in. */
    public b_2 t() {
        return new b_2(this);
    }

    /** Distance to another entity. */
    public float c(a_2 other) {
        return (float) f(other.v, other.w_2, other.x_2);
    }

    /** Distance to a point. */
    public double f(double x, double y, double z) {
        double dx = v - x, dy = w_2 - y, dz = x_2 - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Places the entity, with no previous position to draw from. */
    public void a(double x, double y, double z, float yaw, float pitch) {
        v = s_2 = T = x;
        w_2 = t_2 = U = y;
        x_2 = u = V_2 = z;
        B_2 = yaw;
        C_2 = pitch;
        F_2 = br();
    }

    /** Takes another entity's place and facing. */
    public void q(a_2 other) {
        a(other.v, other.w_2, other.x_2, other.B_2, other.C_2);
    }

    /** One tick: remembers where it was, then moves by its motion. */
    public void update() {
        s_2 = T = v;
        t_2 = U = w_2;
        u = V_2 = x_2;
        v += y_2;
        w_2 += z_2;
        x_2 += A_2;
        if (z_2 < 0) {
            S -= (float) z_2;
        }
        F_2 = br();
    }

    @Override
    public String toString() {
        return name + "#" + id;
    }
}
