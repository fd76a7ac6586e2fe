// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A mob that walks to places it rates with getWalkTargetValue; it may be restricted to an area. */
public abstract class PathfinderMob extends Mob {
    private BlockPos restrictCenter;
    private int restrictRadius = -1;

    protected PathfinderMob(final EntityType<? extends PathfinderMob> type, final Level level) {
        super(type, level);
    }

    /** How much the mob likes a position; it only spawns where this is not negative. */
    public float getWalkTargetValue(final BlockPos pos, final LevelReader level) {
        return 0.0f;
    }

    @Override
    public boolean checkSpawnRules(final LevelAccessor level, final MobSpawnType reason) {
        return super.checkSpawnRules(level, reason) && this.getWalkTargetValue(new BlockPos(this), level) >= 0.0f;
    }

    public void restrictTo(final BlockPos center, final int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() {
        return this.restrictCenter;
    }

    public boolean isWithinRestriction() {
        return this.restrictRadius < 0 || this.distanceToSqr(this.restrictCenter.getX() + 0.5, this.restrictCenter.getY(), this.restrictCenter.getZ() + 0.5) < (double)this.restrictRadius * this.restrictRadius;
    }
}
