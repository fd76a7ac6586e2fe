/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Where the camera is: the render origin,
 * the viewer's position and turn. The code never names this type.
 */
package net.minecraft.client;

public class RenderManager {
    public double b, c, d;
    public double l, m, n_2;
    /** Viewer yaw and pitch. */
    public float i_3, j;
}
