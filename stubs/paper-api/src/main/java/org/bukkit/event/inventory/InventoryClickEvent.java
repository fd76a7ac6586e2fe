package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit inventory-click event (host API, not served): a player clicks a slot of
 * their inventory with a stack (or nothing) on the cursor; cancelled, the server moves nothing.
 */
public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, int slot) {
        this.whoClicked = whoClicked;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public int getSlot() {
        return slot;
    }

    /** The stack in the clicked slot; null for an empty slot or a slot outside the inventory. */
    public ItemStack getCurrentItem() {
        return slot < 0 ? null : whoClicked.getInventory().getItem(slot);
    }

    public ItemStack getCursor() {
        return whoClicked.getItemOnCursor();
    }

    public void setCursor(ItemStack stack) {
        whoClicked.setItemOnCursor(stack);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
