/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An item kind, and the registry of
 * them by id.
 */
package net.minecraft.j;

import java.util.HashMap;
import java.util.Map;

public class e {
    private static final Map<Integer, e> BY_ID = new HashMap<>();

    private final int id;
    private final String name;

    public e(int id, String name) {
        this.id = id;
        this.name = name;
        BY_ID.put(id, this);
    }

    /** The item with this id, or null. */
    public static e a(int id) {
        net.minecraft.h.z.init();
        return BY_ID.get(id);
    }

    /** The id of an item. */
    public static int a(e item) {
        return item.id;
    }

    /** How fast the item breaks the block: 1 for items that are no tool for it. */
    public float getStrength(net.minecraft.a.a_2 block) {
        return 1.0F;
    }

    @Override
    public String toString() {
        return name;
    }
}
