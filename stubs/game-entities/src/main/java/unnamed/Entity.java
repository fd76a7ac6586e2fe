// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Anything in a level. Yaw 0 faces +z and 90 faces -x; pitch is positive looking down. The box stands on the
 * position (x, z at its centre).
 */
public abstract class Entity {
    /** Ids start at 1: 0 means no entity. */
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    public Level level;
    public double x;
    public double y;
    public double z;
    public float yRot;
    public float xRot;
    public boolean onGround;
    public boolean hasImpulse;
    public int tickCount;
    protected final Random random = new Random();
    protected final SynchedEntityData entityData;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean silent;
    private boolean invulnerable;
    private int remainingFireTicks;
    private int airSupply = 300;
    private double walkDist;

    public Entity(final EntityType<?> type, final Level level) {
        this.type = type;
        this.level = level;
        this.entityData = new SynchedEntityData(this);
        this.defineSynchedData();
    }

    protected void defineSynchedData() {
    }

    public void onSyncedDataUpdated(final EntityDataAccessor<?> key) {
    }

    public int getId() {
        return this.id;
    }

    public Random getRandom() {
        return this.random;
    }

    public void setPos(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(final double x, final double y, final double z, final float yRot, final float xRot) {
        this.setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(final Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /**
     * In this stub the pose is always standing, so width, height and eye height never change with
     * it. In the game an entity can also crouch, swim or sleep, and its size follows its pose.
     */
    public Pose getPose() {
        return Pose.STANDING;
    }

    public EntityDimensions getDimensions(final Pose pose) {
        return this.type.getDimensions();
    }

    public float getBbWidth() {
        return this.getDimensions(this.getPose()).width;
    }

    public float getBbHeight() {
        return this.getDimensions(this.getPose()).height;
    }

    public AABB getBoundingBox() {
        final double half = this.getBbWidth() / 2.0;
        return new AABB(this.x - half, this.y, this.z - half, this.x + half, this.y + this.getBbHeight(), this.z + half);
    }

    protected float getStandingEyeHeight(final Pose pose, final EntityDimensions size) {
        return size.height * 0.85f;
    }

    public float getEyeHeight() {
        return this.getStandingEyeHeight(this.getPose(), this.getDimensions(this.getPose()));
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(final float partialTicks) {
        final double pitch = Math.toRadians(this.xRot);
        final double yaw = Math.toRadians(this.yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(final double x, final double y, final double z) {
        final double dx = this.x - x;
        final double dy = this.y - y;
        final double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(final Entity other) {
        return this.distanceToSqr(other.x, other.y, other.z);
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isSilent() {
        return this.silent;
    }

    public void setSilent(final boolean silent) {
        this.silent = silent;
    }

    public void setInvulnerable(final boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableTo(final DamageSource source) {
        return this.invulnerable;
    }

    /** Plain entities take no damage. */
    public boolean hurt(final DamageSource source, final float amount) {
        return false;
    }

    public boolean isInWater() {
        return this.level.containsWater(this.getBoundingBox().inflate(-0.001));
    }

    /**
     * Only water blocks count here. In the game, standing in a bubble column also counts.
     */
    public boolean isInWaterOrBubble() {
        return this.isInWater();
    }

    public boolean isEyeInWater() {
        return this.level.getBlockState(new BlockPos(this.x, this.y + this.getEyeHeight(), this.z)) == BlockState.WATER;
    }

    public int getAirSupply() {
        return this.airSupply;
    }

    public void setAirSupply(final int airSupply) {
        this.airSupply = airSupply;
    }

    public boolean isOnFire() {
        return this.remainingFireTicks > 0;
    }

    public void setSecondsOnFire(final int seconds) {
        this.remainingFireTicks = Math.max(this.remainingFireTicks, seconds * 20);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(final SoundEvent sound, final float volume, final float pitch) {
        if (sound != null && !this.isSilent()) {
            this.level.playSound(null, this.x, this.y, this.z, sound, this.getSoundSource(), volume, pitch);
        }
    }

    protected boolean isMovementNoisy() {
        return true;
    }

    /** Played once per block walked on the ground. */
    protected void playStepSound() {
    }

    /** Adds the input (x sideways, y up, z forward), turned by the yaw, to the motion. */
    public void moveRelative(final float amount, final Vec3 input) {
        Vec3 in = input.length() > 1.0 ? input.normalize() : input;
        in = in.scale(amount);
        final double sin = Math.sin(Math.toRadians(this.yRot));
        final double cos = Math.cos(Math.toRadians(this.yRot));
        this.deltaMovement = this.deltaMovement.add(in.x * cos - in.z * sin, in.y, in.z * cos + in.x * sin);
    }

    /** Moves by the offset, stopped by solid blocks (up and down first); a move stopped going down lands. */
    public void move(final MoverType type, final Vec3 offset) {
        AABB box = this.getBoundingBox();
        final List<AABB> blocks = this.level.getBlockCollisions(box.expandTowards(offset.x, offset.y, offset.z));
        double dy = offset.y;
        for (final AABB block : blocks) {
            dy = block.clip(box, 1, dy);
        }
        box = box.move(0.0, dy, 0.0);
        double dx = offset.x;
        for (final AABB block : blocks) {
            dx = block.clip(box, 0, dx);
        }
        box = box.move(dx, 0.0, 0.0);
        double dz = offset.z;
        for (final AABB block : blocks) {
            dz = block.clip(box, 2, dz);
        }
        this.setPos(this.x + dx, this.y + dy, this.z + dz);
        this.onGround = offset.y < 0.0 && dy != offset.y;
        this.deltaMovement = new Vec3(dx != offset.x ? 0.0 : this.deltaMovement.x, dy != offset.y ? 0.0 : this.deltaMovement.y, dz != offset.z ? 0.0 : this.deltaMovement.z);
        if (this.onGround && this.isMovementNoisy()) {
            final double before = this.walkDist;
            this.walkDist += Math.sqrt(dx * dx + dz * dz);
            if ((int)this.walkDist != (int)before) {
                this.playStepSound();
            }
        }
    }

    public void tick() {
        this.baseTick();
    }

    /** Counts ticks, burns (1 damage a second, put out by water) and removes what falls out of the world. */
    public void baseTick() {
        ++this.tickCount;
        if (this.remainingFireTicks > 0) {
            if (this.isInWater()) {
                this.remainingFireTicks = 0;
            }
            else {
                if (this.remainingFireTicks % 20 == 0) {
                    this.hurt(DamageSource.ON_FIRE, 1.0f);
                }
                --this.remainingFireTicks;
            }
        }
        if (this.y < -64.0) {
            this.remove();
        }
    }

    /** Saves the entity (without its type). */
    public CompoundTag saveWithoutId(final CompoundTag tag) {
        tag.putDouble("X", this.x);
        tag.putDouble("Y", this.y);
        tag.putDouble("Z", this.z);
        tag.putFloat("Yaw", this.yRot);
        tag.putFloat("Pitch", this.xRot);
        this.addAdditionalSaveData(tag);
        return tag;
    }

    public void load(final CompoundTag tag) {
        this.moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        this.readAdditionalSaveData(tag);
    }

    public void addAdditionalSaveData(final CompoundTag tag) {
    }

    public void readAdditionalSaveData(final CompoundTag tag) {
    }

    @Override
    public String toString() {
        return this.type + "#" + this.id;
    }
}
