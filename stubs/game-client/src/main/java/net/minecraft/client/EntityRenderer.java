/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Draws the world: the entity under the
 * crosshair and the camera set-up. The code never names this type.
 */
package net.minecraft.client;

public class EntityRenderer {
    public net.minecraft.g.a_2 d;
    public int cameraSetups;

    /** Sets up the camera for a frame: at the viewer, between its last two ticks, facing as it does. */
    public void b(float partialTicks) {
        cameraSetups++;
        Minecraft mc = Minecraft.getMinecraft();
        net.minecraft.g.a_2 view = mc.getRenderViewEntity();
        if (view != null) {
            RenderManager camera = mc.getRenderManager();
            camera.b = camera.l = view.T + (view.v - view.T) * partialTicks;
            camera.c = camera.m = view.U + (view.w_2 - view.U) * partialTicks;
            camera.d = camera.n_2 = view.V_2 + (view.x_2 - view.V_2) * partialTicks;
            camera.i_3 = view.B_2;
            camera.j = view.C_2;
        }
    }
}
