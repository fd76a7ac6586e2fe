package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit server API's static entry point (host API, not served): it hands on to the
 * running stand-in {@link Server}.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /** Called by the server when it starts; a new server replaces the old one. */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static ItemFactory getItemFactory() {
        return server.getItemFactory();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static int broadcastMessage(String message) {
        return server.broadcastMessage(message);
    }
}
