package app.module.player;

import app.client.Client;
import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.g.g.a_2;

public class HackerDetectorModule extends Module {
    private int flyTicks;
    private int speedTicks;

    public HackerDetectorModule() {
        super("Hacker Detector", "", -1, Category.PLAYER, ModuleType.HackerDetector, null);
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
        for (Object e : ClientAccess.getInstance().getMinecraft().theWorld.c) {
            if (e instanceof a_2) {
                a_2 entity2 = (a_2) e;
                if (entity2 == ClientAccess.getInstance().getPlayer() || entity2.fd_().startsWith("Body #") || entity2.M_2 || !(entity2 instanceof a_2)) continue;
                if (entity2.U < entity2.w_2 - 0.4) {
                    ++this.flyTicks;
                }
                if (this.flyTicks >= 50) {
                    Client.getInstance().getChatHud().addMessage("Player " + entity2.fd_() + " tried to fly.");
                    this.flyTicks = 0;
                }
                if (entity2.T < entity2.v - 0.8) {
                    ++this.speedTicks;
                }
                if (entity2.T > entity2.v + 0.8) {
                    ++this.speedTicks;
                }
                if (entity2.V_2 < entity2.x_2 - 0.8) {
                    ++this.speedTicks;
                }
                if (entity2.V_2 > entity2.x_2 + 0.8) {
                    ++this.speedTicks;
                }
                if (this.speedTicks < 50) continue;
                Client.getInstance().getChatHud().addMessage("Player " + entity2.fd_() + " tried to use speed hacks.");
                this.speedTicks = 0;
                continue;
            }
        }
    }
}
