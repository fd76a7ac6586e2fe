package app.module.effects;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class NoNetherPortal extends Module {
    public NoNetherPortal() {
        super("No Nether Portal", "", -1, Category.EFFECTS, ModuleType.NetherPortal, null);
    }
}
