package a.a.a.f.a.render;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import app.client.render.RenderUtil;

import net.minecraft.client.i.F;
import net.minecraft.j.bi;
import net.minecraft.j.e;
import net.minecraft.t.b.n;
import net.minecraft.t.b.o;
import net.minecraft.t.b.s;

import org.lwjgl.opengl.GL11;

public class Projectiles extends Module {

	public Projectiles() {
	    super("Projectiles", "", -1, Category.RENDER,
				ModuleType.Projectiles, null);

	}
	
	@Override
	public void onEnable() {
		super.onEnable();
	}

	@Override
	public void onDisable() {
		super.onDisable();
	}
	
	@Override
	public void onRenderWorld(net.minecraft.g.a_2 entity, double x, double y, double z, float partial) {
	    if (isEnabled())
	      drawTrajectory();
	    super.onRenderWorld(entity, x, y, z, partial);
	  }
	
	private void drawTrajectory() {
		bi itemstack = ClientAccess.getInstance().getMinecraft().thePlayer.aD.d();
		if (itemstack != null) {
			itemstack.a();
		    int itemId = e.a(itemstack.a());
		    boolean canThrow = true;
		    float gravity = 0.05F;
		    float pitchOffset = 0.0F;
		    boolean checkWater = false;
		    float motionFactor = 3.2F;

		    if (itemId == 261) {
		      gravity = 0.05F;
		      motionFactor = 3.2F;
		    } else if (itemId == 368) {
		        gravity = 0.03F;
		        motionFactor = 1.5F;
		    } else if (itemId == 332) {
		        gravity = 0.03F;
		        motionFactor = 1.5F;
		    } else if (itemId == 346) {
		        motionFactor = 1.5F;
		    } else if (itemId == 344) {
		        gravity = 0.03F;
		        motionFactor = 1.5F;
		    } else if ((itemstack.g() & 0x4000) > 0) {
		        gravity = 0.05F;
		        motionFactor = 0.5F;
		        pitchOffset = -20.0F;
		    } else {
		    canThrow = false;
		    }

	      if (canThrow) {
	        float playerX = (float) ClientAccess.getInstance().getPlayer().v;
	        float playerY = (float) ClientAccess.getInstance().getPlayer().br().b + 0.2F;
	        float playerZ = (float) ClientAccess.getInstance().getPlayer().x_2;

	        float yaw = ClientAccess.getInstance().getPlayer().B_2;
	        float pitch = ClientAccess.getInstance().getPlayer().C_2;
	        float yawRadians = yaw / 180.0F * 3.1415927F;

	        float yawSin = n.b(yawRadians);
	        float yawCos = n.c(yawRadians);
	        float pitchCos = n.c(pitch / 180.0F * 3.1415927F);
	        float pitchSin = n.b((pitch + pitchOffset) / 180.0F * 3.1415927F);

	        float topOfWeapon = motionFactor;

	        float ax = playerX - yawCos * 0.16F;
	        float ay = playerY - 0.1F;
	        float az = playerZ - yawSin * 0.16F;

	        float motionX = -yawSin * pitchCos * 0.4F;
	        float motionY = -pitchSin * 0.4F;
	        float motionZ = yawCos * pitchCos * 0.4F;

	        float motionLength = n.a((double) (motionX * motionX + motionY * motionY + motionZ * motionZ));
	        motionX /= motionLength;
	        motionY /= motionLength;
	        motionZ /= motionLength;

	        motionX *= topOfWeapon;
	        motionY *= topOfWeapon;
	        motionZ *= topOfWeapon;

	        float endX = ax;
	        float endY = ay;
	        float endZ = az;

	        GL11.glPushMatrix();
	        GL11.glColor4f(255.0F, 0.0F, 0.0F, 1.0F);
	        RenderUtil.enableRenderState();
	        GL11.glDisable(2929);
	        GL11.glDepthMask(false);
	        F.a(false);

	        // step the projectile along its path until it hits a block or after 200 steps
	        GL11.glBegin(1);
	        int loopCount = 0;
	        boolean cont = true;
	        while (cont) {
	          loopCount++;

	          endX += motionX;
	          endY += motionY;
	          endZ += motionZ;
	          s start = new s(ax, ay, az);
	          s end = new s(endX, endY, endZ);

	          o movingobjectposition = ClientAccess.getInstance().getWorld().a(start, end);

	          if (movingobjectposition != null) {
	            ax = (float)movingobjectposition.c.b;
	            ay = (float)movingobjectposition.c.c;
	            az = (float)movingobjectposition.c.d;
	            cont = false;
	          } else if (loopCount > 200) {
	            cont = false;
	          } else {
	            drawLine(ax - playerX, ay - playerY, az - playerZ, endX - playerX, endY - playerY, endZ - playerZ);

	            float drag = 0.99F;
	            float gravityStep = gravity;

	            if (checkWater) {
	              net.minecraft.t.b.a_2 aabb = new net.minecraft.t.b.a_2(ax - 0.125F, ay, az - 0.125F, ax + 0.125F, ay + 0.25F, az + 0.125F);

	              float diff = 0.0F;
	              int maxSteps = 5;

	              for (int step = 0; step < maxSteps; step++) {
	                float minY = (float)(aabb.b + (aabb.e - aabb.b) * step / maxSteps);
	                float maxY = (float)(aabb.b + (aabb.e - aabb.b) * (step + 1) / maxSteps);

	                net.minecraft.t.b.a_2 aabb1 = new net.minecraft.t.b.a_2(aabb.a, minY, aabb.c, aabb.d, maxY, aabb.f);

	                if (ClientAccess.getInstance().getMinecraft().theWorld.b(aabb1, net.minecraft.a.a.c_2.h)) {
	                  diff += 0.2F;
	                }
	              }

	              motionY += 0.04F * (diff * 2.0F - 1.0F);

	              drag = 0.92F;
	              gravityStep = 0.0F;

	              if (diff > 0.0F) {
	                drag *= 0.9F;
	                motionY *= 0.8F;
	              }
	            }

	            motionX *= drag;
	            motionY *= drag;
	            motionZ *= drag;
	            motionY -= gravityStep;

	            ax = endX;
	            ay = endY;
	            az = endZ;
	          }
	        }

	        GL11.glEnd();

	        F.a(true);
	        GL11.glDepthMask(true);
	        GL11.glEnable(2929);
	        RenderUtil.disableRenderState();
	        GL11.glPopMatrix();
	      }
	    }
	}

	private void drawLine(float x1, float y1, float z1, float x2, float y2, float z2) {
	    GL11.glVertex3d(x1, y1, z1);
	    GL11.glVertex3d(x2, y2, z2);
	}
	
}
