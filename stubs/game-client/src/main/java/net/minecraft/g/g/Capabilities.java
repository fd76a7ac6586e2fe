/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). What the player may do: creative mode,
 * flying, and the fly and walk speeds. The code never names this type.
 */
package net.minecraft.g.g;

public class Capabilities {
    /** Creative mode; flying now. */
    public boolean d;
    public boolean b;
    private float flySpeed = 0.05F;
    private float walkSpeed = 0.1F;

    public float a() {
        return flySpeed;
    }

    public void a(float speed) {
        flySpeed = speed;
    }

    public float b() {
        return walkSpeed;
    }

    public void b(float speed) {
        walkSpeed = speed;
    }
}
