/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A hand.
 */
package net.minecraft.t;

public enum H {
    MAIN_HAND
}
