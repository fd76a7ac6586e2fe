/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A mob of a kind (arthropod) that some
 * enchantments hurt more.
 */
package net.minecraft.g.e;

public class ad extends net.minecraft.g.p {
    public ad(net.minecraft.client.WorldClient world, String name) {
        super(world, name);
    }
}
