// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** An entity with health, attributes, effects, a main hand, air and its own movement. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private float health;
    private float speed;
    protected float xxa;
    protected float yya;
    protected float zza;
    public float yHeadRot;
    public float yBodyRot;
    protected int deathTime;

    protected LivingEntity(final EntityType<? extends LivingEntity> type, final Level level) {
        super(type, level);
        this.registerAttributes();
        this.health = this.getMaxHealth();
    }

    protected void registerAttributes() {
        this.registerAttribute(Attributes.MAX_HEALTH);
        this.registerAttribute(Attributes.MOVEMENT_SPEED);
    }

    protected void registerAttribute(final Attribute attribute) {
        this.attributes.put(attribute, new AttributeInstance(attribute));
    }

    /** The entity's instance of the attribute; null when its kind has no such attribute. */
    public AttributeInstance getAttribute(final Attribute attribute) {
        return this.attributes.get(attribute);
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(final float health) {
        this.health = Math.max(0.0f, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float)this.getAttribute(Attributes.MAX_HEALTH).getValue();
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !this.isDeadOrDying();
    }

    public ItemStack getMainHandItem() {
        return this.mainHandItem;
    }

    public void setMainHandItem(final ItemStack stack) {
        this.mainHandItem = stack;
    }

    /**
     * In this stub a new effect always replaces the one of its kind, and the call always returns
     * true. In the game a weaker or shorter effect does not replace a stronger one that is already
     * active.
     */
    public boolean addEffect(final MobEffectInstance effect) {
        this.activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(final MobEffect effect) {
        return this.activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(final MobEffect effect) {
        return this.activeEffects.get(effect);
    }

    public MobType getMobType() {
        return MobType.UNDEFINED;
    }

    /** The undead do not breathe. */
    public boolean canBreatheUnderwater() {
        return this.getMobType() == MobType.UNDEAD;
    }

    public float getSpeed() {
        return this.speed;
    }

    /** The walking speed; it also becomes the forward input of travel. */
    public void setSpeed(final float speed) {
        this.speed = speed;
        this.zza = speed;
    }

    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_DEATH;
    }

    protected float getSoundVolume() {
        return 1.0f;
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        if (this.isInvulnerableTo(source) || this.level.isClientSide || this.isDeadOrDying()) {
            return false;
        }
        this.setHealth(this.health - amount);
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        else {
            this.level.broadcastEntityEvent(this, (byte)2);
            this.playSound(this.getHurtSound(source), this.getSoundVolume(), 1.0f);
        }
        return true;
    }

    /**
     * Dying in this stub only sends event 3 and plays the death sound. In the game, dying also
     * drops the entity's loot.
     */
    protected void die(final DamageSource source) {
        this.level.broadcastEntityEvent(this, (byte)3);
        this.playSound(this.getDeathSound(), this.getSoundVolume(), 1.0f);
    }

    /** True when no solid block lies on the line from this entity's eyes to the other's. */
    public boolean hasLineOfSight(final Entity other) {
        final double x0 = this.x;
        final double y0 = this.y + this.getEyeHeight();
        final double z0 = this.z;
        final double dx = other.x - x0;
        final double dy = other.y + other.getEyeHeight() - y0;
        final double dz = other.z - z0;
        final int steps = Mth.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / 0.2);
        for (int i = 1; i < steps; ++i) {
            final double t = (double)i / steps;
            if (this.level.getBlockState(new BlockPos(x0 + dx * t, y0 + dy * t, z0 + dz * t)).isSolid()) {
                return false;
            }
        }
        return true;
    }

    /** Whether this side runs the entity's mind: the server does, a client does not. */
    public boolean isEffectiveAi() {
        return !this.level.isClientSide;
    }

    /** Air runs out with the eyes under water (2 damage a second once it is gone) and comes back above it. */
    @Override
    public void baseTick() {
        super.baseTick();
        if (this.isAlive() && this.isEyeInWater() && !this.canBreatheUnderwater()) {
            this.setAirSupply(this.getAirSupply() - 1);
            if (this.getAirSupply() <= -20) {
                this.setAirSupply(0);
                this.hurt(DamageSource.DROWN, 2.0f);
            }
        }
        else if (!this.isEyeInWater()) {
            this.setAirSupply(Math.min(this.getAirSupply() + 4, 300));
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.isDeadOrDying()) {
            if (++this.deathTime >= 20) {
                this.remove();
            }
            return;
        }
        this.aiStep();
        for (final MobEffectInstance effect : new ArrayList<>(this.activeEffects.values())) {
            if (!effect.tick()) {
                this.activeEffects.remove(effect.getEffect());
            }
        }
        this.yBodyRot = this.yRot;
    }

    /** Thinks (on the server) and then moves. */
    public void aiStep() {
        if (this.isEffectiveAi()) {
            this.serverAiStep();
        }
        this.travel(new Vec3(this.xxa, this.yya, this.zza));
    }

    protected void serverAiStep() {
    }

    /** Walks, falls and swims: slow and sinking in water, gravity and ground friction on land. */
    public void travel(final Vec3 input) {
        if (this.isInWater()) {
            this.moveRelative(0.02f, input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8).add(0.0, -0.02, 0.0));
        }
        else {
            this.moveRelative(this.onGround ? 0.2f : 0.02f, input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            final Vec3 motion = this.getDeltaMovement();
            final double friction = this.onGround ? 0.55 : 0.91;
            this.setDeltaMovement(new Vec3(motion.x * friction, (motion.y - 0.08) * 0.98, motion.z * friction));
        }
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Health", this.health);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Health", 99)) {
            this.setHealth(tag.getFloat("Health"));
        }
    }
}
