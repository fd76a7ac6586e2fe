/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A key binding: whether it is held. The
 * code never names this type.
 */
package net.minecraft.client;

public class KeyBinding {
    public boolean a;
}
