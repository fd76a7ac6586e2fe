package io.papermc.paper.persistence;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.ApiStatus;

/**
 * Implemented by objects that expose their persistent data only through a read-only view.
 */
@ApiStatus.NonExtendable
public interface PersistentDataViewHolder {

    /**
     * Gets the persistent data container view for this object.
     *
     * @return The data container view used to store persistent data.
     */
    @NonNull PersistentDataContainerView getPersistentDataContainer();
}
