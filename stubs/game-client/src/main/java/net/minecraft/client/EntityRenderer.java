/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Draws the world: the entity under the
 * crosshair and the camera set-up. The code never names this type.
 */
package net.minecraft.client;

public class EntityRenderer {
    public net.minecraft.g.a_2 d;
    public int cameraSetups;

    /** Sets up the camera for a frame. */
    public void b(float partialTicks) {
        cameraSetups++;
    }
}
