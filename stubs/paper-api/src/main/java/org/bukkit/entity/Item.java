package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a Bukkit item lying on the ground (host API, not served): its stack, until it is
 * removed from the world.
 */
public class Item {
    private final ItemStack itemStack;
    private boolean dead;

    public Item(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void remove() {
        dead = true;
    }

    public boolean isDead() {
        return dead;
    }
}
