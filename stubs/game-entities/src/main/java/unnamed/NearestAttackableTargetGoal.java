// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.EnumSet;
import java.util.function.Predicate;

/**
 * Picks the nearest living entity of a type within the mob's FOLLOW_RANGE that passes the selector (and, when it
 * must see it, is in sight) as the attack target; it tries on one tick in randomInterval. It keeps the target
 * while it lives and stays in range, and in sight but for at most 60 ticks. (mustReach is not modelled.)
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    private final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    private final Predicate<LivingEntity> selector;
    private LivingEntity target;
    private int unseenTicks;

    public NearestAttackableTargetGoal(final Mob mob, final Class<T> targetType, final int randomInterval, final boolean mustSee, final boolean mustReach, final Predicate<LivingEntity> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    private double followRange() {
        return this.mob.getAttribute(Attributes.FOLLOW_RANGE).getValue();
    }

    @Override
    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.getRandom().nextInt(this.randomInterval) != 0) {
            return false;
        }
        final double range = this.followRange();
        this.target = null;
        double best = range * range;
        for (final T candidate : this.mob.level.getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(range))) {
            final double distance = this.mob.distanceToSqr(candidate);
            if (candidate != this.mob && candidate.isAlive() && distance <= best && (this.selector == null || this.selector.test(candidate)) && (!this.mustSee || this.mob.hasLineOfSight(candidate))) {
                this.target = candidate;
                best = distance;
            }
        }
        return this.target != null;
    }

    @Override
    public void start() {
        this.mob.setAttackTarget(this.target);
        this.unseenTicks = 0;
    }

    @Override
    public boolean canContinueToUse() {
        final LivingEntity current = this.mob.getAttackTarget();
        if (current == null || !current.isAlive() || this.mob.distanceToSqr(current) > this.followRange() * this.followRange()) {
            return false;
        }
        if (this.mustSee) {
            if (this.mob.hasLineOfSight(current)) {
                this.unseenTicks = 0;
            }
            else if (++this.unseenTicks > 60) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void stop() {
        this.mob.setAttackTarget(null);
        this.target = null;
    }
}
