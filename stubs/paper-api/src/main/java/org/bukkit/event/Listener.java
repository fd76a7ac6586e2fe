package org.bukkit.event;

/**
 * Stand-in for the Bukkit listener mark (host API, not served).
 */
public interface Listener {
}
