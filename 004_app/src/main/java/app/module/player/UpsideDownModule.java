package app.module.player;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class UpsideDownModule
        extends Module {
    public UpsideDownModule() {
        super("Upside Down", "", -1, Category.PLAYER, ModuleType.UpsideDown, null);
    }
}
