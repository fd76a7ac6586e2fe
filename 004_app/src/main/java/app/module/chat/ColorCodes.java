package app.module.chat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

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
