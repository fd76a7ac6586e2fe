// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** The fluid in a block: none or water. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    public static final FluidState WATER = new FluidState(FluidTags.WATER);
    private final Tag tag;

    private FluidState(final Tag tag) {
        this.tag = tag;
    }

    public boolean is(final Tag tag) {
        return this.tag != null && this.tag == tag;
    }
}
