package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.client.Minecraft;

public class SpiderModule
        extends Module {
    public SpiderModule() {
        super("Spider", "", -1, Category.MOVEMENT, ModuleType.Spider, null);
    }

    @Override
    public void onUpdate() {
        if (this.isEnabled() && Minecraft.getMinecraft().thePlayer.H_2) {
            Minecraft.getMinecraft().thePlayer.z_2 = 0.2;
        }
    }
}
