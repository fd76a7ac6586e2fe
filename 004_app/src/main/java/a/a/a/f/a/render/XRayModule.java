package a.a.a.f.a.render;

import java.util.ArrayList;
import java.util.Iterator;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import app.client2.NumberUtil;
import app.client2.StringUtil;

public class XRayModule extends Module {
   private ArrayList blocks = new ArrayList();

   public boolean containsBlock(net.minecraft.a.a_2 block) {
      Iterator iterator = this.blocks.iterator();

      net.minecraft.a.a_2 listed;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         listed = (net.minecraft.a.a_2)iterator.next();
      } while(listed != block);

      return true;
   }

   public ArrayList getBlocks() {
      return this.blocks;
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

            this.sendMessage("Removed xray block");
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
            this.sendMessage("Added xray block");
        } catch (Exception ex) {
            printUsage();
        }
      } else {
         printUsage();
      }

   }

   public XRayModule() {
      super("XRay", "", -1, Category.RENDER, ModuleType.XRay, ".xray");
      this.blocks.add(net.minecraft.h.b_2.o);
      this.blocks.add(net.minecraft.h.b_2.ag);
      this.blocks.add(net.minecraft.h.b_2.p);
      this.blocks.add(net.minecraft.h.b_2.aC);
      this.blocks.add(net.minecraft.h.b_2.x);
      this.blocks.add(net.minecraft.h.b_2.bP);
      this.blocks.add(net.minecraft.h.b_2.q);
   }

   @Override
   public void onEnable() {
      ClientAccess.getInstance().getMinecraft().renderGlobal.d();
      super.onEnable();
   }

   @Override
   public void onDisable() {
      ClientAccess.getInstance().getMinecraft().renderGlobal.d();
      super.onDisable();
   }

}
