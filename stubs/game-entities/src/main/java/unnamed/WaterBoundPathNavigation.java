// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** Navigation for swimmers: only places that hold water. */
public class WaterBoundPathNavigation extends PathNavigation {
    public WaterBoundPathNavigation(final Mob mob, final Level level) {
        super(mob, level);
    }

    @Override
    public boolean isStableDestination(final BlockPos pos) {
        return this.level.getFluidState(pos).is(FluidTags.WATER);
    }
}
