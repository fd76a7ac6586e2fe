/*
 * Defines a flying hostile mob that wanders to random nearby points, faces either its motion or
 * its target, and shoots large fireballs at players within 4 blocks of its height. Three goals
 * share the mob: RandomFlyGoal sets a wanted position, FlyingMoveController pushes the mob toward
 * that position while the path is clear, and FireballAttackGoal counts ticks while the target is
 * close and visible, firing on the twentieth. The attack goal is the only writer of the synced
 * charging flag, so clients can see the charge-up window. Explosion power is stored in save data
 * and copied into each fireball.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Random;

public class ExplosiveFlyingMob extends FlyingMob implements Enemy {
    /**
     * Synced boolean that is true while the attack counter is between 11 and 19. The accessor is
     * created in the static block and registered in defineSynchedData before any set.
     */
    private static final EntityDataAccessor<Boolean> charging;
    /**
     * Copied into each fireball. It starts at 1 and changes only when a save that has the key is
     * loaded.
     */
    private int explosionPower;

    public ExplosiveFlyingMob(final EntityType<? extends ExplosiveFlyingMob> type, final Level world) {
        super(type, world);
        this.explosionPower = 1;
        this.xpReward = 5;
        // Replaces the default move control so that RandomFlyGoal's wanted positions are reached
        // by flying rather than walking.
        this.moveControl = new FlyingMoveController(this);
    }

    /**
     * Lower numbers take priority. The fly goal claims MOVE and the look goal claims LOOK, while
     * the attack goal sets no flags and so runs alongside both.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(5, new RandomFlyGoal(this));
        this.goalSelector.addGoal(7, new LookAroundGoal(this));
        this.goalSelector.addGoal(7, new FireballAttackGoal(this));
        // only targets players roughly at the same height
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, target -> Math.abs(target.y - this.y) <= 4.0));
    }

    public void setCharging(final boolean on) {
        this.entityData.set(charging, on);
    }

    public int getExplosionPower() {
        return this.explosionPower;
    }

    @Override
    public void tick() {
        super.tick();
        // Removal happens only on the server. The peaceful check runs every tick, so switching to
        // peaceful also removes mobs that already exist.
        if (!this.level.isClientSide && this.level.getDifficulty() == Difficulty.PEACEFUL) {
            this.remove();
        }
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        if (this.isInvulnerableTo(source)) {
            return false;
        }
        // a fireball sent back by a player is always lethal
        if (source.getDirectEntity() instanceof LargeFireball && source.getEntity() instanceof Player) {
            // The damage passed to super is replaced, and true is returned whatever super reports.
            super.hurt(source, 1000.0f);
            return true;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void defineSynchedData() {
        // setCharging writes to this entry, so it must be defined here before the first tick.
        super.defineSynchedData();
        this.entityData.define(ExplosiveFlyingMob.charging, false);
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10.0);
        this.getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(100.0);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.EXPLOSIVE_FLYING_MOB_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.EXPLOSIVE_FLYING_MOB_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.EXPLOSIVE_FLYING_MOB_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 10.0f;
    }

    @Override
    public boolean checkSpawnRules(final LevelAccessor level, final MobSpawnType reason) {
        // The 1-in-20 roll runs first and short-circuits, so the parent rules and the difficulty
        // are checked for only about 5% of attempts.
        return this.random.nextInt(20) == 0 && super.checkSpawnRules(level, reason) && level.getDifficulty() != Difficulty.PEACEFUL;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Spawns alone rather than in groups.
        return 1;
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ExplosionPower", this.explosionPower);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // When the key is absent, the power keeps the constructor's value of 1.
        if (tag.contains("ExplosionPower", 99)) {
            this.explosionPower = tag.getInt("ExplosionPower");
        }
    }

    @Override
    protected float getStandingEyeHeight(final Pose pose, final EntityDimensions size) {
        return 2.6f;
    }

    static {
        charging = SynchedEntityData.defineId(ExplosiveFlyingMob.class, EntityDataSerializers.BOOLEAN);
    }

    /**
     * Charge-and-fire cycle driven by attackTime. The counter rises while the target is within 64
     * blocks and visible, and decays toward zero otherwise. Example: starting from 0, tick 10
     * plays a level event, and tick 20 spawns the fireball and resets the counter to -40, so the
     * next shot needs 60 more ticks in range.
     */
    static class FireballAttackGoal extends Goal
    {
        private final ExplosiveFlyingMob mob;
        public int attackTime;

        public FireballAttackGoal(final ExplosiveFlyingMob mob) {
            super();
            this.mob = mob;
        }

        @Override
        public boolean canUse() {
            // Only a target is required; range and sight are checked in tick, so the goal stays
            // active even while the target is far away.
            return this.mob.getAttackTarget() != null;
        }

        @Override
        public void start() {
            // Each new activation restarts the charge from zero.
            this.attackTime = 0;
        }

        @Override
        public void stop() {
            // Clears the synced flag so clients do not show a charge after the goal ends.
            this.mob.setCharging(false);
        }

        @Override
        public void tick() {
            final LivingEntity target = this.mob.getAttackTarget();
            final double range = 64.0;
            // 4096 is 64 squared, matching range, so the comparison avoids a square root.
            if (target.distanceToSqr(this.mob) < 4096.0 && this.mob.hasLineOfSight(target)) {
                final Level world = this.mob.level;
                ++this.attackTime;
                if (this.attackTime == 10) {
                    world.levelEvent(null, 1015, new BlockPos(this.mob), 0);
                }
                if (this.attackTime == 20) {
                    final double offset = 4.0;
                    final Vec3 look = this.mob.getViewVector(1.0f);
                    final double dx = target.x - (this.mob.x + look.x * 4.0);
                    // Vertical aim runs from the fireball's spawn height (mid-body plus 0.5) to
                    // the middle of the target's bounding box.
                    final double dy = target.getBoundingBox().minY + target.getBbHeight() / 2.0f - (0.5 + this.mob.y + this.mob.getBbHeight() / 2.0f);
                    final double dz = target.z - (this.mob.z + look.z * 4.0);
                    world.levelEvent(null, 1016, new BlockPos(this.mob), 0);
                    // dx, dy and dz give the fireball its direction from the spawn point, which
                    // sits 4 blocks ahead along the horizontal look vector.
                    final LargeFireball fireball = new LargeFireball(world, this.mob, dx, dy, dz);
                    fireball.explosionPower = this.mob.getExplosionPower();
                    // Places the fireball at the same point its direction was measured from.
                    fireball.x = this.mob.x + look.x * 4.0;
                    fireball.y = this.mob.y + this.mob.getBbHeight() / 2.0f + 0.5;
                    fireball.z = this.mob.z + look.z * 4.0;
                    world.addFreshEntity(fireball);
                    // The negative value acts as a cooldown: 60 ticks in range must pass before
                    // attackTime reaches 20 again.
                    this.attackTime = -40;
                }
            }
            else if (this.attackTime > 0) {
                // Only positive counts decay, so a cooldown in progress is held, not advanced,
                // while the target is out of range or out of sight.
                --this.attackTime;
            }
            // The flag is true only for counts 11 to 19. On the firing tick the count is already
            // -40, so the flag drops that same tick.
            this.mob.setCharging(this.attackTime > 10);
        }
    }

    /**
     * This goal can always run and holds the LOOK flag, so it sets the yaw every tick, either
     * toward the direction of travel or toward the target.
     */
    static class LookAroundGoal extends Goal
    {
        private final ExplosiveFlyingMob mob;

        public LookAroundGoal(final ExplosiveFlyingMob mob) {
            super();
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return true;
        }

        @Override
        public void tick() {
            if (this.mob.getAttackTarget() == null) {
                // face the direction of travel
                final Vec3 motion = this.mob.getDeltaMovement();
                final FlyingMob mob = this.mob;
                // -atan2(x, z) times 57.295776, the number of degrees per radian, turns the
                // horizontal motion into a yaw in degrees.
                float s = (float)(-Mth.atan2(motion.x, motion.z)) * 57.295776f;
                mob.yRot = s;
                this.mob.yBodyRot = s;
            }
            else {
                final LivingEntity target = this.mob.getAttackTarget();
                final double range = 64.0;
                // Beyond 64 blocks the yaw is left unchanged.
                if (target.distanceToSqr(this.mob) < 4096.0) {
                    final double dx = target.x - this.mob.x;
                    final double dz = target.z - this.mob.z;
                    final FlyingMob mob2 = this.mob;
                    float s2 = (float)(-Mth.atan2(dx, dz)) * 57.295776f;
                    mob2.yRot = s2;
                    this.mob.yBodyRot = s2;
                }
            }
        }
    }

    /**
     * Picks a new random destination whenever the mob has none, has arrived, or is far from it.
     * Because canContinueToUse returns false, each activation does only its start step.
     */
    static class RandomFlyGoal extends Goal
    {
        private final ExplosiveFlyingMob mob;

        public RandomFlyGoal(final ExplosiveFlyingMob mob) {
            super();
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            final MoveControl moveControl = this.mob.getMoveControl();
            if (!moveControl.hasWanted()) {
                return true;
            }
            final double dx = moveControl.getWantedX() - this.mob.x;
            final double dy = moveControl.getWantedY() - this.mob.y;
            final double dz = moveControl.getWantedZ() - this.mob.z;
            final double distSq = dx * dx + dy * dy + dz * dz;
            // Under 1 block counts as arrived and over 60 blocks (3600 is 60 squared) counts as
            // too far; both cases pick a new point.
            return distSq < 1.0 || distSq > 3600.0;
        }

        @Override
        public boolean canContinueToUse() {
            return false;
        }

        @Override
        public void start() {
            final Random random = this.mob.getRandom();
            // Each axis is offset by a uniform value in [-16, 16) around the current position; for
            // example, nextFloat 0.75 gives +8.
            final double x = this.mob.x + (random.nextFloat() * 2.0f - 1.0f) * 16.0f;
            final double y = this.mob.y + (random.nextFloat() * 2.0f - 1.0f) * 16.0f;
            final double z = this.mob.z + (random.nextFloat() * 2.0f - 1.0f) * 16.0f;
            this.mob.getMoveControl().setWantedPosition(x, y, z, 1.0);
        }
    }

    /**
     * Flies straight toward the wanted position by adding small velocity impulses, checked every 2
     * to 6 ticks. A blocked path switches the operation to WAIT, which stops the pushes.
     */
    static class FlyingMoveController extends MoveControl
    {
        private final ExplosiveFlyingMob mob;
        private int chargeCooldown;

        public FlyingMoveController(final ExplosiveFlyingMob mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public void tick() {
            if (this.operation != MoveControl.Operation.MOVE_TO) {
                return;
            }
            // Uses a post-decrement: from 0 the test passes, the field becomes -1, and adding
            // nextInt(5)+2 leaves 1 to 5, so the next push comes 2 to 6 ticks later.
            if (this.chargeCooldown-- <= 0) {
                this.chargeCooldown += this.mob.getRandom().nextInt(5) + 2;
                Vec3 direction = new Vec3(this.wantedX - this.mob.x, this.wantedY - this.mob.y, this.wantedZ - this.mob.z);
                double distance = direction.length();
                direction = direction.normalize();
                if (this.hasClearPath(direction, Mth.ceil(distance))) {
                    // Adds 0.1 of the unit direction to the current velocity rather than replacing
                    // it.
                    this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(direction.scale(0.1)));
                }
                else {
                    this.operation = MoveControl.Operation.WAIT;
                }
            }
        }

        // moves the bounding box step by step along the direction and checks each step for collisions
        private boolean hasClearPath(final Vec3 direction, final int steps) {
            // Steps run from 1 to steps-1 using the unit direction, so a distance of 1 block or
            // less tests no boxes and returns true.
            AABB box = this.mob.getBoundingBox();
            for (int step = 1; step < steps; ++step) {
                box = box.move(direction);
                if (!this.mob.level.noCollision(this.mob, box)) {
                    return false;
                }
            }
            return true;
        }
    }
}
