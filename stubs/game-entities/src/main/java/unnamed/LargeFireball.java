// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/**
 * A fireball: speeds up along its heading, and at the first living entity other than its owner, or the first
 * solid block, it hits (6 fireball damage to the entity) and explodes with its explosionPower. Hitting it turns
 * it along the hitter's view and makes the hitter its owner.
 */
public class LargeFireball extends Entity {
    public int explosionPower = 1;
    private LivingEntity owner;
    private Vec3 power;

    public LargeFireball(final Level level, final LivingEntity owner, final double dx, final double dy, final double dz) {
        super(EntityType.FIREBALL, level);
        this.owner = owner;
        this.moveTo(owner.x, owner.y, owner.z, owner.yRot, owner.xRot);
        this.power = new Vec3(dx, dy, dz).normalize().scale(0.1);
    }

    public LivingEntity getOwner() {
        return this.owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level.isClientSide || this.isRemoved()) {
            return;
        }
        if (this.tickCount > 400) {
            this.remove();
            return;
        }
        this.setDeltaMovement(this.getDeltaMovement().add(this.power).scale(0.95));
        final Vec3 motion = this.getDeltaMovement();
        final int steps = Math.max(1, Mth.ceil(motion.length() / 0.25));
        for (int i = 0; i < steps && !this.isRemoved(); ++i) {
            this.setPos(this.x + motion.x / steps, this.y + motion.y / steps, this.z + motion.z / steps);
            LivingEntity hit = null;
            for (final LivingEntity entity : this.level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox())) {
                if (entity != this.owner && entity.isAlive()) {
                    hit = entity;
                    break;
                }
            }
            if (hit != null || !this.level.noCollision(this, this.getBoundingBox())) {
                if (hit != null) {
                    hit.hurt(DamageSource.fireball(this, this.owner), 6.0f);
                }
                this.level.explode(this.owner, this.x, this.y + this.getBbHeight() / 2.0, this.z, this.explosionPower);
                this.remove();
            }
        }
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        final Entity attacker = source.getEntity();
        if (this.isInvulnerableTo(source) || attacker == null) {
            return false;
        }
        final Vec3 look = attacker.getViewVector(1.0f);
        this.setDeltaMovement(look);
        this.power = look.scale(0.1);
        if (attacker instanceof LivingEntity) {
            this.owner = (LivingEntity)attacker;
        }
        return true;
    }
}
