package app.module.chat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class PlayerChatMute extends Module {

    /**
     * Constructor
     */
    public PlayerChatMute() {
        super("Player Chat Mute", "", -1, Category.CHAT, ModuleType.PlayerChatMute, null);
    }

}
