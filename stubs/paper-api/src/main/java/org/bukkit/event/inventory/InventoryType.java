package org.bukkit.event.inventory;

/** Stand-in for the Bukkit inventory kinds (host API, not served): only the kinds of slot. */
public class InventoryType {
    /** A slot that holds items, or the result slot that a crafting grid fills. */
    public enum SlotType {
        CONTAINER, RESULT
    }
}
