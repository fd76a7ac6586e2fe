// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.EnumSet;

/** Walks back to the centre of the mob's restriction when it is outside (never when it has none). */
public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(final PathfinderMob mob, final double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return !this.mob.isWithinRestriction();
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        final BlockPos center = this.mob.getRestrictCenter();
        this.mob.getNavigation().moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, this.speedModifier);
    }
}
