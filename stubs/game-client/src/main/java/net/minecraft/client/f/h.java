/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The play connection of the local
 * player.
 */
package net.minecraft.client.f;

import net.minecraft.client.NetworkManager;
import net.minecraft.l.L;

public class h {
    private final NetworkManager manager = new NetworkManager();

    /** Sends a packet. */
    public void a(L packet) {
        manager.a(packet, null);
    }

    public NetworkManager b() {
        return manager;
    }
}
