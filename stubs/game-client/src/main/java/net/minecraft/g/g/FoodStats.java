/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The player's food level (0 to 20).
 * The code never names this type.
 */
package net.minecraft.g.g;

public class FoodStats {
    public int level = 20;

    public int a() {
        return level;
    }
}
