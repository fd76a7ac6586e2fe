package a.a.a.f.a.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.i.F;
import net.minecraft.client.i.au;

import org.lwjgl.opengl.GL11;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import app.client2.RenderUtil;
import app.client2.StringUtil;

public class WaypointsModule extends Module {

   private final NumberSetting scaleSetting = new NumberSetting(this, 0.003f, 0.001f, 0.01f, new String[]{"Scaling", "scale", "s"});
   private final List<Waypoint> waypoints = new ArrayList<>();

   @Override
   public void onCommand(String str) {
      if (StringUtil.countOccurrences(str, " ") == 3) {
         try {
            int x = Integer.parseInt(str.split(" ")[1]);
            int y = Integer.parseInt(str.split(" ")[2]);
            int z = Integer.parseInt(str.split(" ")[3]);
            Waypoint way = findWaypoint(x, y, z);
            if (way == null) {
               waypoints.add(new Waypoint(this, x, y, z));
               sendMessage("Added waypoint");
            } else {
               waypoints.remove(way);
               sendMessage("Removed waypoint");
            }
         } catch (Exception ex) {
            printUsage();
         }
      } else {
         printUsage();
      }
   }

   public WaypointsModule() {
      super("Waypoints", "", -1, Category.RENDER, ModuleType.Waypoints, ".point");
   }

   @Override
   public void onRender(float ticks) {
      for (Waypoint way : waypoints) {
         double x = way.getX() + 0.5f - ClientAccess.getInstance()
            .getMinecraft()
            .getRenderManager().b;
         double y = way.getY() - ClientAccess.getInstance()
            .getMinecraft()
            .getRenderManager().c;
         double z = way.getZ() + 0.5f - ClientAccess.getInstance()
            .getMinecraft()
            .getRenderManager().d;
         net.minecraft.t.b.a_2 bb = net.minecraft.t.b.a_2.a(x - 0.5, y, z - 0.5, x + 0.5, y + 1.0, z + 0.5);
         F.c(0.5f, 0.7f, 0.5f, 0.9f);
         GL11.glLoadIdentity();
         GL11.glLineWidth(1.6f);
         // view bobbing is switched off while the camera is set up for the tracer line
         boolean bobbing = ClientAccess.getInstance().getMinecraft().gameSettings.e;
         ClientAccess.getInstance().getMinecraft().gameSettings.e = false;
         ClientAccess.getInstance().getMinecraft().entityRenderer.b(ticks);
         GL11.glBegin(1);
         GL11.glVertex3d(0.0, (double)ClientAccess.getInstance().getMinecraft().thePlayer.bt(), 0.0);
         GL11.glVertex3d(x, y, z);
         GL11.glEnd();
         GL11.glTranslated(x, y, z);
         GL11.glTranslated(-x, -y, -z);
         RenderUtil.drawFilledBox(bb);
         RenderUtil.drawOutlinedBox(bb);
         ClientAccess.getInstance().getMinecraft().gameSettings.e = bobbing;
      }

      for (Waypoint way2 : waypoints) {
         this.drawLabel(way2,
            way2.getX() + 0.5F
               - ClientAccess.getInstance()
                  .getMinecraft()
                  .getRenderManager().b,
            way2.getY() - ClientAccess.getInstance()
               .getMinecraft()
               .getRenderManager().c,
            way2.getZ() + 0.5F
               - ClientAccess.getInstance()
                  .getMinecraft()
                  .getRenderManager().d,
            ticks
         );
      }

      RenderUtil.resetGlState();
   }

   private void drawLabel(Waypoint way, double x, double y, double z, float ticks) {
      net.minecraft.g.a_2 viewer = ClientAccess.getInstance().getMinecraft().getRenderViewEntity();
      double vx = viewer.v;
      double vy = viewer.w_2;
      double vz = viewer.x_2;
      viewer.v = this.interpolate(viewer.s_2, viewer.v, ticks);
      viewer.w_2 = this.interpolate(viewer.t_2, viewer.w_2, ticks);
      viewer.x_2 = this.interpolate(viewer.u, viewer.x_2, ticks);
      double dist = viewer.f(
         x + ClientAccess.getInstance()
            .getMinecraft()
            .getRenderManager().l,
         y + ClientAccess.getInstance()
            .getMinecraft()
            .getRenderManager().m,
         z + ClientAccess.getInstance()
            .getMinecraft()
            .getRenderManager().n_2
      );
      int width = ClientAccess.getInstance()
            .getMinecraft()
            .fontRendererObj
            .a(String.format("XYZ §7%s, %s, %s", way.getX(), way.getY(), way.getZ()))
         / 2;
      // label grows with distance, but has a fixed size up close
      double scale = 0.0018 + (double)((Float)this.scaleSetting.getValue()).floatValue() * dist;
      if (dist <= 8.0) {
         scale = 0.0245;
      }

      F.D();
      au.b();
      F.r();
      F.a(1.0F, -1500000.0F);
      F.f();
      F.c((float)x, (float)y + 1.4F, (float)z);
      F.b(
         -ClientAccess.getInstance()
            .getMinecraft()
            .getRenderManager().i_3,
         0.0F,
         1.0F,
         0.0F
      );
      F.b(
         ClientAccess.getInstance()
            .getMinecraft()
            .getRenderManager().j,
         ClientAccess.getInstance().getMinecraft().gameSettings.as_2 == 2 ? -1.0F : 1.0F,
         0.0F,
         0.0F
      );
      F.a(-scale, -scale, scale);
      F.i();
      F.l();
      F.c();
      RenderUtil.drawBorderedRect(
         (float)(-width) - 2.0F,
         (float)(-(ClientAccess.getInstance().getMinecraft().fontRendererObj.a + 1)),
         (float)width + 2.0F,
         1.0F,
         1.8F,
         1426064384,
         855638016
      );
      F.d();
      ClientAccess.getInstance()
         .getMinecraft()
         .fontRendererObj
         .a(
            String.format("XYZ §7%s, %s, %s", way.getX(), way.getY(), way.getZ()),
            (float)(-width),
            (float)(-(ClientAccess.getInstance().getMinecraft().fontRendererObj.a - 1)),
            -1
         );
      viewer.v = vx;
      viewer.w_2 = vy;
      viewer.x_2 = vz;
      F.j();
      F.e();
      F.k();
      F.e();
      F.s();
      F.a(1.0F, 1500000.0F);
      F.E();
   }

   private double interpolate(double current, double last, float factor) {
      return current + (last - current) * (double)factor;
   }

   private Waypoint findWaypoint(int x, int y, int z) {
      for (Waypoint way : waypoints) {
         if (way.getX() == x && way.getY() == y && way.getZ() == z) {
            return way;
         }
      }

      return null;
   }
}
