/*
 * An immutable pair of a key and the registry it belongs to; the accessors return the record
 * components to satisfy TypedKey.
 */
package io.papermc.paper.registry;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;

record TypedKeyImpl<T> (@NotNull Key key, @NotNull RegistryKey<T> registryKey) implements TypedKey<T> {

    @Override
    public @NotNull Key key() {
        return this.key;
    }

    @Override
    public @NotNull RegistryKey<T> registryKey() {
        return this.registryKey;
    }

}
