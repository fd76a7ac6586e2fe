package app.module.player;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.l.d.a.r;

public class AntiFireModule extends Module {

    public AntiFireModule() {
        super("Anti Fire", "", -1, Category.PLAYER, ModuleType.AntiFire, null);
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
        if (!ClientAccess.getInstance().getMinecraft().thePlayer.bT.d && ClientAccess.getInstance().getMinecraft().thePlayer.G_2 && ClientAccess.getInstance().getMinecraft().thePlayer.aP()) {
            // flood movement packets while burning
            for (int i = 0; i < 100; ++i) {
                ClientAccess.getInstance().getMinecraft().thePlayer.d.a(new r());
            }
        }
    }
}
