package app.module.player;

import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.t.b.b_2;
import net.minecraft.t.b.n;

public class AntiAfkModule
        extends Module {
    private b_2 target;
    private Random random;
    private b_2 currentPoint;

    public AntiAfkModule() {
        super("Anti AFK", "", -1, Category.PLAYER, ModuleType.AntiAFK, null);
    }

    @Override
    public void onEnable() {
        try {
            this.target = new b_2(ClientAccess.getInstance().getMinecraft().thePlayer);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.random = new Random();
    }

    public static float distanceToPoint(b_2 blockPosition) {
        float f = (float) (Minecraft.getMinecraft().thePlayer.v - (double) blockPosition.a());
        float f2 = (float) (Minecraft.getMinecraft().thePlayer.x_2 - (double) blockPosition.c());
        return n.d((f -= 0.5f) * f + (f2 -= 0.5f) * f2);
    }

    public static void faceTarget(b_2 blockPosition) {
        double d = (double) blockPosition.a() + 0.5 - Minecraft.getMinecraft().thePlayer.v;
        float f = (float) (Math.atan2((double) blockPosition.c() + 0.5 - Minecraft.getMinecraft().thePlayer.x_2, d) * 180.0 / Math.PI) - 90.0f;
        Minecraft.getMinecraft().thePlayer.B_2 = Minecraft.getMinecraft().thePlayer.B_2 + n.a(f - Minecraft.getMinecraft().thePlayer.B_2);
    }

    @Override
    public void onUpdate() {
        this.updateTimer();
        // pick a new neighbouring point every three seconds
        if (this.hasTimePassed(3000L) || this.currentPoint == null) {
            if (this.target == null) {
                this.onEnable();
            }
            this.currentPoint = this.target.b(this.random.nextInt(3) - 1, 0, this.random.nextInt(3) - 1);
            this.resetTimer();
        }
        AntiAfkModule.faceTarget(this.currentPoint);
        if (AntiAfkModule.distanceToPoint(this.currentPoint) > 0.75) {
            ClientAccess.getInstance().getMinecraft().gameSettings.S.a = true;
        } else {
            ClientAccess.getInstance().getMinecraft().gameSettings.S.a = false;
        }
    }
}
