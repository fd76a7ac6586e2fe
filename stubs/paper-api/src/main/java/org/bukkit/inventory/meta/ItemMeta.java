package org.bukkit.inventory.meta;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Stand-in for Bukkit item meta (host API, not served): here only the persistent data that plug-ins
 * store on a stack.
 */
public class ItemMeta implements Cloneable {
    private PersistentDataContainer persistentData = new PersistentDataContainer();

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.persistentData = persistentData.clone();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && persistentData.equals(meta.persistentData);
    }

    @Override
    public int hashCode() {
        return persistentData.hashCode();
    }

    @Override
    public String toString() {
        return "meta" + persistentData;
    }
}
