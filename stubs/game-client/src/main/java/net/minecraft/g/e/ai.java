/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A mob of a kind (undead) that some
 * enchantments hurt more.
 */
package net.minecraft.g.e;

public class ai extends net.minecraft.g.p {
    public ai(net.minecraft.client.WorldClient world, String name) {
        super(world, name);
    }
}
