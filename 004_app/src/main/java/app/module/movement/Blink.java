package app.module.movement;

import java.util.ArrayList;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.l.L;

/**
 * Module that holds back packets while the player moves and sends them when disabled
 */
public class Blink extends Module {

    /**
     * Fake Player
     */
    private net.minecraft.client.b.b_2 fakePlayer = null;
    /**
     * Queue for packets
     */
    private static ArrayList packets = new ArrayList();

    /**
     * Constructor
     */
    public Blink() {
        super("Blink", "", -1, Category.MOVEMENT, ModuleType.Blink, null);
    }

    /**
     * Called when the module is enabled
     */
    @Override
    public void onEnable() {

        try {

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

            // Spawn in the player
            ClientAccess.getInstance().getMinecraft().theWorld.a(
                    -69, this.fakePlayer
            );

        } catch (NullPointerException ignored) {
        }

        super.onEnable();

    }

    /**
     * Called when the module is disabled
     */
    @Override
    public void onDisable() {

        try {

            for (Object o : packets) {
                L packet = (L) o;
                ClientAccess.getInstance().getMinecraft().thePlayer.d.a(packet);
            }

            packets.clear();

            // Removing the fake player
            ClientAccess.getInstance().getMinecraft().theWorld.b(
                    -69
            );

            this.fakePlayer = null;

        } catch (NullPointerException ignored) {
        }

        packets.clear();

        super.onDisable();
    }

    /**
     * Queues the packet when the player has moved since the last tick
     *
     * @param packet Packet to hold back
     */
    public void addPacket(L packet) {
        if (ClientAccess.getInstance().getMinecraft().thePlayer.v != ClientAccess.getInstance().getMinecraft().thePlayer.s_2 || ClientAccess.getInstance().getMinecraft().thePlayer.x_2 != Minecraft.getMinecraft().thePlayer.u || ClientAccess.getInstance().getMinecraft().thePlayer.w_2 != Minecraft.getMinecraft().thePlayer.t_2) {
            packets.add(packet);
        }
    }
}
