package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for a Bukkit player inventory (host API, not served): 36 slots holding live stacks; the
 * main hand is slot 0.
 */
public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];

    /** The slots in order, null where empty; the stacks are the inventory's own. */
    public ItemStack[] getContents() {
        return contents.clone();
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        contents[slot] = stack;
    }

    /** The stack in hand, or air. */
    public ItemStack getItemInMainHand() {
        return contents[0] != null ? contents[0] : new ItemStack(Material.AIR, 0);
    }

    /**
     * Adds the stack, first onto similar stacks up to their maximum, then into empty slots; returns
     * the amount that did not fit.
     */
    public int addItem(ItemStack stack) {
        int left = stack.getAmount();
        int max = stack.getType().getMaxStackSize();
        for (ItemStack held : contents) {
            if (left > 0 && held != null && held.isSimilar(stack) && held.getAmount() < max) {
                int moved = Math.min(left, max - held.getAmount());
                held.setAmount(held.getAmount() + moved);
                left -= moved;
            }
        }
        for (int slot = 0; slot < contents.length && left > 0 && max > 0; slot++) {
            if (contents[slot] == null) {
                contents[slot] = stack.clone();
                contents[slot].setAmount(Math.min(left, max));
                left -= contents[slot].getAmount();
            }
        }
        return left;
    }

    /** Empties every slot whose stack equals the given one, amount included. */
    public void remove(ItemStack stack) {
        for (int slot = 0; slot < contents.length; slot++) {
            if (stack.equals(contents[slot])) {
                contents[slot] = null;
            }
        }
    }
}
