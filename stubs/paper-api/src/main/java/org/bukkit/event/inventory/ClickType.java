package org.bukkit.event.inventory;

/** Stand-in for the Bukkit click kinds (host API, not served): the mouse button of a click. */
public enum ClickType {
    LEFT, RIGHT
}
