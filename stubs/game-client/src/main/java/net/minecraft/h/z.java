/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The items 004_app names, and those
 * whose ids it compares.
 */
package net.minecraft.h;

import net.minecraft.a.a.c_2;
import net.minecraft.j.D;
import net.minecraft.j.Tool;
import net.minecraft.j.aP;
import net.minecraft.j.aw;
import net.minecraft.j.bj;
import net.minecraft.j.e;

public final class z {
    public static final e B = new e(281, "bowl");
    public static final e C = new aw(282, "mushroom_stew");
    public static final e bH = new aP(373, "potion");
    public static final e cR = new e(443, "elytra");

    public static final e BREAD = new aw(297, "bread");
    public static final e WOODEN_SWORD = new bj(268, "wooden_sword");
    public static final e STONE_SWORD = new bj(272, "stone_sword");
    public static final e IRON_SWORD = new bj(267, "iron_sword");
    public static final e GOLDEN_SWORD = new bj(283, "golden_sword");
    public static final e DIAMOND_SWORD = new bj(276, "diamond_sword");
    /**
     * Plain items here, unlike the game, which gives the bow, snowball, egg, fishing rod and ender
     * pearl their own item classes.
     */
    public static final e BOW = new e(261, "bow");
    public static final e SNOWBALL = new e(332, "snowball");
    public static final e EGG = new e(344, "egg");
    public static final e FISHING_ROD = new e(346, "fishing_rod");
    public static final e ENDER_PEARL = new e(368, "ender_pearl");
    /**
     * This pickaxe is fast only on blocks of this one material, unlike the game's, which is also
     * fast on other materials and on some listed blocks.
     */
    public static final e DIAMOND_PICKAXE = new Tool(278, "diamond_pickaxe", c_2.SOLID, 8.0F);
    public static final e IRON_HELMET = new D(306, "iron_helmet", net.minecraft.i.C.HEAD, 2);
    public static final e IRON_CHESTPLATE = new D(307, "iron_chestplate", net.minecraft.i.C.CHEST, 6);
    public static final e IRON_LEGGINGS = new D(308, "iron_leggings", net.minecraft.i.C.LEGS, 5);
    public static final e IRON_BOOTS = new D(309, "iron_boots", net.minecraft.i.C.FEET, 2);
    public static final e DIAMOND_HELMET = new D(310, "diamond_helmet", net.minecraft.i.C.HEAD, 3);
    public static final e DIAMOND_CHESTPLATE = new D(311, "diamond_chestplate", net.minecraft.i.C.CHEST, 8);
    public static final e DIAMOND_LEGGINGS = new D(312, "diamond_leggings", net.minecraft.i.C.LEGS, 6);
    public static final e DIAMOND_BOOTS = new D(313, "diamond_boots", net.minecraft.i.C.FEET, 3);

    private z() {
    }

    /** Loads the items, so that lookups by id find them. */
    public static void init() {
    }
}
