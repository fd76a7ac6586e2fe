package app.module.chat;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

/**
 * Name Protect
 */
public class NameProtect extends Module {

    /**
     * Constructor
     */
    public NameProtect() {
        super("Name Protect", "", -1, Category.CHAT, ModuleType.NameProtect, null);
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

}
