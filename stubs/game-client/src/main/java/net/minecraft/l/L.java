/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A packet for the server.
 */
package net.minecraft.l;

public interface L {
}
