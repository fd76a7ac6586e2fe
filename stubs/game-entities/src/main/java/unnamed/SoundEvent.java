// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

public class SoundEvent {
    private final String name;

    public SoundEvent(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
