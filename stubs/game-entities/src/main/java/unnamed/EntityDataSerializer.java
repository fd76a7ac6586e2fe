// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** The kind of value a synced data key holds. */
public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
