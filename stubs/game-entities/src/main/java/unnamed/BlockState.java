// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** The three blocks a level is built of: air, solid ground and water. */
public enum BlockState {
    AIR,
    STONE,
    WATER;

    public boolean isSolid() {
        return this == STONE;
    }

    public FluidState getFluidState() {
        return this == WATER ? FluidState.WATER : FluidState.EMPTY;
    }
}
