package app.module.chat;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

/**
 * ColorCodes Module
 * <p>
 * Custom Chat Colors Module
 */
public class ColorCodes extends Module {

    /**
     * Constructor
     */
    public ColorCodes() {
        super("Color Codes", "", -1, Category.CHAT, ModuleType.ChatColor, null);
    }

}
