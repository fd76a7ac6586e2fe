/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The ore blocks 004_app names.
 */
package net.minecraft.h;

import net.minecraft.a.a_2;

public final class b_2 {
    public static final a_2 o = a_2.a("gold_ore");
    public static final a_2 p = a_2.a("iron_ore");
    public static final a_2 q = a_2.a("coal_ore");
    public static final a_2 x = a_2.a("lapis_ore");
    public static final a_2 ag = a_2.a("diamond_ore");
    public static final a_2 aC = a_2.a("redstone_ore");
    public static final a_2 bP = a_2.a("emerald_ore");

    private b_2() {
    }
}
