package app.module.player;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

public class PlayerNotifierModule
        extends Module {
    public PlayerNotifierModule() {
        super("Player Notifier", "", -1, Category.PLAYER, ModuleType.PlayerNotifier, null);
    }
}
