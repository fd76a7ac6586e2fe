// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A player: no mind of its own; it attacks when told to (what the person playing does). */
public class Player extends LivingEntity {
    private final String name;
    public int totalExperience;

    public Player(final Level level, final String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();
        this.registerAttribute(Attributes.ATTACK_DAMAGE);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    /** Hits the entity with the player's ATTACK_DAMAGE. */
    public boolean attack(final Entity target) {
        return target.hurt(DamageSource.playerAttack(this), (float)this.getAttribute(Attributes.ATTACK_DAMAGE).getValue());
    }

    @Override
    public String toString() {
        return this.name;
    }
}
