package org.bukkit.command;

/**
 * Stand-in for whoever runs a Bukkit command, a player or the console (host API, not served).
 */
public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
