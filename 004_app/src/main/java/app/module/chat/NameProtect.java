package app.module.chat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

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
