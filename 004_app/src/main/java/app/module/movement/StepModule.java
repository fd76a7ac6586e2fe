package app.module.movement;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class StepModule
        extends Module {
    public StepModule() {
        super("Step", "", -1, Category.MOVEMENT, ModuleType.SimpleStep, null);
    }

    @Override
    public void onEnable() {
        super.onEnable();
    }

    @Override
    public void onDisable() {
        ClientAccess.getInstance().getPlayer().W = 0.5f;
        super.onDisable();
    }

    @Override
    public void onUpdate() {
        if (this.isEnabled()) {
            ClientAccess.getInstance().getPlayer().W = 1.0f;
        } else {
            ClientAccess.getInstance().getPlayer().W = 0.5f;
        }
    }
}
