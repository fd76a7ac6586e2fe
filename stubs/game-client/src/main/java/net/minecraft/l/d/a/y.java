/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A block-breaking step.
 */
package net.minecraft.l.d.a;

public enum y {
    START_DESTROY_BLOCK, STOP_DESTROY_BLOCK
}
