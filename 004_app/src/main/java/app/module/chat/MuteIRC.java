package app.module.chat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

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
