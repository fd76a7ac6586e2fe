package app.module.chat;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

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
