// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.EnumSet;

/** Runs to the attack target and hits it (doHurtTarget) once a second while within reach. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(final PathfinderMob mob, final double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        final LivingEntity target = this.mob.getAttackTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void start() {
        this.ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        final LivingEntity target = this.mob.getAttackTarget();
        this.mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        this.mob.getNavigation().moveTo(target, this.speedModifier);
        final double reach = this.mob.getBbWidth() / 2.0 + target.getBbWidth() / 2.0 + 1.0;
        if (--this.ticksUntilNextAttack <= 0 && this.mob.distanceToSqr(target) <= reach * reach) {
            this.ticksUntilNextAttack = 20;
            this.mob.doHurtTarget(target);
        }
    }
}
