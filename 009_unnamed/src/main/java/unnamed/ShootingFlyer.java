/*
 * Defines a water-dwelling monster that swims using its own move control, hops about when stranded
 * on ground, and attacks players or squids with a charged beam. Two synced values link server and
 * client: FlyingMoveController sets attacking while it is moving, and CloseAttackGoal writes
 * targetId once the charge begins. The client reads both in aiStep to animate the wings and
 * flapping and to draw bubble particles along the beam as chargeTime climbs to 80. On the server,
 * CloseAttackGoal counts to the same 80, then deals magic plus melee damage and clears the target.
 */
package unnamed;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public class ShootingFlyer extends Monster {
    private static final EntityDataAccessor<Boolean> attacking;
    private static final EntityDataAccessor<Integer> targetId;
    /**
     * Client-side animation state. The prev fields hold last tick's values for interpolation and
     * are updated in aiStep.
     */
    protected float flapProgress;
    protected float prevFlapProgress;
    protected float flapSpeed;
    protected float wingPhase;
    protected float prevWingPhase;
    /**
     * Client-side cache of the entity behind targetId, cleared whenever the synced id changes.
     */
    private LivingEntity cachedTarget;
    /**
     * Ticks since the client saw the current targetId, capped at getMaxChargeTime and reset on
     * each id change.
     */
    private int chargeTime;
    /**
     * True when the previous client tick was falling onto a solid block; used to play the flop
     * sound on the bounce.
     */
    private boolean wasFalling;
    /**
     * Kept in a field so that hurt and CloseAttackGoal.stop can trigger an immediate wander.
     */
    protected RandomStrollGoal wanderGoal;

    public ShootingFlyer(final EntityType<? extends ShootingFlyer> type, final Level world) {
        super(type, world);
        this.xpReward = 10;
        this.moveControl = new FlyingMoveController(this);
        // Random start so that separate mobs do not flap in step.
        this.flapProgress = this.random.nextFloat();
        this.prevFlapProgress = this.flapProgress;
    }

    @Override
    protected void registerGoals() {
        final MoveTowardsRestrictionGoal lookGoal = new MoveTowardsRestrictionGoal(this, 1.0);
        this.wanderGoal = new RandomStrollGoal(this, 1.0, 80);
        // CloseAttackGoal at priority 4 outranks the movement goals. Further down, the wander and
        // restriction goals are given LOOK as well as MOVE, so they contend with any goal holding
        // LOOK, not only with MOVE goals.
        this.goalSelector.addGoal(4, new CloseAttackGoal(this));
        this.goalSelector.addGoal(5, lookGoal);
        this.goalSelector.addGoal(7, this.wanderGoal);
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, ShootingFlyer.class, 12.0f, 0.01f));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        this.wanderGoal.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        lookGoal.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        // FlyingTargetPredicate admits only players or squids more than 3 blocks away.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, new FlyingTargetPredicate(this)));
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6.0);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.5);
        this.getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(16.0);
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(30.0);
    }

    @Override
    protected PathNavigation createNavigation(final Level world) {
        return new WaterBoundPathNavigation(this, world);
    }

    @Override
    protected void defineSynchedData() {
        super.defineSynchedData();
        this.entityData.define(ShootingFlyer.attacking, false);
        // 0 is the "no target" value that hasTarget tests for.
        this.entityData.define(ShootingFlyer.targetId, 0);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public MobType getMobType() {
        return MobType.WATER;
    }

    public boolean isAttacking() {
        return (boolean)this.entityData.get(ShootingFlyer.attacking);
    }

    private void setAttacking(final boolean on) {
        this.entityData.set(ShootingFlyer.attacking, on);
    }

    public int getMaxChargeTime() {
        return 80;
    }

    private void setTargetId(final int id) {
        this.entityData.set(ShootingFlyer.targetId, id);
    }

    public boolean hasTarget() {
        return (int)this.entityData.get(ShootingFlyer.targetId) != 0;
    }

    /**
     * On the server this returns the attack target. On the client it resolves the synced id once
     * and caches the entity until the id changes, returning null when the id is 0 or does not
     * resolve to a living entity.
     */
    @Nullable
    public LivingEntity getTarget() {
        if (!this.hasTarget()) {
            return null;
        }
        if (this.level.isClientSide) {
            if (this.cachedTarget != null) {
                return this.cachedTarget;
            }
            // the client only knows the synced entity id of the target
            final Entity entity = this.level.getEntity((int)this.entityData.get(ShootingFlyer.targetId));
            if (entity instanceof LivingEntity) {
                return this.cachedTarget = (LivingEntity)entity;
            }
            return null;
        }
        else {
            return this.getAttackTarget();
        }
    }

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // A new target id restarts the client's charge animation and forces getTarget to look the
        // entity up again.
        if (ShootingFlyer.targetId.equals(key)) {
            this.chargeTime = 0;
            this.cachedTarget = null;
        }
    }

    @Override
    public int getAmbientSoundInterval() {
        return 160;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return this.isInWaterOrBubble() ? SoundEvents.SHOOTING_FLYER_AMBIENT : SoundEvents.SHOOTING_FLYER_AMBIENT_LAND;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return this.isInWaterOrBubble() ? SoundEvents.SHOOTING_FLYER_HURT : SoundEvents.SHOOTING_FLYER_HURT_LAND;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.isInWaterOrBubble() ? SoundEvents.SHOOTING_FLYER_DEATH : SoundEvents.SHOOTING_FLYER_DEATH_LAND;
    }

    @Override
    protected boolean isMovementNoisy() {
        return false;
    }

    @Override
    protected float getStandingEyeHeight(final Pose pose, final EntityDimensions size) {
        return size.height * 0.5f;
    }

    @Override
    public float getWalkTargetValue(final BlockPos pos, final LevelReader world) {
        if (world.getFluidState(pos).is(FluidTags.WATER)) {
            // Water positions score 10 above the brightness term, so brightness 0.8 gives 10.3 and
            // swimming spots get a large fixed bonus.
            return 10.0f + world.getBrightness(pos) - 0.5f;
        }
        return super.getWalkTargetValue(pos, world);
    }

    @Override
    public void aiStep() {
        if (this.isAlive()) {
            // All visual work below runs only on the client; the air refill and the land hop
            // further down run on both sides.
            if (this.level.isClientSide) {
                this.prevFlapProgress = this.flapProgress;
                if (!this.isInWater()) {
                    this.flapSpeed = 2.0f;
                    final Vec3 vel = this.getDeltaMovement();
                    // wasFalling still holds the previous tick's state here, so the sound plays on
                    // the first tick of upward motion after falling onto a solid top.
                    if (vel.y > 0.0 && this.wasFalling && !this.isSilent()) {
                        this.level.playLocalSound(this.x, this.y, this.z, this.getShootSound(), this.getSoundSource(), 1.0f, 1.0f, false);
                    }
                    this.wasFalling = (vel.y < 0.0 && this.level.isTopSolid(new BlockPos(this).below(), this));
                }
                else if (this.isAttacking()) {
                    // Below 0.5 the speed jumps to 4, then eases 10% toward 0.5 each tick: 4
                    // becomes 3.65, then 3.335. Easing from above never drops below 0.5, so the
                    // jump happens only when coming from a lower speed.
                    if (this.flapSpeed < 0.5f) {
                        this.flapSpeed = 4.0f;
                    }
                    else {
                        this.flapSpeed += (0.5f - this.flapSpeed) * 0.1f;
                    }
                }
                else {
                    // When idle in water, the speed eases 20% toward 0.125 each tick.
                    this.flapSpeed += (0.125f - this.flapSpeed) * 0.2f;
                }
                this.flapProgress += this.flapSpeed;
                this.prevWingPhase = this.wingPhase;
                // Out of water the phase jitters randomly; in water it eases toward 0 while
                // attacking and toward 1 otherwise.
                if (!this.isInWaterOrBubble()) {
                    this.wingPhase = this.random.nextFloat();
                }
                else if (this.isAttacking()) {
                    this.wingPhase += (0.0f - this.wingPhase) * 0.25f;
                }
                else {
                    this.wingPhase += (1.0f - this.wingPhase) * 0.06f;
                }
                if (this.isAttacking() && this.isInWater()) {
                    // Two bubbles per tick are placed 1.5 blocks behind along the view vector,
                    // scattered within the body's width and height.
                    final Vec3 look = this.getViewVector(0.0f);
                    for (int i = 0; i < 2; ++i) {
                        this.level.addParticle(ParticleTypes.BUBBLE, this.x + (this.random.nextDouble() - 0.5) * this.getBbWidth() - look.x * 1.5, this.y + this.random.nextDouble() * this.getBbHeight() - look.y * 1.5, this.z + (this.random.nextDouble() - 0.5) * this.getBbWidth() - look.z * 1.5, 0.0, 0.0, 0.0);
                    }
                }
                if (this.hasTarget()) {
                    // chargeTime stops at 80 so that getChargeProgress stays between 0 and 1.
                    if (this.chargeTime < this.getMaxChargeTime()) {
                        ++this.chargeTime;
                    }
                    final LivingEntity target = this.getTarget();
                    if (target != null) {
                        this.getLookControl().setLookAt(target, 90.0f, 90.0f);
                        this.getLookControl().tick();
                        // Progress uses chargeTime alone (partial tick 0) because particles are
                        // spawned once per tick.
                        final double progress = this.getChargeProgress(0.0f);
                        double dx = target.x - this.x;
                        double dy = target.y + target.getBbHeight() * 0.5f - (this.y + this.getEyeHeight());
                        double dz = target.z - this.z;
                        // Direction from the mob's eye to the target's middle, normalized to a
                        // unit vector; sqrt holds the distance.
                        double sqrt = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        dx /= sqrt;
                        dy /= sqrt;
                        dz /= sqrt;
                        // spawns particles along the line to the target, denser as the charge grows
                        double nextDouble = this.random.nextDouble();
                        while (nextDouble < sqrt) {
                            // Each step is 1.8 - p plus a random part below 1.7 - p, so gaps are
                            // 1.8 to 3.5 blocks at p = 0 and 0.8 to 1.5 blocks at p = 1.
                            nextDouble += 1.8 - progress + this.random.nextDouble() * (1.7 - progress);
                            this.level.addParticle(ParticleTypes.BUBBLE, this.x + dx * nextDouble, this.y + dy * nextDouble + this.getEyeHeight(), this.z + dz * nextDouble, 0.0, 0.0, 0.0);
                        }
                    }
                }
            }
            if (this.isInWaterOrBubble()) {
                // Air is refilled every tick while in water.
                this.setAirSupply(300);
            }
            else if (this.onGround) {
                // On ground the mob hops: it gains 0.5 upward and up to ±0.4 sideways, takes a
                // random yaw, clears onGround and sets hasImpulse.
                this.setDeltaMovement(this.getDeltaMovement().add((this.random.nextFloat() * 2.0f - 1.0f) * 0.4f, 0.5, (this.random.nextFloat() * 2.0f - 1.0f) * 0.4f));
                this.yRot = this.random.nextFloat() * 360.0f;
                this.onGround = false;
                this.hasImpulse = true;
            }
            if (this.hasTarget()) {
                // While a target is set, the body yaw follows the head, which the look control
                // points at the target.
                this.yRot = this.yHeadRot;
            }
        }
        super.aiStep();
    }

    protected SoundEvent getShootSound() {
        return SoundEvents.SHOOTING_FLYER_FLOP;
    }

    public float getChargeProgress(final float partialTicks) {
        // partialTicks allows smooth rendering between ticks: chargeTime 40 with 0.5 gives 40.5 /
        // 80 = 0.50625.
        return (this.chargeTime + partialTicks) / this.getMaxChargeTime();
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return true;
    }

    @Override
    public boolean checkSpawnObstruction(final LevelReader world) {
        return world.isUnobstructed(this);
    }

    @Override
    public boolean checkSpawnRules(final LevelAccessor level, final MobSpawnType reason) {
        // Passes on a 1-in-20 roll or when the sky is not visible from below the water here; after
        // either, the parent rules must also pass.
        return (this.random.nextInt(20) == 0 || !level.canSeeSkyFromBelowWater(new BlockPos(this))) && super.checkSpawnRules(level, reason);
    }

    @Override
    protected boolean isValidSpawnPosition(final LevelAccessor level, final MobSpawnType reason, final BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        // Retaliation requires that the mob is not in its attacking state, the source is not
        // magic, and the direct attacker is a living entity. Explosions are then excluded, and the
        // attacker takes 2 thorns damage from this mob.
        if (!this.isAttacking() && !source.isMagic() && source.getDirectEntity() instanceof LivingEntity) {
            final LivingEntity attacker = (LivingEntity)source.getDirectEntity();
            if (!source.isExplosion()) {
                attacker.hurt(DamageSource.thorns((Entity)this), 2.0f);
            }
        }
        // The field is null until registerGoals runs; once set, any hurt triggers an immediate
        // wander.
        if (this.wanderGoal != null) {
            this.wanderGoal.trigger();
        }
        return super.hurt(source, amount);
    }

    @Override
    public int getMaxHeadXRot() {
        return 180;
    }

    @Override
    public void travel(final Vec3 motion) {
        // In water, with AI running on this side, the mob uses its own swim physics each tick: a
        // 0.1 input, then the move, then 0.9 damping.
        if (this.isEffectiveAi() && this.isInWater()) {
            this.moveRelative(0.1f, motion);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
            // With no movement and no target, the mob sinks by adding -0.005 to its vertical speed
            // each tick.
            if (!this.isAttacking() && this.getAttackTarget() == null) {
                this.setDeltaMovement(this.getDeltaMovement().add(0.0, -0.005, 0.0));
            }
        }
        else {
            super.travel(motion);
        }
    }

    static {
        attacking = SynchedEntityData.defineId(ShootingFlyer.class, EntityDataSerializers.BOOLEAN);
        targetId = SynchedEntityData.defineId(ShootingFlyer.class, EntityDataSerializers.INT);
    }

    /**
     * Beam attack: a 10-tick lead-in, then a charge of getMaxChargeTime ticks that ends in damage.
     * Each tick it stops the mob's navigation and keeps looking at the target.
     */
    static class CloseAttackGoal extends Goal
    {
        private final ShootingFlyer mob;
        private int attackCooldown;
        private final boolean isAlternate;

        public CloseAttackGoal(final ShootingFlyer mob) {
            super();
            this.mob = mob;
            // Records whether the mob is an ElderShootingFlyer; that type keeps the goal at any
            // distance and adds 2 damage.
            this.isAlternate = mob instanceof ElderShootingFlyer;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            final LivingEntity target = this.mob.getAttackTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            // Non-alternate mobs give up once within 3 blocks (9 squared), matching the
            // predicate's minimum distance.
            return super.canContinueToUse() && (this.isAlternate || this.mob.distanceToSqr(this.mob.getAttackTarget()) > 9.0);
        }

        @Override
        public void start() {
            // Counts up from -10, so the target id is synced 10 ticks in and damage lands when the
            // count reaches 80, which is 90 ticks after start.
            this.attackCooldown = -10;
            this.mob.getNavigation().stop();
            this.mob.getLookControl().setLookAt(this.mob.getAttackTarget(), 90.0f, 90.0f);
            this.mob.hasImpulse = true;
        }

        @Override
        public void stop() {
            // Setting the id to 0 ends the client-side beam, and the wander goal takes over at
            // once.
            this.mob.setTargetId(0);
            this.mob.setAttackTarget((LivingEntity)null);
            this.mob.wanderGoal.trigger();
        }

        @Override
        public void tick() {
            final LivingEntity target = this.mob.getAttackTarget();
            this.mob.getNavigation().stop();
            this.mob.getLookControl().setLookAt(target, 90.0f, 90.0f);
            // Losing sight clears the attack target before the counter advances, so canUse fails
            // on the next check.
            if (!this.mob.hasLineOfSight(target)) {
                this.mob.setAttackTarget((LivingEntity)null);
                return;
            }
            ++this.attackCooldown;
            if (this.attackCooldown == 0) {
                this.mob.setTargetId(this.mob.getAttackTarget().getId());
                // The entity event goes to clients along with the new target id.
                this.mob.level.broadcastEntityEvent(this.mob, (byte)21);
            }
            else if (this.attackCooldown >= this.mob.getMaxChargeTime()) {
                // Magic damage is 1, plus 2 on hard and 2 for the alternate type, so a
                // hard-difficulty alternate deals 5. A separate melee hit then deals the
                // ATTACK_DAMAGE value, which is 6 unless modified.
                float damage = 1.0f;
                if (this.mob.level.getDifficulty() == Difficulty.HARD) {
                    damage += 2.0f;
                }
                if (this.isAlternate) {
                    damage += 2.0f;
                }
                target.hurt(DamageSource.indirectMagic(this.mob, this.mob), damage);
                target.hurt(DamageSource.mobAttack(this.mob), (float)this.mob.getAttribute(Attributes.ATTACK_DAMAGE).getValue());
                // Clearing the target after the hit ends the goal, and its stop method resets the
                // synced id.
                this.mob.setAttackTarget((LivingEntity)null);
            }
            super.tick();
        }
    }

    /**
     * Raw Predicate whose test casts its argument and accepts only players or squids farther than
     * 3 blocks from the mob (distance squared over 9).
     */
    static class FlyingTargetPredicate implements Predicate
    {
        private final ShootingFlyer mob;

        public FlyingTargetPredicate(final ShootingFlyer mob) {
            super();
            this.mob = mob;
        }

        public boolean isValidTarget(@Nullable final LivingEntity target) {
            return (target instanceof Player || target instanceof Squid) && target.distanceToSqr(this.mob) > 9.0;
        }

        @Override
        public boolean test(@Nullable final Object obj) {
            return this.isValidTarget((LivingEntity)obj);
        }
    }

    /**
     * Swimming move control. While MOVE_TO is active and navigation is not done, it turns toward
     * the wanted point, eases the speed, adds a wobble and a vertical push, steers the look
     * slightly ahead, and sets the synced attacking flag. Otherwise it sets speed to 0 and clears
     * the flag.
     */
    static class FlyingMoveController extends MoveControl
    {
        private final ShootingFlyer mob;

        public FlyingMoveController(final ShootingFlyer mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public void tick() {
            if (this.operation == MoveControl.Operation.MOVE_TO && !this.mob.getNavigation().isDone()) {
                crxDirection: {
                }
                Vec3 direction = new Vec3(this.wantedX - this.mob.x, this.wantedY - this.mob.y, this.wantedZ - this.mob.z);
                final double distance = direction.length();
                final double nx = direction.x / distance;
                final double ny = direction.y / distance;
                final double nz = direction.z / distance;
                // atan2(z, x) in degrees minus 90 gives the target yaw, and rotlerp limits the
                // turn to 90 degrees per tick.
                final float targetYaw = (float)(Mth.atan2(direction.z, direction.x) * 57.2957763671875) - 90.0f;
                this.mob.yRot = this.rotlerp(this.mob.yRot, targetYaw, 90.0f);
                this.mob.yBodyRot = this.mob.yRot;
                final float speed = (float)(this.speedModifier * this.mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue());
                // Speed moves 1/8 of the way to the goal each tick, so going from 0 toward 0.5 it
                // reaches 0.0625 after one tick.
                final float smoothed = Mth.lerp(0.125f, this.mob.getSpeed(), speed);
                this.mob.setSpeed(smoothed);
                // small swimming wobble derived from the tick count and the entity id
                final double wobbleX = Math.sin((this.mob.tickCount + this.mob.getId()) * 0.5) * 0.05;
                final double cos = Math.cos(this.mob.yRot * 0.017453292f);
                final double sin = Math.sin(this.mob.yRot * 0.017453292f);
                final double wobbleY = Math.sin((this.mob.tickCount + this.mob.getId()) * 0.75) * 0.05;
                // The horizontal wobble is rotated by the yaw. The vertical part adds a
                // quarter-scaled wobble plus smoothed * ny * 0.1, which climbs or dives toward the
                // wanted height.
                this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(wobbleX * cos, wobbleY * (sin + cos) * 0.25 + smoothed * ny * 0.1, wobbleX * sin));
                final LookControl look = this.mob.getLookControl();
                // The look point is 2 blocks ahead along the move direction.
                final double targetX = this.mob.x + nx * 2.0;
                final double targetY = this.mob.getEyeHeight() + this.mob.y + ny / distance;
                final double targetZ = this.mob.z + nz * 2.0;
                double lookX = look.getWantedX();
                double lookY = look.getWantedY();
                double lookZ = look.getWantedZ();
                // With no current look target, the lerp starts from the new point itself, so the
                // look goes straight there.
                if (!look.isHasWanted()) {
                    lookX = targetX;
                    lookY = targetY;
                    lookZ = targetZ;
                }
                // Each tick the look target moves 1/8 of the way toward the point ahead.
                this.mob.getLookControl().setLookAt(Mth.lerp(0.125, lookX, targetX), Mth.lerp(0.125, lookY, targetY), Mth.lerp(0.125, lookZ, targetZ), 10.0f, 40.0f);
                this.mob.setAttacking(true);
            }
            else {
                // Clearing attacking here lets hurt retaliate again and lets travel sink the mob
                // when it has no target.
                this.mob.setSpeed(0.0f);
                this.mob.setAttacking(false);
            }
        }
    }
}
