package app.module.effects;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

public class NoNetherPortal extends Module {
    public NoNetherPortal() {
        super("No Nether Portal", "", -1, Category.EFFECTS, ModuleType.NetherPortal, null);
    }
}
