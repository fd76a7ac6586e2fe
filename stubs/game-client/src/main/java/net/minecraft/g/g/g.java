/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The player's inventory: 36 main slots
 * (the first 9 are the hotbar), 4 armour slots (feet first) and the selected hotbar slot.
 */
package net.minecraft.g.g;

import net.minecraft.j.bi;

public class g {
    public final bi[] a = new bi[36];
    public final bi[] b = new bi[4];
    /** The selected hotbar slot. */
    public int d;

    /** Slot i: 0-35 the main slots, 36-39 the armour. */
    public bi k(int i) {
        return i < a.length ? a[i] : b[i - a.length];
    }

    /** The armour in slot i (0 feet to 3 head). */
    public bi e(int i) {
        return b[i];
    }

    /** The first empty main slot, or -1 if there is none. */
    public int g() {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** The stack in the selected hotbar slot. */
    public bi d() {
        return a[d];
    }
}
