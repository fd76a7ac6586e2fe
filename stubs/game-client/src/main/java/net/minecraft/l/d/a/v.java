/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The player's facing.
 */
package net.minecraft.l.d.a;

public class v extends r {
    public final float yaw, pitch;

    public v(float yaw, float pitch, boolean onGround) {
        super(onGround);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return "rotation " + yaw + "/" + pitch + " onGround=" + onGround;
    }
}
