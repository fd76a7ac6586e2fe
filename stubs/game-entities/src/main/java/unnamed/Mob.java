// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/**
 * A living entity with a mind: goals and target goals, navigation, move and look controls, an attack target,
 * ambient sounds and spawn rules. Each server tick runs the target goals, the goals, navigation, the move control
 * and the look control, in that order.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    /** Experience a player gets for killing the mob. */
    protected int xpReward;
    private LivingEntity attackTarget;

    protected Mob(final EntityType<? extends Mob> type, final Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = this.createNavigation(level);
        if (!level.isClientSide) {
            this.registerGoals();
        }
    }

    protected void registerGoals() {
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();
        this.registerAttribute(Attributes.FOLLOW_RANGE);
    }

    protected PathNavigation createNavigation(final Level level) {
        return new PathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public LivingEntity getAttackTarget() {
        return this.attackTarget;
    }

    public void setAttackTarget(final LivingEntity target) {
        this.attackTarget = target;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    /** Hits the target with the mob's ATTACK_DAMAGE. */
    public boolean doHurtTarget(final Entity target) {
        return target.hurt(DamageSource.mobAttack(this), (float)this.getAttribute(Attributes.ATTACK_DAMAGE).getValue());
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    /** Whether a natural spawn may happen where the mob stands. */
    public boolean checkSpawnRules(final LevelAccessor level, final MobSpawnType reason) {
        return this.isValidSpawnPosition(level, reason, new BlockPos(this));
    }

    /** By default a mob spawns on top of a solid block. */
    protected boolean isValidSpawnPosition(final LevelAccessor level, final MobSpawnType reason, final BlockPos pos) {
        return level.getBlockState(pos.below()).isSolid();
    }

    /** By default a mob spawns only out of water, clear of blocks and other mobs. */
    public boolean checkSpawnObstruction(final LevelReader level) {
        return level.isUnobstructed(this) && level.noCollision(this, this.getBoundingBox()) && !this.isInWater();
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    /** Replaces this mob by a new one of the type at the same place, and returns it. */
    protected <T extends Mob> T convertTo(final EntityType<T> type) {
        final T mob = type.create(this.level);
        mob.moveTo(this.x, this.y, this.z, this.yRot, this.xRot);
        this.level.addFreshEntity(mob);
        this.remove();
        return mob;
    }

    /** Plays the ambient sound about once every getAmbientSoundInterval ticks. */
    @Override
    public void baseTick() {
        super.baseTick();
        if (this.isAlive() && !this.level.isClientSide && this.random.nextInt(this.getAmbientSoundInterval()) == 0) {
            this.playSound(this.getAmbientSound(), this.getSoundVolume(), 1.0f);
        }
    }

    @Override
    protected void serverAiStep() {
        if (this.level.getDifficulty() == Difficulty.PEACEFUL && this.shouldDespawnInPeaceful()) {
            this.remove();
            return;
        }
        this.targetSelector.tick();
        this.goalSelector.tick();
        this.navigation.tick();
        this.moveControl.tick();
        this.lookControl.tick();
    }

    @Override
    protected void die(final DamageSource source) {
        super.die(source);
        if (source.getEntity() instanceof Player) {
            ((Player)source.getEntity()).totalExperience += this.xpReward;
        }
    }
}
