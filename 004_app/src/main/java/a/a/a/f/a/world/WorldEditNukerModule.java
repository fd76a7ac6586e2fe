package a.a.a.f.a.world;

import app.client.Client;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class WorldEditNukerModule extends Module {

   public WorldEditNukerModule() {
      super("WorldEdit Nuker", "", -1, Category.WORLD, ModuleType.WeNuker, null);
   }

   @Override
   public void onEnable() {
      Client.getInstance().getCommandHandler().execute("sphere 0 5");
      this.toggle();
      super.onEnable();
   }
}
