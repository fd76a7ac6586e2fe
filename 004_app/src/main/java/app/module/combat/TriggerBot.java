package app.module.combat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import app.client2.NumberSetting;
import app.client.core.util.combat.ElapsedTimer;

import net.minecraft.t.H;

/**
 * Trigger Bot Module
 * <p>
 * Auto-attacks enemies delayed when you place the crosshair on them
 */
public class TriggerBot extends Module {

    /**
     * Config option to tune the range
     */
    private NumberSetting range = new NumberSetting("Triggerbot Range", 4.0F, 1.0F, 10.0F);

    /**
     * Config option to tune the speed
     */
    private NumberSetting speed = new NumberSetting("Triggerbot Speed", 8.2F, 1.0F, 20.0F);

    /**
     * Timer
     */
    private ElapsedTimer timer;

    /**
     * Config option to change random
     */
    private NumberSetting randomDelay;

    /**
     * Constructor
     */
    public TriggerBot() {
        super("TriggerBot", "", 21, Category.COMBAT, ModuleType.TriggerBot, null);
        this.timer = new ElapsedTimer();
        this.timer.setRandomized(true);
        this.randomDelay = new NumberSetting(
                String.format("%s Random", this.getName()), 50.0F, 1.0F, 250.0F, true
        );
    }

    /**
     * Called when the game renders a tick
     */
    @Override
    public void onRenderTick() {

        // Module is not enabled
        if (!isEnabled()) {
            return;
        }

        net.minecraft.g.a_2 target = ClientAccess.getInstance().getMinecraft().entityRenderer.d;

        timer.setRandomRange((int) this.randomDelay.getValue());

        if (target != null && target instanceof net.minecraft.g.g.a_2) {
            if (canAttack(target)) {

                if (timer.hasElapsed(1000F / speed.getValue())) {

                    net.minecraft.g.a_2 ent = target;

                    if (ent instanceof net.minecraft.g.g.a_2) {

                        net.minecraft.g.g.a_2 pl = (net.minecraft.g.g.a_2) ent;

                        if (ent.aU()) {
                            return;
                        } else if (pl.bT.d) {
                            return;
                        }

                    }

                    ClientAccess.getInstance().getPlayer().a(H.MAIN_HAND);
                    ClientAccess.getInstance().getMinecraft().playerController.a(
                            ClientAccess.getInstance().getPlayer(), target
                    );

                    timer.reset();

                }
            }
        }

        super.onRenderTick();
    }

    /**
     * Returns if the player in crosshair is able to be attacked
     *
     * @param entity Entity to check
     * @return Boolean
     */
    private boolean canAttack(net.minecraft.g.a_2 entity) {

        boolean canNot = entity.M_2;

        return ClientAccess.getInstance().getPlayer().c(entity) <= this.range.getValue()
                && ClientAccess.getInstance().getPlayer().z(entity);

    }

}
