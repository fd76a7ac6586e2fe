// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The values an entity shares with clients. A key must be defined (in defineSynchedData) before it is read or
 * set; a set that changes the value tells the entity through onSyncedDataUpdated.
 */
public class SynchedEntityData {
    private static int nextId;
    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    public SynchedEntityData(final Entity entity) {
        this.entity = entity;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(final Class<? extends Entity> owner, final EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    public <T> void define(final EntityDataAccessor<T> key, final T value) {
        if (this.values.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate " + key + " in " + this.entity);
        }
        this.values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final EntityDataAccessor<T> key) {
        if (!this.values.containsKey(key)) {
            throw new IllegalArgumentException("Undefined " + key + " in " + this.entity);
        }
        return (T)this.values.get(key);
    }

    public <T> void set(final EntityDataAccessor<T> key, final T value) {
        if (!Objects.equals(this.get(key), value)) {
            this.values.put(key, value);
            this.entity.onSyncedDataUpdated(key);
        }
    }
}
