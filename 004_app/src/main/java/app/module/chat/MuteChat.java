package app.module.chat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

/**
 * Mute Chat Module
 * <p>
 * Stops your entire chat from showing messages from the server
 */
public class MuteChat extends Module {

    /**
     * Constructor
     */
    public MuteChat() {
        super("Mute Chat", "", -1, Category.CHAT, ModuleType.MuteChat, null);
    }

}
