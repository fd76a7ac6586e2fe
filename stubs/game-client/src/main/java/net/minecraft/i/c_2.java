/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A container window: its slots and id.
 */
package net.minecraft.i;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** The slots, and the window id. */
    public final List<Slot> c = new ArrayList<>();
    public final int d;

    public c_2(int windowId) {
        d = windowId;
    }

    public Slot a(int index) {
        return c.get(index);
    }

    protected void add(net.minecraft.j.bi[] items, int from, int to) {
        for (int i = from; i < to; i++) {
            c.add(new Slot(items, i));
        }
    }
}
