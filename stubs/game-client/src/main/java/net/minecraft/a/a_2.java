/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A block kind, and the registry of
 * them by id and by name.
 */
package net.minecraft.a;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.a.a.c_2;

public class a_2 {
    private static final Map<Integer, a_2> BY_ID = new HashMap<>();
    private static final Map<String, a_2> BY_NAME = new HashMap<>();

    static {
        new net.minecraft.a.c_2(0, "air");
        for (Object[] b : new Object[][] {{1, "stone"}, {2, "grass"}, {3, "dirt"}, {4, "cobblestone"},
                {14, "gold_ore"}, {15, "iron_ore"}, {16, "coal_ore"}, {21, "lapis_ore"}, {54, "chest"},
                {56, "diamond_ore"}, {73, "redstone_ore"}, {74, "lit_redstone_ore"}, {129, "emerald_ore"},
                {130, "ender_chest"}, {146, "trapped_chest"}, {153, "quartz_ore"}}) {
            new a_2((Integer) b[0], (String) b[1], c_2.SOLID);
        }
        new aZ(8, "flowing_water", c_2.h);
        new aZ(9, "water", c_2.h);
        new aZ(10, "flowing_lava", c_2.LAVA);
        new aZ(11, "lava", c_2.LAVA);
    }

    private final int id;
    private final String name;
    private final c_2 material;

    protected a_2(int id, String name, c_2 material) {
        this.id = id;
        this.name = name;
        this.material = material;
        BY_ID.put(id, this);
        BY_NAME.put(name, this);
    }

    /** What the block is made of. */
    public c_2 a() {
        return material;
    }

    public String getName() {
        return name;
    }

    /** The block with this name, or null. */
    public static a_2 a(String name) {
        return BY_NAME.get(name.toLowerCase());
    }

    /** The block with this id, or null. */
    public static a_2 a(int id) {
        return BY_ID.get(id);
    }

    /** The id of a block. */
    public static int a(a_2 block) {
        return block.id;
    }

    @Override
    public String toString() {
        return name;
    }
}
