/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). One slot of a container, a view
 * on one place of an inventory. The code never names this type.
 */
package net.minecraft.i;

import net.minecraft.j.bi;

public class Slot {
    private final bi[] items;
    private final int index;

    public Slot(bi[] items, int index) {
        this.items = items;
        this.index = index;
    }

    /** The stack in the slot, or null. */
    public bi a() {
        return items[index];
    }

    /** True if the slot holds a stack. */
    public boolean b() {
        return a() != null;
    }

    public void set(bi stack) {
        items[index] = stack;
    }
}
