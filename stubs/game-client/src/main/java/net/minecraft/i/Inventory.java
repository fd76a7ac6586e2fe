/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A block's inventory, such as a
 * chest's. The code never names this type.
 */
package net.minecraft.i;

import net.minecraft.j.bi;

public class Inventory {
    public final bi[] items;

    public Inventory(int size) {
        items = new bi[size];
    }

    /** The number of slots. */
    public int y() {
        return items.length;
    }

    /** The stack in slot i, or null. */
    public bi k(int i) {
        return items[i];
    }
}
