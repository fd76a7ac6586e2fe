package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

/**
 * Module to disable fall damage using ground spoof
 */
public class NoFall extends Module {

    /**
     * Constructor
     */
    public NoFall() {

        // Invoke the Super Constructor
        super("NoFall", "", -1, Category.MOVEMENT, ModuleType.NoFall, null);

    }

    /**
     * Called when the module is enabled
     */
    @Override
    public void onEnable() {
        super.onEnable();
    }

    /**
     * Called when the module is disabled
     */
    @Override
    public void onDisable() {
        ClientAccess.getInstance().getPlayer().W = 0.5F;
        super.onDisable();
    }

    /**
     * Called when the game ticks
     */
    @Override
    public void onTick() {
        if (ClientAccess.getInstance().getMinecraft().thePlayer.S > 2.0F) {
            ClientAccess.getInstance().getMinecraft().thePlayer.d.a(
                    new net.minecraft.l.d.a.r(true)
            );
        }

    }

}
