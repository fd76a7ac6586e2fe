package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.client.Minecraft;

/**
 * Fast Ladders Module
 * <p>
 * Allows for super fast ladder climbing
 */
public class FastLadders extends Module {
    public FastLadders() {
        super("Fast Ladders", "", 47, Category.MOVEMENT, ModuleType.FastLadders, null);
    }
    
    @Override
    public void onTick() {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.thePlayer.eM_() && mc.thePlayer.H_2)
            mc.thePlayer.z_2 = 0.2872;
    }
}
