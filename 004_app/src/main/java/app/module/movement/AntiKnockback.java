package app.module.movement;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

/**
 * Anti-Knockback Module
 * <p>
 * Prevents knockback from hits to the player
 */
public class AntiKnockback extends Module {
    public AntiKnockback() {
        super("Anti Knockback", "", -1, Category.MOVEMENT, ModuleType.AntiKnockback, null);
    }

    @Override
    public void onEnable() {
        super.onEnable();
    }
    @Override
    public void onDisable() {
        super.onDisable();
    }
}
