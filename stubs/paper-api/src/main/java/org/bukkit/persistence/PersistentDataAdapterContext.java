package org.bukkit.persistence;

/**
 * Stand-in for the Bukkit persistent data adapter context (host API, not served): 003_io's
 * PersistentDataContainerView names it and calls none of its members.
 */
public interface PersistentDataAdapterContext {
}
