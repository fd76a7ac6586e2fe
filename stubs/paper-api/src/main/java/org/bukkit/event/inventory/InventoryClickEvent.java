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
    private final ClickType click;
    private final InventoryType.SlotType slotType;
    private boolean cancelled;

    /** A left click on a slot that holds items. */
    public InventoryClickEvent(Player whoClicked, int slot) {
        this(whoClicked, slot, ClickType.LEFT, InventoryType.SlotType.CONTAINER);
    }

    public InventoryClickEvent(Player whoClicked, int slot, ClickType click, InventoryType.SlotType slotType) {
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.click = click;
        this.slotType = slotType;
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

    public ClickType getClick() {
        return click;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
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
