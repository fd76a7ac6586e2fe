package app.module.effects;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

/**
 * Module for disabling hurtcam
 */
public class NoHurtcam extends Module {

    /**
     * Constructor
     */
    public NoHurtcam() {
        super("No Hurtcam", "", -1, Category.EFFECTS, ModuleType.Hurtcam, null);
    }

}
