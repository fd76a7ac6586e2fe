// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A named group (of fluids here). */
public final class Tag {
    private final String name;

    public Tag(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
