// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/**
 * Leads a mob to a place in a straight line: each tick it hands the place to the move control, until the mob is
 * there (within half its width plus half a block) or 200 ticks have passed. It only goes to places the mob can
 * stand at: for walkers, air on top of a solid block.
 */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private BlockPos target;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speedModifier;
    private int ticks;

    public PathNavigation(final Mob mob, final Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean isStableDestination(final BlockPos pos) {
        return this.level.getBlockState(pos) == BlockState.AIR && this.level.getBlockState(pos.below()).isSolid();
    }

    public boolean moveTo(final double x, final double y, final double z, final double speedModifier) {
        final BlockPos pos = new BlockPos(x, y, z);
        if (!this.isStableDestination(pos)) {
            return false;
        }
        if (!pos.equals(this.target)) {
            this.ticks = 0;
        }
        this.target = pos;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(final Entity entity, final double speedModifier) {
        return this.moveTo(entity.x, entity.y, entity.z, speedModifier);
    }

    public boolean isDone() {
        return this.target == null;
    }

    public void stop() {
        this.target = null;
    }

    public void tick() {
        if (this.isDone()) {
            return;
        }
        final double reach = this.mob.getBbWidth() / 2.0 + 0.5;
        if (this.mob.distanceToSqr(this.targetX, this.targetY, this.targetZ) < reach * reach || ++this.ticks > 200) {
            this.stop();
            return;
        }
        this.mob.getMoveControl().setWantedPosition(this.targetX, this.targetY, this.targetZ, this.speedModifier);
    }
}
