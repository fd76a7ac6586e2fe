package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class SafeWalkModule
        extends Module {
    public SafeWalkModule() {
        super("Safe Walk", "", 46, Category.MOVEMENT, ModuleType.SafeWalk, null);
    }

    @Override
    public void onEnable() {
        super.onEnable();
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }
}
