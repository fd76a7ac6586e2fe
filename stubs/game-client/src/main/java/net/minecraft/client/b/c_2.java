/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The local player: their connection,
 * chat, respawn and jump.
 */
package net.minecraft.client.b;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.WorldClient;
import net.minecraft.client.f.h;

public class c_2 extends net.minecraft.g.g.a_2 {
    public final h d = new h();

    public c_2(WorldClient world, GameProfile profile) {
        super(world, profile);
    }

    /** Sends a chat line (a command if it starts with "/") to the server. */
    public void b(String message) {
        d.a(new net.minecraft.l.d.a.ChatPacket(message));
    }

    /** Asks to respawn: alive again with full health. */
    public void eJ_() {
        M_2 = false;
        health = 20.0F;
    }

    /** Jumps. */
    public void cK() {
        z_2 = 0.42;
        G_2 = false;
    }
}
