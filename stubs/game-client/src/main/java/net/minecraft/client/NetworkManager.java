/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The connection to the server; the
 * stand-in has no server and keeps every packet sent, in order, but those the modification holds back. The code
 * never names this type.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.l.L;

public class NetworkManager {
    public final List<L> sent = new ArrayList<>();
    /** Where the modified game calls the modification before a packet goes out: true holds it back. */
    public static Predicate<L> hook;

    /** Sends a packet, then runs whenSent if given. */
    public void a(L packet, Runnable whenSent) {
        if (hook != null && hook.test(packet)) {
            return;
        }
        sent.add(packet);
        if (whenSent != null) {
            whenSent.run();
        }
    }
}
