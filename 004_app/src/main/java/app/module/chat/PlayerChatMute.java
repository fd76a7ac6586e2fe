package app.module.chat;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class PlayerChatMute extends Module {

    /**
     * Constructor
     */
    public PlayerChatMute() {
        super("Player Chat Mute", "", -1, Category.CHAT, ModuleType.PlayerChatMute, null);
    }

}
