package app.module.player;

import app.client.Client;
import app.client2.ClientAccess;
import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import net.minecraft.g.g.a_2;

import java.util.Map;
import java.util.WeakHashMap;

public class HackerDetectorModule extends Module {
    private int flyTicks;
    private int speedTicks;
    private final Map<a_2, Integer> flyTicksByPlayer = new WeakHashMap<a_2, Integer>();
    private final Map<a_2, Integer> speedTicksByPlayer = new WeakHashMap<a_2, Integer>();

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
                Integer storedFly = this.flyTicksByPlayer.get(entity2);
                Integer storedSpeed = this.speedTicksByPlayer.get(entity2);
                this.flyTicks = storedFly == null ? 0 : storedFly;
                this.speedTicks = storedSpeed == null ? 0 : storedSpeed;
                int speedBefore = this.speedTicks;
                if (entity2.U < entity2.w_2 - 0.4) {
                    ++this.flyTicks;
                } else {
                    this.flyTicks = 0;
                }
                if (this.flyTicks >= 50) {
                    Client.getInstance().getChatHud().addMessage("Player " + entity2.fd_() + " tried to fly.");
                    this.flyTicks = 0;
                }
                this.flyTicksByPlayer.put(entity2, this.flyTicks);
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
                if (this.speedTicks == speedBefore) {
                    this.speedTicks = 0;
                }
                this.speedTicksByPlayer.put(entity2, this.speedTicks);
                if (this.speedTicks < 50) continue;
                Client.getInstance().getChatHud().addMessage("Player " + entity2.fd_() + " tried to use speed hacks.");
                this.speedTicks = 0;
                this.speedTicksByPlayer.put(entity2, this.speedTicks);
                continue;
            }
        }
    }
}
