/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A player's inventory screen.
 */
package net.minecraft.client.c.b;

public class t extends i {
    public final net.minecraft.g.g.a_2 player;

    public t(net.minecraft.g.g.a_2 player) {
        this.player = player;
    }
}
