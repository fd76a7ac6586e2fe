/*
 * A ground monster with fixed attributes and a fixed eye height that prefers brighter positions
 * when choosing where to walk.
 */
package unnamed;

public class ArmoredMob extends Monster {
    public ArmoredMob(EntityType<? extends ArmoredMob> type, Level world) {
        super(type, world);
    }

    @Override
    protected float getStandingEyeHeight(final Pose pose, final EntityDimensions size) {
        return 10.440001f;
    }

    @Override
    protected void registerAttributes() {
        super.registerAttributes();
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.5);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(50.0);
    }

    @Override
    public float getWalkTargetValue(final BlockPos pos, final LevelReader world) {
        // Scores a position by its brightness minus 0.5, so brighter spots rank higher; a
        // brightness of 0.5 scores zero.
        return world.getBrightness(pos) - 0.5f;
    }
}
