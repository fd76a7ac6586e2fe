/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). How a slot is clicked.
 */
package net.minecraft.i;

public enum b_2 {
    PICKUP, QUICK_MOVE
}
