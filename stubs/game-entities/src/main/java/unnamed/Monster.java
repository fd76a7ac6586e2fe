// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A hostile mob: it hits with ATTACK_DAMAGE, likes the dark, and leaves (and never spawns) on peaceful. */
public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(final EntityType<? extends Monster> type, final Level level) {
        super(type, level);
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();
        this.registerAttribute(Attributes.ATTACK_DAMAGE);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    public float getWalkTargetValue(final BlockPos pos, final LevelReader level) {
        return 0.5f - level.getBrightness(pos);
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return true;
    }

    @Override
    public boolean checkSpawnRules(final LevelAccessor level, final MobSpawnType reason) {
        return super.checkSpawnRules(level, reason) && level.getDifficulty() != Difficulty.PEACEFUL;
    }
}
