package app.module.movement;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.client.b.c_2;

public class WaterJumpModule
        extends Module {
    public WaterJumpModule() {
        super("Water Jump", "", -1, Category.MOVEMENT, ModuleType.WaterJump, null);
    }

    @Override
    public void onMotion(c_2 event) {
        if (!this.isEnabled()) {
            return;
        }
        if (ClientAccess.getInstance().getPlayer().av() || ClientAccess.getInstance().getPlayer().aq() && !ClientAccess.getInstance().getPlayer().N()) {
            ClientAccess.getInstance().getPlayer().z_2 = 0.0;
            ClientAccess.getInstance().getPlayer().z_2 += 0.5;
            if (ClientAccess.getInstance().getPlayer().bq > 0.0f) {
                ClientAccess.getInstance().getPlayer().y_2 *= 1.8;
                ClientAccess.getInstance().getPlayer().A_2 *= 1.8;
                // cap the horizontal speed
                double d = Math.sqrt(Math.pow(ClientAccess.getInstance().getPlayer().y_2, 2.0) + Math.pow(ClientAccess.getInstance().getPlayer().A_2, 2.0));
                double d2 = 10.0;
                if (d > d2) {
                    ClientAccess.getInstance().getPlayer().y_2 = ClientAccess.getInstance().getPlayer().y_2 / d * d2;
                    ClientAccess.getInstance().getPlayer().A_2 = ClientAccess.getInstance().getPlayer().A_2 / d * d2;
                }
            }
        }
        super.onMotion(event);
    }
}
