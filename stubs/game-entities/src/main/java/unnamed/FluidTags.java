// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** Fluid groups. */
public final class FluidTags {
    public static final Tag WATER = new Tag("water");

    private FluidTags() {
    }
}
