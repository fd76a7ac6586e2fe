package org.bukkit.event;

/**
 * Stand-in for a Bukkit event (host API, not served): what the server fires to the listeners'
 * {@link EventHandler} methods.
 */
public abstract class Event {
}
