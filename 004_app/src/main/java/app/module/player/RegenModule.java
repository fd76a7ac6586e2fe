package app.module.player;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.client.Minecraft;
import net.minecraft.l.d.a.r;

public class RegenModule extends Module {
    public RegenModule() {
        super("Regen", "", -1, Category.PLAYER, ModuleType.Regen, null);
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
        Minecraft mc = Minecraft.getMinecraft();
        if (!mc.thePlayer.bT.d & mc.thePlayer.bW().a() > 2 & mc.thePlayer.cs() < 20.0f & mc.thePlayer.cs() != 0.0f) {
            // flood movement packets while hurt
            for (int i = 0; i < 1000; ++i) {
                mc.thePlayer.d.a(new r());
            }
        }
    }
}
