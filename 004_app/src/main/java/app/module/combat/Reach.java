package app.module.combat;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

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
