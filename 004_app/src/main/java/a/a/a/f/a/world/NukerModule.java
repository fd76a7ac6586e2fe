package a.a.a.f.a.world;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.l.d.a.x;
import net.minecraft.l.d.a.y;
import net.minecraft.t.D;

import org.clientbase.settings.api.value.ValueType;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.NumberUtil;
import app.client2.StringUtil;
import app.client.util.settings.SliderSetting;

public class NukerModule extends Module {

   private SliderSetting range = new SliderSetting("Nuker Range", 4.0d, 1.0d, 6.0d, ValueType.INTEGER);
   Minecraft mc = Minecraft.getMinecraft();
   private boolean forceMode = false;
   private ArrayList blocks = new ArrayList();


   public NukerModule() {
      super("Nuker", "", -1, Category.WORLD, ModuleType.Nuker, ".nuker");
   }

   @Override
   public void onCommand(String s) {
      if (s.contains("-r")) {
         try {
            if(!NumberUtil.isInteger(s.split(" ")[2])) {
               this.blocks.remove(net.minecraft.a.a_2.a(s.split(" ")[2]));
            } else {
               this.blocks.remove(net.minecraft.a.a_2.a(Integer.valueOf(s.split(" ")[2]).intValue()));
            }

            this.forceMode = !this.blocks.isEmpty();
            this.sendMessage("Removed nuker block");
         } catch (Exception ex) {
            printUsage();
         }
      } else if(StringUtil.countOccurrences(s, " ") == 1){
        try {
            if(!NumberUtil.isInteger(s.split(" ")[1])) {
               this.blocks.add(net.minecraft.a.a_2.a(s.split(" ")[1]));
            } else {
               this.blocks.add(net.minecraft.a.a_2.a(Integer.valueOf(s.split(" ")[1]).intValue()));
            }
            this.forceMode = true;
            this.sendMessage("Added nuker block");
        } catch (Exception ex) {
            ex.printStackTrace();
            printUsage();
        }
      } else {
         printUsage();
      }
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
   public void onUpdate() {
      if (!isActive()) {
         return;
      }
      for (int dx = (int) -range.getValue(); dx <= range.getValue(); dx++) {
        for (int dy = (int) range.getValue(); dy >= -range.getValue(); dy--) {
          for (int dz = (int) -range.getValue(); dz <= range.getValue(); dz++) {
                  int posX = (int) Math.floor(mc.thePlayer.v + dx);
                  int posY = (int) Math.floor(mc.thePlayer.w_2 + dy);
                  int posZ = (int) Math.floor(mc.thePlayer.x_2 + dz);

                  net.minecraft.t.b.b_2 blockPos = new net.minecraft.t.b.b_2(posX, posY, posZ);
                  net.minecraft.a.a_2 blockData = mc.theWorld.a(blockPos).h();
                  // without a block list every non-air block is broken, otherwise only listed ones
                  if (blockData.a() != net.minecraft.a.a.c_2.a && !forceMode) {
                     sendPacket(new x(y.START_DESTROY_BLOCK,
                           blockPos, D.DOWN));
                     sendPacket(new x(y.STOP_DESTROY_BLOCK,
                           blockPos, D.DOWN));
                  } else {
                     if (this.blocks.contains(blockData)) {
                        sendPacket(new x(y.START_DESTROY_BLOCK,
                              blockPos, D.DOWN));
                        sendPacket(new x(y.STOP_DESTROY_BLOCK,
                              blockPos, D.DOWN));
                  }
                  }
              }
          }
        }
    }
}
