package a.a.a.f.a.world;

import app.client.module.Category;
import app.client.module.Module;
import app.client.module.ModuleType;

public class FastBreakModule extends Module {

   public FastBreakModule() {
      super("Fast Break", "", -1, Category.WORLD, ModuleType.FastBreak, null);
   }
}
