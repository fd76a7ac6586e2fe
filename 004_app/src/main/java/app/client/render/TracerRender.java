package app.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.RenderManager;

import org.lwjgl.opengl.GL11;

public class TracerRender {

	// A line from the viewer's eyes to the entity, in the colour 0xRRGGBB
	public static void drawTracer(net.minecraft.g.a_2 entity, int color) {
		Minecraft mc = Minecraft.getMinecraft();
		RenderManager view = mc.getRenderManager();
		float partial = mc.timer.c;
		double x = entity.T + (entity.v - entity.T) * partial - view.b;
		double y = entity.U + (entity.w_2 - entity.U) * partial - view.c;
		double z = entity.V_2 + (entity.x_2 - entity.V_2) * partial - view.d;
		GL11.glPushMatrix();
		RenderUtil.enableRenderState();
		GL11.glColor4f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, 1.0F);
		GL11.glLineWidth(1.5F);
		GL11.glBegin(1);
		GL11.glVertex3d(0.0, mc.thePlayer.bt(), 0.0);
		GL11.glVertex3d(x, y, z);
		GL11.glEnd();
		RenderUtil.disableRenderState();
		GL11.glPopMatrix();
	}
}
