package app.module.movement;

import net.minecraft.a.aZ;
import net.minecraft.client.Minecraft;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client.util.DelayTimer;

public class Jesus extends Module {

    /**
     * Delay timer for packets
     */
    DelayTimer timer = new DelayTimer();

    public Jesus() {
        super("Jesus", "", -1, Category.MOVEMENT, ModuleType.Jesus, null);
    }

    @Override
    public void onEnable() {
        super.onEnable();
    }


    @Override
    public void onDisable() {
        super.onDisable();
    }


    @Override
    public void onTick() {
        Minecraft mc = Minecraft.getMinecraft();
        if (this.isOnLiquid() && mc.thePlayer.a(net.minecraft.a.a.c_2.a) && !mc.thePlayer.N()) {
            try {
                if (this.timer.hasPassed(1D)) {

                    mc.thePlayer.z_2 = 0.000000001;

                    mc.thePlayer.y_2 *= 1.2;
                    mc.thePlayer.A_2 *= 1.2;

                    timer.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mc.thePlayer.z_2 = 0.041;
        }
    }

    public boolean isOnLiquid() {
        Minecraft mc = Minecraft.getMinecraft();
        boolean onLiquid = false;
        final int y = (int) mc.thePlayer.F_2.b;
        for (int x = net.minecraft.t.b.n.c(mc.thePlayer.F_2.a); x < net.minecraft.t.b.n.c(mc.thePlayer.F_2.d) + 1; ++x) {
            for (int z = net.minecraft.t.b.n.c(mc.thePlayer.F_2.c); z < net.minecraft.t.b.n.c(mc.thePlayer.F_2.f) + 1; ++z) {
                final net.minecraft.a.a_2 block = mc.theWorld.a(new net.minecraft.t.b.b_2(x, y, z)).h();
                if (block != null && !(block instanceof net.minecraft.a.c_2)) {
                    if (!(block instanceof aZ)) {
                        return false;
                    }
                    onLiquid = true;
                }
            }
        }
        return onLiquid;
    }

}
