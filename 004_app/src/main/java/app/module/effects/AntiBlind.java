package app.module.effects;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

/**
 * Module to reduce and remove blindness from the screen and players view
 */
public class AntiBlind extends Module {

    /**
     * Constructor
     */
    public AntiBlind() {
        super("AntiBlind", "", -1, Category.EFFECTS, ModuleType.AntiBlind, null);
    }

}
