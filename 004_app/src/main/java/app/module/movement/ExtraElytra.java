package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.client.Minecraft;
import net.minecraft.h.z;
import net.minecraft.i.C;
import net.minecraft.j.bi;

/**
 * Extra Elytra Module
 * <p>
 * Adds new features to an active elytra flight
 */
public class ExtraElytra extends Module {

    /**
     * Constructor
     */
    public ExtraElytra() {

        // Invoke the Super Constructor
        super("Extra Elytra", "", -1, Category.MOVEMENT, ModuleType.ExtraElytra, null);

    }

    /**
     * Called when the game ticks
     */
    @Override
    public void onTick() {

        this.update();

        Minecraft mc = Minecraft.getMinecraft();

        bi itemstack = mc.thePlayer.a(C.CHEST);

        if (itemstack == null || itemstack.a() != z.cR) {
            return;
        }

        if (mc.thePlayer.e(7)) {
            if (mc.thePlayer.aq()) {

                //Start flying
                mc.thePlayer.d.a(new net.minecraft.l.d.a.m(mc.thePlayer, net.minecraft.l.d.a.n.START_FALL_FLYING));
                return;
            }

            if (mc.gameSettings.W.a)
                mc.thePlayer.z_2 += 0.08D;
            else if (mc.gameSettings.X.a)
                mc.thePlayer.z_2 -= 0.04D;

            if (mc.gameSettings.S.a && mc.thePlayer.t().b() < 256) {
                float f = (float) Math.toRadians(mc.thePlayer.B_2);
                mc.thePlayer.y_2 -= (net.minecraft.t.b.n.b(f) * 0.05F);
                mc.thePlayer.A_2 += (net.minecraft.t.b.n.c(f) * 0.05F);
            }
            else if (mc.gameSettings.U.a && mc.thePlayer.t().b() < 256) {
                float f = (float) Math.toRadians(mc.thePlayer.B_2);
                mc.thePlayer.y_2 += (net.minecraft.t.b.n.b(f) * 0.05F);
                mc.thePlayer.A_2 -= (net.minecraft.t.b.n.c(f) * 0.05F);
            }

        }

    }

}
