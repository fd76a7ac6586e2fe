package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

/**
 * No-Push Module
 * <p>
 * Disables other entities being able to collide and push the player around
 */
public class NoPush extends Module {

    /**
     * Variable to save prior push
     */
    public float savedPush;

    /**
     * Constructor
     */
    public NoPush() {
        super("No Push", "", -1, Category.MOVEMENT, ModuleType.NoPush, null);
    }

    /**
     * Run per-motion update
     *
     * @param event Motion Event handler
     */
    @Override
    public void onMotion(net.minecraft.client.b.c_2 event) {

        // The module isn't enabled so not continuing execution
        if (!isEnabled()) {
            return;
        }

        try {
            ClientAccess.getInstance().getPlayer().Y = 1F;
        } catch (NullPointerException ignored) {

        }

        // Call the super class
        super.onMotion(event);
    }

    /**
     * Called when the module is enabled
     */
    @Override
    public void onEnable() {

        try {

            this.savedPush = ClientAccess.getInstance().getPlayer().Y;

        } catch (NullPointerException ignored) {
            ;
        }
        super.onEnable();
    }

    /**
     * Called when the module is disabled
     */
    @Override
    public void onDisable() {

        try {

            ClientAccess.getInstance().getPlayer().Y = this.savedPush;

        } catch (NullPointerException ignored) {
            ;
        }
        super.onDisable();
    }

}
