// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/**
 * Moves a mob toward the wanted position. The walking control turns the mob (at most 90 degrees a tick), walks at
 * speedModifier times MOVEMENT_SPEED and jumps onto a higher block; each wanted position is used once, so the mob
 * stops when no one renews it.
 */
public class MoveControl {
    public enum Operation {
        WAIT,
        MOVE_TO
    }

    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(final Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() {
        return this.operation == Operation.MOVE_TO;
    }

    public double getWantedX() {
        return this.wantedX;
    }

    public double getWantedY() {
        return this.wantedY;
    }

    public double getWantedZ() {
        return this.wantedZ;
    }

    public void setWantedPosition(final double x, final double y, final double z, final double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (this.operation != Operation.MOVE_TO) {
            this.mob.setSpeed(0.0f);
            return;
        }
        this.operation = Operation.WAIT;
        final double dx = this.wantedX - this.mob.x;
        final double dy = this.wantedY - this.mob.y;
        final double dz = this.wantedZ - this.mob.z;
        if (dx * dx + dz * dz < 1.0E-6) {
            this.mob.setSpeed(0.0f);
            return;
        }
        this.mob.yRot = this.rotlerp(this.mob.yRot, (float)Math.toDegrees(Mth.atan2(dz, dx)) - 90.0f, 90.0f);
        this.mob.setSpeed((float)(this.speedModifier * this.mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue()));
        if (dy > 0.5 && this.mob.onGround && !this.mob.isInWater()) {
            this.mob.setDeltaMovement(new Vec3(this.mob.getDeltaMovement().x, 0.42, this.mob.getDeltaMovement().z));
        }
    }

    /** Turns from one angle toward another by at most max degrees. */
    protected float rotlerp(final float from, final float to, final float max) {
        return from + Math.max(-max, Math.min(max, Mth.wrapDegrees(to - from)));
    }
}
