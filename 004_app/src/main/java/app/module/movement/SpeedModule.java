package app.module.movement;

import app.client2.ClientAccess;
import app.client2.StringUtil;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class SpeedModule
        extends Module {
    private float savedWalkSpeed;
    private boolean saveNeeded = true;
    private double speedMultiplier = 1.8;

    public SpeedModule() {
        super("Speed", "", 45, Category.MOVEMENT, ModuleType.Speed, ".walkspeed");
    }

    @Override
    public void onCommand(String string) {
        if (StringUtil.countMatches(string, " ") == 1) {
            try {
                this.speedMultiplier = Double.valueOf(string.split(" ")[1]);
                this.printMessage("Set walk speed to " + string.split(" ")[1]);
            } catch (NumberFormatException e) {
                this.printUsage();
            }
        } else {
            this.printUsage();
        }
    }

    public void onReset() {
    }

    @Override
    public void onEnable() {
        super.onEnable();
    }

    @Override
    public void onDisable() {
        if (!this.saveNeeded) {
            ClientAccess.getInstance().getPlayer().bT.b(this.savedWalkSpeed);
        }
        this.saveNeeded = true;
        super.onDisable();
    }

    @Override
    public void onUpdate() {
        if (!this.isEnabled()) {
            return;
        }
        if (this.saveNeeded) {
            this.saveNeeded = false;
            this.savedWalkSpeed = ClientAccess.getInstance().getPlayer().bT.b();
        }
        if (!ClientAccess.getInstance().getPlayer().N() && (ClientAccess.getInstance().getPlayer().bq != 0.0f || ClientAccess.getInstance().getPlayer().bp != 0.0f)) {
            if (ClientAccess.getInstance().getPlayer().bq > 0.0f && !ClientAccess.getInstance().getPlayer().H_2) {
                ClientAccess.getInstance().getPlayer().b(true);
            }
            if (ClientAccess.getInstance().getPlayer().G_2) {
                ClientAccess.getInstance().getPlayer().y_2 *= this.speedMultiplier;
                ClientAccess.getInstance().getPlayer().A_2 *= this.speedMultiplier;
                // cap the horizontal speed
                double d = Math.sqrt(Math.pow(ClientAccess.getInstance().getPlayer().y_2, 2.0) + Math.pow(ClientAccess.getInstance().getPlayer().A_2, 2.0));
                double d2 = 10.0;
                if (d > d2) {
                    ClientAccess.getInstance().getPlayer().y_2 = ClientAccess.getInstance().getPlayer().y_2 / d * d2;
                    ClientAccess.getInstance().getPlayer().A_2 = ClientAccess.getInstance().getPlayer().A_2 / d * d2;
                }
            }
        }
    }
}
