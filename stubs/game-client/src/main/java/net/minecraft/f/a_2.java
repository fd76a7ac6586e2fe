/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An enchantment, by id.
 */
package net.minecraft.f;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final Map<Integer, a_2> BY_ID = new HashMap<>();

    static {
        new a_2(16, "sharpness");
        new a_2(17, "smite");
        new a_2(18, "bane_of_arthropods");
    }

    private final String name;

    private a_2(int id, String name) {
        this.name = name;
        BY_ID.put(id, this);
    }

    /** The enchantment with this id, or null. */
    public static a_2 a(int id) {
        return BY_ID.get(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
