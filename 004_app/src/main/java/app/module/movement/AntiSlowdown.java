package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

/**
 * Anti-Slowdown Module
 * <p>
 * Prevents the player from being slowed down
 */
public class AntiSlowdown extends Module {
    /**
     * Constructor
     */
    public AntiSlowdown() {
        // Invoke the Super Constructor
        super("Anti Slowdown", "", -1, Category.MOVEMENT, ModuleType.AntiSlowness, null);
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
        super.onDisable();
    }

    /**
     * Called when the game ticks
     */
    @Override
    public void onTick() {
        try {
            if (ClientAccess.getInstance().getMinecraft().thePlayer.G_2 && ClientAccess.getInstance().getMinecraft().thePlayer.aq() && ClientAccess.getInstance().getMinecraft().gameSettings.W.a) {
                ClientAccess.getInstance().getMinecraft().thePlayer.cK();
            }
        } catch (NullPointerException e) {
            toggle();
        }
    }
}
