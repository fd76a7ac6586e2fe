/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A block face.
 */
package net.minecraft.t;

public enum D {
    DOWN
}
