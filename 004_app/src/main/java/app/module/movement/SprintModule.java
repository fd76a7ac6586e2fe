package app.module.movement;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class SprintModule extends Module {
    public SprintModule() {
        super("Sprint", "", -1, Category.MOVEMENT, ModuleType.Sprint, null);
    }

    @Override
    public void onEnable() {
        super.onEnable();
    }

    @Override
    public void onDisable() {
        ClientAccess.getInstance().getTimer().aA = 1.0f;
        super.onDisable();
    }

    @Override
    public void onUpdate() {
        if (!this.isEnabled()) {
            return;
        }
        if (!ClientAccess.getInstance().getPlayer().H_2 && ClientAccess.getInstance().getPlayer().bq > 0.0f) {
            ClientAccess.getInstance().getPlayer().b(true);
        } else {
            ClientAccess.getInstance().getPlayer().b(false);
        }
    }
}
