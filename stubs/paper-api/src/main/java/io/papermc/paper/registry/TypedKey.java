package io.papermc.paper.registry;

import net.kyori.adventure.key.Keyed;

import org.jetbrains.annotations.NotNull;

/**
 * Stand-in for the Paper server's typed key (host API, not served): a key and the registry it belongs
 * to, the two members that 003_io's TypedKeyImpl implements.
 */
public interface TypedKey<T> extends Keyed {
    @NotNull RegistryKey<T> registryKey();
}
