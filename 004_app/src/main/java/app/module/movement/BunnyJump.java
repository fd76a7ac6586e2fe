package app.module.movement;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class BunnyJump extends Module {

    /**
     * Constructor
     */
    public BunnyJump() {
        super("Bunny Jump", "", -1, Category.MOVEMENT, ModuleType.BunnyJump, null);
    }

}
