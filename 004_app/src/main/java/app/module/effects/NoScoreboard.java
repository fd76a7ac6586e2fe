package app.module.effects;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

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
