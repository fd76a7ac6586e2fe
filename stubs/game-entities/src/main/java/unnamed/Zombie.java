// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/**
 * The zombie: hunts players and hits them, strolls and looks around, burns in daylight when sun sensitive, and,
 * when it converts in water, converts after 300 ticks with its eyes under water. The plain zombie does not.
 */
public class Zombie extends Monster {
    private int inWaterTime;

    public Zombie(final EntityType<? extends Zombie> type, final Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0));
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 1.0, 120));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, null));
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.23);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0);
    }

    @Override
    public MobType getMobType() {
        return MobType.UNDEAD;
    }

    protected boolean isSunSensitive() {
        return true;
    }

    protected boolean convertsInWater() {
        return false;
    }

    /** The plain zombie has nothing to become. */
    protected void doUnderWaterConversion() {
    }

    /** The head it drops (no death in this stand-in drops heads). */
    protected ItemStack getSkull() {
        return new ItemStack("zombie_head", 1);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ZOMBIE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.ZOMBIE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_DEATH;
    }

    protected SoundEvent getStepSound() {
        return SoundEvents.ZOMBIE_STEP;
    }

    @Override
    protected void playStepSound() {
        this.playSound(this.getStepSound(), 0.15f, 1.0f);
    }

    @Override
    public void aiStep() {
        if (!this.level.isClientSide && this.isSunSensitive() && this.level.isDay() && !this.isInWaterOrBubble() && this.level.getBrightness(new BlockPos(this)) > 0.5f) {
            this.setSecondsOnFire(8);
        }
        super.aiStep();
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level.isClientSide && this.isAlive() && this.convertsInWater()) {
            this.inWaterTime = this.isEyeInWater() ? this.inWaterTime + 1 : 0;
            if (this.inWaterTime >= 300) {
                this.doUnderWaterConversion();
            }
        }
    }
}
