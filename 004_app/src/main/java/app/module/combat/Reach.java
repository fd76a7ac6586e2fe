package app.module.combat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

/**
 * Reach Module
 */
public class Reach extends Module {

    /**
     * Constructor
     */
    public Reach() {
        super("Reach", "", -1, Category.COMBAT, ModuleType.Reach, null);
    }

}
