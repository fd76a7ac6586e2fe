// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.EnumSet;

/**
 * On one tick in interval (or at once after trigger), walks to the best of ten random places within 10 blocks
 * across and 7 up or down where the mob's navigation can stand, as rated by getWalkTargetValue.
 */
public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final int interval;
    private boolean forceTrigger;
    private BlockPos wanted;

    public RandomStrollGoal(final PathfinderMob mob, final double speedModifier, final int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!this.forceTrigger && this.mob.getRandom().nextInt(this.interval) != 0) {
            return false;
        }
        this.wanted = null;
        float best = Float.NEGATIVE_INFINITY;
        final BlockPos here = new BlockPos(this.mob);
        for (int i = 0; i < 10; ++i) {
            final BlockPos pos = new BlockPos(here.getX() + this.mob.getRandom().nextInt(21) - 10, here.getY() + this.mob.getRandom().nextInt(15) - 7, here.getZ() + this.mob.getRandom().nextInt(21) - 10);
            if (this.mob.getNavigation().isStableDestination(pos)) {
                final float value = this.mob.getWalkTargetValue(pos, this.mob.level);
                if (value > best) {
                    best = value;
                    this.wanted = pos;
                }
            }
        }
        if (this.wanted == null) {
            return false;
        }
        this.forceTrigger = false;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        this.mob.getNavigation().moveTo(this.wanted.getX() + 0.5, this.wanted.getY(), this.wanted.getZ() + 0.5, this.speedModifier);
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
    }

    /** Makes the goal start on its next check. */
    public void trigger() {
        this.forceTrigger = true;
    }
}
