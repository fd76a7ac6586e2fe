package io.papermc.paper.registry;

import org.jetbrains.annotations.ApiStatus;

/**
 * Builder for a registry value.
 */
@ApiStatus.NonExtendable
@ApiStatus.Experimental
public interface RegistryBuilder<T> {
}
