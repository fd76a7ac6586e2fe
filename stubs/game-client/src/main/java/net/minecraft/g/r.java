/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A living entity: health, effects,
 * equipment, input and head turn.
 */
package net.minecraft.g;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.WorldClient;
import net.minecraft.h.A;
import net.minecraft.i.C;
import net.minecraft.j.bi;
import net.minecraft.n.d;

public class r extends a_2 {
    public float health = 20.0F;
    public final Map<A, d> potions = new HashMap<>();
    public final Map<C, bi> equipment = new HashMap<>();
    public boolean onLadder;
    /** Forward and sideways input; head yaw. */
    public float bq, bp;
    public float ba;
    public int swings;

    public r(WorldClient world, String name) {
        super(world, name);
    }

    public float cs() {
        return health;
    }

    /** The active effects. */
    public java.util.Collection<d> cq() {
        return potions.values();
    }

    /** True if the effect is active. */
    public boolean b(A potion) {
        return potions.containsKey(potion);
    }

    /** What is in an equipment slot, or null. */
    public bi a(C slot) {
        return equipment.get(slot);
    }

    public boolean eM_() {
        return onLadder;
    }

    /** Swings the arm. */
    public void a(net.minecraft.t.H hand) {
        swings++;
    }

    /** True if nothing solid lies between the two entities' eyes. */
    public boolean z(a_2 other) {
        return world == null || world.a(new net.minecraft.t.b.s(v, w_2 + bt(), x_2),
                new net.minecraft.t.b.s(other.v, other.w_2 + other.bt(), other.x_2)) == null;
    }
}
