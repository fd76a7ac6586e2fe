/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Another player, as the client sees
 * them.
 */
package net.minecraft.client.b;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.WorldClient;

public class b_2 extends net.minecraft.g.g.a_2 {
    public b_2(WorldClient world, GameProfile profile) {
        super(world, profile);
    }

    /** Takes over another player's health, inventory and, if all is true, their food level too. */
    public void a(net.minecraft.g.g.a_2 other, boolean all) {
        health = other.health;
        System.arraycopy(other.aD.a, 0, aD.a, 0, aD.a.length);
        System.arraycopy(other.aD.b, 0, aD.b, 0, aD.b.length);
        if (all) {
            bW().level = other.bW().level;
        }
    }
}
