package app.module.player;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import net.minecraft.client.b.c_2;
import net.minecraft.h.A;
import net.minecraft.l.d.a.r;

public class AntiPotionModule extends Module {

    public AntiPotionModule() {
        super("Anti Potion", "", -1, Category.PLAYER, ModuleType.AntiPotion, null);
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
    public void onUpdate() {
        c_2 EP = ClientAccess.getInstance().getMinecraft().thePlayer;

        if (!EP.bT.d && EP.G_2 && !EP.cq().isEmpty() && (EP.b(A.q) || EP.b(A.b) || EP.b(A.g) || EP.b(A.i) || EP.b(A.o) || EP.b(A.r) || EP.b(A.t) || EP.b(A.s))) {
            // flood movement packets while one of these effects is active
            for (int i = 0; i < 1000; ++i) {
                EP.d.a(new r());
            }
        }
    }
}
