// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** What hurt an entity: the entity behind it, the entity that hit directly, and whether it is magic or an explosion. */
public class DamageSource {
    public static final DamageSource ON_FIRE = new DamageSource("onFire", null, null);
    public static final DamageSource DROWN = new DamageSource("drown", null, null);
    private final String msgId;
    private final Entity entity;
    private final Entity directEntity;
    private boolean magic;
    private boolean explosion;

    public DamageSource(final String msgId, final Entity entity, final Entity directEntity) {
        this.msgId = msgId;
        this.entity = entity;
        this.directEntity = directEntity;
    }

    public static DamageSource mobAttack(final LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }

    public static DamageSource playerAttack(final Player player) {
        return new DamageSource("player", player, player);
    }

    /** Thorns count as magic, so that two entities with thorns do not return each other's thorns forever. */
    public static DamageSource thorns(final Entity entity) {
        final DamageSource source = new DamageSource("thorns", entity, entity);
        source.magic = true;
        return source;
    }

    public static DamageSource indirectMagic(final Entity direct, final Entity owner) {
        final DamageSource source = new DamageSource("indirectMagic", owner, direct);
        source.magic = true;
        return source;
    }

    /** A fireball's hit: the fireball hits directly, on behalf of its owner (itself when it has none). */
    public static DamageSource fireball(final LargeFireball fireball, final Entity owner) {
        return new DamageSource("fireball", owner == null ? fireball : owner, fireball);
    }

    public static DamageSource explosion(final Entity causer) {
        final DamageSource source = new DamageSource("explosion", causer, causer);
        source.explosion = true;
        return source;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public Entity getDirectEntity() {
        return this.directEntity;
    }

    public boolean isMagic() {
        return this.magic;
    }

    public boolean isExplosion() {
        return this.explosion;
    }

    @Override
    public String toString() {
        return this.msgId + (this.entity == null ? "" : " by " + this.entity);
    }
}
