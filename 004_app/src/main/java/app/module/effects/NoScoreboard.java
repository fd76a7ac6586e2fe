package app.module.effects;

import app.client.core.module.Category;
import app.client.core.module.Module;
import app.client.core.module.ModuleType;

/**
 * Module for removing scoreboard from screen
 */
public class NoScoreboard extends Module {

    /**
     * Constructor
     */
    public NoScoreboard() {
        super("No Scoreboard", "", -1, Category.EFFECTS, ModuleType.ScoreBoard, null);
    }

}
