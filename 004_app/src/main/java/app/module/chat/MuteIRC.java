package app.module.chat;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

/**
 * Mute IRC Module
 * <p>
 * Stops your IRC Client from showing messages
 */
public class MuteIRC extends Module {

    /**
     * Constructor
     */
    public MuteIRC() {
        super("Mute IRC", "", -1, Category.CHAT, ModuleType.MuteIRC, null);
    }

}
