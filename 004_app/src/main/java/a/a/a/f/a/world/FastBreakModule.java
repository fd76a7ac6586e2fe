package a.a.a.f.a.world;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class FastBreakModule extends Module {

   public FastBreakModule() {
      super("Fast Break", "", -1, Category.WORLD, ModuleType.FastBreak, null);
   }
}
