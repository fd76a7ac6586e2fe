package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import app.client.util.Checkpoint;
import org.clientbase.settings.api.value.ValueType;

public class Freecam extends Module {
    /**
     * Player Class
     */
    private net.minecraft.client.b.b_2 fakePlayer;

    Checkpoint speed;

    /**
     * Save locations
     */
    private double savedX, savedY, savedZ;

    private Float savedFlySpeed;

    public Freecam() {
        super("Freecam", "", -1, Category.MOVEMENT, ModuleType.Freecam, null);
        this.fakePlayer = null;
        this.speed = new Checkpoint("Flight Speed", 1.0D, 1.0D, 10.0D, ValueType.INTEGER);
    }

    @Override
    public void onEnable() {
        try {

            savedFlySpeed = ClientAccess.getInstance().getPlayer().bT.a();
            savedX = ClientAccess.getInstance().getMinecraft().thePlayer.v;
            savedY = ClientAccess.getInstance().getMinecraft().thePlayer.w_2;
            savedZ = ClientAccess.getInstance().getMinecraft().thePlayer.x_2;

            this.fakePlayer = new net.minecraft.client.b.b_2(
                    ClientAccess.getInstance().getMinecraft().theWorld,
                    ClientAccess.getInstance().getMinecraft().thePlayer.bO()
            );

            this.fakePlayer.a(
                    ClientAccess.getInstance().getMinecraft().thePlayer, true
            );

            this.fakePlayer.q(
                    ClientAccess.getInstance().getMinecraft().thePlayer
            );

            this.fakePlayer.ba = ClientAccess.getInstance().getMinecraft().thePlayer.ba;

            ClientAccess.getInstance().getMinecraft().theWorld.a(
                    -69, this.fakePlayer
            );

            ClientAccess.getInstance().getPlayer().bT.a((float) this.speed.getX() / 10.0f);
            ClientAccess.getInstance().getPlayer().bT.b = true;

        } catch (NullPointerException exception) {
            toggle();
        }

        super.onEnable();
    }

    @Override
    public void onDisable() {
        try {

            ClientAccess.getInstance().getPlayer().bT.b = false;
            if (savedFlySpeed != null) ClientAccess.getInstance().getPlayer().bT.a(savedFlySpeed);
            ClientAccess.getInstance().getMinecraft().thePlayer.a(savedX, savedY, savedZ, ClientAccess.getInstance().getMinecraft().thePlayer.B_2, ClientAccess.getInstance().getMinecraft().thePlayer.C_2);
            // Removing the fake player
            ClientAccess.getInstance().getMinecraft().theWorld.b(
                    -69
            );

            this.fakePlayer = null;
            ClientAccess.getInstance().getMinecraft().renderGlobal.d();
        } catch (NullPointerException ignored) {
        }

        super.onDisable();
    }
}
