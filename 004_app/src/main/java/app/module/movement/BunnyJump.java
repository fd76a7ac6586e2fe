package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class BunnyJump extends Module {

    /**
     * Constructor
     */
    public BunnyJump() {
        super("Bunny Jump", "", -1, Category.MOVEMENT, ModuleType.BunnyJump, null);
    }

}
