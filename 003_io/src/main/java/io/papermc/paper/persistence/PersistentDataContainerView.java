package io.papermc.paper.persistence;

import java.io.IOException;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.ApiStatus;

/**
 * Immutable view to an extended PersistentDataContainer interface<br>
 * Includes methods involving the application of plugin specific data storage.
 * <p>
 * Custom types can be used as generic type, which can be converted to
 * primitives.<br>
 * A list of the readily available types can be found as constant in the
 * {@link PersistentDataType} class.
 */
@ApiStatus.NonExtendable
public interface PersistentDataContainerView {

    /**
     * Checks if this container contains the supplied key.<br>
     * Does a deeper check than {@link #has(NamespacedKey)} and requires the value
     * type to match as well.
     *
     * @param key The non-null key to check the container for
     * @param type The non-null type to check for
     * @param <P> The primitive type of the requested key
     * @param <C> The complex type of the requested key
     * @return Whether a value with the given key and type exists in the container
     *
     * @see #has(NamespacedKey)
     */
    <P, C> boolean has(final @NonNull NamespacedKey key, final @NonNull PersistentDataType<P, C> type);

    /**
     * Checks if this container contains the supplied key.
     *
     * @param key The non-null key to check for
     * @return Whether a value with a given key exists in the container or not
     *
     * @see #has(NamespacedKey, PersistentDataType)
     */
    boolean has(final @NonNull NamespacedKey key);

    /**
     * Returns the typed value or null if the key is not preset on the container.
     *
     * @param key The non-null key to grab the value for
     * @param type The non-null type to parse the value as
     * @param <P> The primitive type of the requested key
     * @param <C> The complex type of the requested key
     * @return An instance of the complex type if present, null otherwise
     */
    <P, C> @Nullable C get(final @NonNull NamespacedKey key, final @NonNull PersistentDataType<P, C> type);

    /**
     * Returns the typed value or the default value if the key is not preset on the container.
     *
     * @param key The non-null key to grab the value for
     * @param type The non-null type to parse the value as
     * @param defaultValue The value to return when the key is not found in the container
     * @param <P> The primitive type of the requested key
     * @param <C> The complex type of the requested key
     * @return An instance of the complex type if present, defaultValue otherwise
     */
    <P, C> @NonNull C getOrDefault(final @NonNull NamespacedKey key, final @NonNull PersistentDataType<P, C> type, final @NonNull C defaultValue);

    /**
     * Retrieves a set of the keys from this container.
     *
     * @return A set of the keys stored in this container
     */
    @NonNull Set<NamespacedKey> getKeys();

    /**
     * Check if the container is empty.
     */
    boolean isEmpty();

    /**
     * Copies all entries from this container into the given container.
     *
     * @param other The non-null {@link PersistentDataContainer} to copy values into.
     * @param replaceExisting If true, existing keys will be replaced; if false, existing keys will be kept.
     */
    void copyTo(@NonNull PersistentDataContainer other, boolean replaceExisting);

    /**
     * Get the adapter context of this container.
     *
     * @return the adapter context for this view
     */
    @NonNull PersistentDataAdapterContext getAdapterContext();

    /**
     * Serializes this container to bytes.
     *
     * @return the serialized container
     * @throws IOException If the serialization fails
     */
    byte @NonNull [] serializeToBytes() throws IOException;
}
