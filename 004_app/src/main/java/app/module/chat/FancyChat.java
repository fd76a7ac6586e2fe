package app.module.chat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

/**
 * Fancy Chat Module
 */
public class FancyChat extends Module {

    /**
     * Constructor
     */
    public FancyChat() {
        super("Fancy Chat", "", -1, Category.CHAT, ModuleType.FancyChat, null);
    }

}
