/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The connection to the server; the
 * stand-in has no server and keeps every packet sent, in order. The code never names this type.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.l.L;

public class NetworkManager {
    public final List<L> sent = new ArrayList<>();

    /** Sends a packet, then runs whenSent if given. */
    public void a(L packet, Runnable whenSent) {
        sent.add(packet);
        if (whenSent != null) {
            whenSent.run();
        }
    }
}
