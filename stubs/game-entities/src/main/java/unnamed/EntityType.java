// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A kind of entity: its name, its size and how to create one. The game registers one per mob. */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 0.6f, 1.8f);
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new, 0.6f, 1.95f);
    public static final EntityType<LargeFireball> FIREBALL = new EntityType<>("fireball", null, 1.0f, 1.0f);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final String name;
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;

    public EntityType(final String name, final EntityFactory<T> factory, final float width, final float height) {
        this.name = name;
        this.factory = factory;
        this.dimensions = new EntityDimensions(width, height);
    }

    /** A new entity of this type in the level, not yet added to it; null for types made otherwise. */
    public T create(final Level level) {
        return this.factory == null ? null : this.factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
