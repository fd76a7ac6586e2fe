/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Enchantment helpers.
 */
package net.minecraft.f;

import net.minecraft.j.bi;

public final class n {
    private n() {
    }

    /** The level of the enchantment on the stack, 0 if it has none. */
    public static int a(a_2 enchantment, bi stack) {
        return stack == null ? 0 : stack.enchantments.getOrDefault(enchantment, 0);
    }
}
