/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A screen that shows a container.
 */
package net.minecraft.client.c.b;

public class i extends net.minecraft.client.gui.GuiScreen {
}
