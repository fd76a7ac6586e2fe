package org.bukkit.persistence;

/**
 * Stand-in for the Bukkit persistent data types (host API, not served): here only strings.
 *
 * @param <P> the type stored
 * @param <C> the type that callers read and write
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
