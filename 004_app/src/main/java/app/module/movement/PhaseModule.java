package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.client.Minecraft;

public class PhaseModule
        extends Module {
    public PhaseModule() {
        super("Phase", "", -1, Category.MOVEMENT, ModuleType.Phase, null);
    }

    @Override
    public void onDisable() {
        Minecraft.getMinecraft().thePlayer.X = false;
    }

    @Override
    public void onUpdate() {
        Minecraft minecraft = Minecraft.getMinecraft();
        minecraft.thePlayer.X = true;
        minecraft.thePlayer.S = 0.0f;
        minecraft.thePlayer.G_2 = true;
    }
}
