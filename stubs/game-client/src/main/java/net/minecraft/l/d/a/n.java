/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An entity action.
 */
package net.minecraft.l.d.a;

public enum n {
    START_FALL_FLYING
}
