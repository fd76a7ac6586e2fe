package io.papermc.paper.registry;

/**
 * Stand-in for the Paper server's registry key (host API, not served): 003_io's TypedKeyImpl pairs
 * one with a key and calls none of its members.
 */
public interface RegistryKey<T> {
}
