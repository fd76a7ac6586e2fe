// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/**
 * Turns a mob's head (and pitch) toward the wanted point, limited per tick. The point holds while it is renewed
 * every tick; without it the head turns back to the body.
 */
public class LookControl {
    protected final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;
    private boolean hasWanted;
    private boolean renewed;

    public LookControl(final Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(final Entity entity, final float yMaxRotSpeed, final float xMaxRotAngle) {
        this.setLookAt(entity.x, entity.y + entity.getEyeHeight(), entity.z, yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(final double x, final double y, final double z, final float yMaxRotSpeed, final float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.hasWanted = true;
        this.renewed = true;
    }

    public boolean isHasWanted() {
        return this.hasWanted;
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

    private static float rotateTowards(final float from, final float to, final float max) {
        return from + Math.max(-max, Math.min(max, Mth.wrapDegrees(to - from)));
    }

    public void tick() {
        if (this.hasWanted) {
            final double dx = this.wantedX - this.mob.x;
            final double dy = this.wantedY - (this.mob.y + this.mob.getEyeHeight());
            final double dz = this.wantedZ - this.mob.z;
            this.mob.yHeadRot = rotateTowards(this.mob.yHeadRot, (float)Math.toDegrees(-Mth.atan2(dx, dz)), this.yMaxRotSpeed);
            this.mob.xRot = rotateTowards(this.mob.xRot, (float)Math.toDegrees(-Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz))), this.xMaxRotAngle);
            this.hasWanted = this.renewed;
            this.renewed = false;
        }
        else {
            this.mob.yHeadRot = rotateTowards(this.mob.yHeadRot, this.mob.yBodyRot, 10.0f);
        }
    }
}
