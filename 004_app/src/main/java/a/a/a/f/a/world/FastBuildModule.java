package a.a.a.f.a.world;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

public class FastBuildModule extends Module {

   public FastBuildModule() {
      super("Fast Build", "", -1, Category.WORLD, ModuleType.FastBuild, null);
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
      ClientAccess.getInstance().getMinecraft().rightClickDelayTimer = 0;
   }
}
