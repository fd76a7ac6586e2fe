package app.module.impl.movement;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

// Walks on air: no fall, and the player counts as on the ground
public class AirWalk extends Module {

    public AirWalk() {
        super("Air Walk", "", -1, Category.MOVEMENT, ModuleType.AirWalk, null);
    }

    @Override
    public void onUpdate() {
        if (!this.isEnabled()) {
            return;
        }
        ClientAccess.getInstance().getPlayer().z_2 = 0.0;
        ClientAccess.getInstance().getPlayer().S = 0.0f;
        ClientAccess.getInstance().getPlayer().G_2 = true;
    }
}
