/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A stack of items, with its
 * enchantments and potion effects.
 */
package net.minecraft.j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class bi {
    private final e item;
    public int count;
    private final int meta;
    public final Map<net.minecraft.f.a_2, Integer> enchantments = new HashMap<>();
    public final List<net.minecraft.n.d> effects = new ArrayList<>();

    public bi(e item) {
        this(item, 1, 0);
    }

    public bi(e item, int count, int meta) {
        this.item = item;
        this.count = count;
        this.meta = meta;
    }

    /** The item. */
    public e a() {
        return item;
    }

    /** True if the stack is enchanted. */
    public boolean t() {
        return !enchantments.isEmpty();
    }

    /** The metadata value. */
    public int g() {
        return meta;
    }

    /** How fast the stack breaks the block. */
    public float a(net.minecraft.a.a_2 block) {
        return item.getStrength(block);
    }

    @Override
    public String toString() {
        return count + "x " + item;
    }
}
