package app.module.player;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import module.data.MotionState;

public class DerpModule
        extends Module {

    public DerpModule() {
        super("Derp", "", -1, Category.PLAYER, ModuleType.Derp, null);
    }

    @Override
    public void onRotation(MotionState motionState) {

        motionState.yaw = ClientAccess.getInstance().getPlayer().B_2
                + (float) (Math.random() * 360.0 - 180.0);

        motionState.pitch = (float) (Math.random() * 180.0 - 90.0);
    }
}
