/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The game clock: how far the frame is
 * between two ticks, and its speed. The code never names this type.
 */
package net.minecraft.client;

public class Timer {
    public float c;
    public float aA = 1.0F;
}
