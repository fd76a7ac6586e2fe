// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A mob that flies: no gravity, only drag. */
public abstract class FlyingMob extends Mob {
    protected FlyingMob(final EntityType<? extends FlyingMob> type, final Level level) {
        super(type, level);
    }

    @Override
    public void travel(final Vec3 input) {
        this.moveRelative(0.02f, input);
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(this.isInWater() ? 0.8 : 0.91));
    }
}
