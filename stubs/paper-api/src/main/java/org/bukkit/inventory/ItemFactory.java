package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stand-in for the Bukkit item factory (host API, not served): new meta for a material; air holds
 * none.
 */
public class ItemFactory {
    public ItemMeta getItemMeta(Material material) {
        return material.isAir() ? null : new ItemMeta();
    }
}
