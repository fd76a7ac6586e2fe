/*
 * Defines a zombie variant that does not burn in daylight, spawns naturally only under open sky,
 * and inflicts hunger with unarmed hits. In water it converts into a plain zombie, and it drops no
 * skull.
 */
package unnamed;

public class PoisonMob extends Zombie {

    public PoisonMob(final EntityType<? extends PoisonMob> type, final Level world) {
        super(type, world);
    }

    @Override
    public boolean checkSpawnRules(final LevelAccessor level, final MobSpawnType reason) {
        // Spawner spawns skip the sky check; every other spawn reason needs the sky visible above
        // the mob's block.
        return super.checkSpawnRules(level, reason) && (reason == MobSpawnType.SPAWNER || level.canSeeSky(new BlockPos(this)));
    }

    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.POISON_MOB_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.POISON_MOB_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.POISON_MOB_DEATH;
    }

    @Override
    protected SoundEvent getStepSound() {
        return SoundEvents.POISON_MOB_STEP;
    }

    @Override
    public boolean doHurtTarget(final Entity target) {
        final boolean hit = super.doHurtTarget(target);
        // an unarmed hit applies an effect that scales with the local difficulty
        if (hit && this.getMainHandItem().isEmpty() && target instanceof LivingEntity) {
            final float difficulty = this.level.getCurrentDifficultyAt(new BlockPos(this)).getEffectiveDifficulty();
            ((LivingEntity)target).addEffect(new MobEffectInstance(MobEffects.HUNGER, 140 * (int)difficulty));
        }
        return hit;
    }

    @Override
    protected boolean convertsInWater() {
        return true;
    }

    @Override
    protected void doUnderWaterConversion() {
        this.convertTo(EntityType.ZOMBIE);
        // The level event is played at the mob's block after the conversion.
        this.level.levelEvent(null, 1041, new BlockPos(this), 0);
    }

    @Override
    protected ItemStack getSkull() {
        return ItemStack.EMPTY;
    }
}
