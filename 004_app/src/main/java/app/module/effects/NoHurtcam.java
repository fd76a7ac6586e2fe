package app.module.effects;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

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
