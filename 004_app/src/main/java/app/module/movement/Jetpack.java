package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;

public class Jetpack extends Module {
    public Jetpack() {
        super("Jetpack", "", -1, Category.MOVEMENT, ModuleType.Jetpack, null);
    }

        @Override
    public void onUpdateMotion(net.minecraft.client.b.c_2 event) {

        ClientAccess.getInstance().getPlayer().z_2 += .7;

        if(ClientAccess.getInstance().getPlayer().bq > 0) {
            ClientAccess.getInstance().getPlayer().y_2 *= 1.8;
            ClientAccess.getInstance().getPlayer().A_2 *= 1.8;

            final double currentMovementSpeed = Math.sqrt(Math.pow(ClientAccess.getInstance().getPlayer().y_2, 2) + Math.pow(ClientAccess.getInstance().getPlayer().A_2, 2));
            final double maxSpeed = 10;

            if(currentMovementSpeed > maxSpeed) {
                ClientAccess.getInstance().getPlayer().y_2 = (ClientAccess.getInstance().getPlayer().y_2 / currentMovementSpeed) * maxSpeed;
                ClientAccess.getInstance().getPlayer().A_2 = (ClientAccess.getInstance().getPlayer().A_2 / currentMovementSpeed) * maxSpeed;
            }

        }

        super.onUpdateMotion(event);

    }
}
