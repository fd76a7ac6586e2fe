package app.module.combat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;
import app.client2.ClientAccess;
import app.client2.NumberSetting;
import app.client2.StringUtil;
import app.client.core.util.combat.AttackHelper;
import app.client.core.util.combat.ElapsedTimer;
import app.client.core.util.combat.EntityFinder;

import net.minecraft.g.r;
import net.minecraft.t.H;

/**
 * Kill Aura Module
 * <p>
 * Attacks nearby targets with a randomized delay
 */
public class KillAura extends Module {

    /**
     * Attack Helper Object
     */
    private AttackHelper attack;

    /**
     * Elapsed Timer Object
     */
    private ElapsedTimer timer;

    /**
     * Entity Finder
     */
    private EntityFinder finder;

    /**
     * Current Selected Target
     */
    private r target;

    /**
     * Random Delay handler
     */
    private NumberSetting randomDelay;

    /**
     * Config for rotating
     */
    private boolean rotate = true;

    /**
     * Command Handler
     *
     * @param argument Argument to be passed
     */
    @Override
    public void onCommand(String argument) {
        if (StringUtil.countMatches(argument, " ") == 1) {
            this.rotate = Boolean.valueOf(argument.split(" ")[1]);
            printMessage("Set killaura mode to " + argument.split(" ")[1]);
        } else {
            printUsage();
        }
    }

    /**
     * Constructor
     */
    public KillAura() {

        super("Kill Aura", "", 19, Category.COMBAT, ModuleType.KillAura, ".killaura");
        this.attack = new AttackHelper(this);
        this.timer = new ElapsedTimer();
        this.timer.setRandomized(true);
        this.finder = new EntityFinder(attack);
        this.randomDelay = new NumberSetting(
                String.format("%s Random", this.getName()), 50.0F, 1.0F, 250.0F, true
        );

    }

    /**
     * Called when KillAura is enabled
     */
    @Override
    public void onEnable() {
        super.onEnable();
    }

    /**
     * Called when KillAura is disabled
     */
    @Override
    public void onDisable() {
        super.onDisable();
    }

    /**
     * Run per-motion update
     *
     * @param event Motion Event handler
     */
    @Override
    public void onMotion(net.minecraft.client.b.c_2 event) {

        // The module isn't enabled so not continuing execution
        if (!isEnabled()) {
            return;
        }

        // Begin rotations here (disabled if setting changed)
        if (this.rotate) {
            this.attack.saveRotation(
                    ClientAccess.getInstance().getPlayer()
            );
        }

        // Finding the target
        this.target = this.finder.findTarget(80F, this.attack.getTargetFilter());

        // Target is null
        if (this.target == null) {
            return;
        }

        // Skip players that can't be attacked
        if (this.target instanceof net.minecraft.g.g.a_2) {
            net.minecraft.g.g.a_2 pl = (net.minecraft.g.g.a_2) this.target;
            if (pl.aU()) {
                return;
            } else if (pl.bT.d) {
                return;
            }
        }

        this.attack.faceTarget(this.target, this.finder);

        this.timer.setRandomRange((int) randomDelay.getValue());

        if (this.timer.hasElapsed((float) this.attack.getAttackDelay())) {
            ClientAccess.getInstance().getMinecraft().playerController.a(
                    ClientAccess.getInstance().getPlayer(), this.target
            );
            ClientAccess.getInstance().getConnection().a(
                    new net.minecraft.l.d.a.a_2(H.MAIN_HAND)
            );
            this.attack.recordAttack(this.target.T(), this.timer.getElapsed());
            this.timer.reset();
        }

        // Call the super class
        super.onMotion(event);

    }

    /**
     * Run per-postmotion update
     *
     * @param event Motion Event handler
     */
    @Override
    public void onPostMotion(net.minecraft.client.b.c_2 event) {
        // Valid check
        if (this.attack.isRotating()) {
            this.attack.restoreRotation(
                    ClientAccess.getInstance().getPlayer()
            );
        }
        // Call the super class
        super.onPostMotion(event);
    }

}
