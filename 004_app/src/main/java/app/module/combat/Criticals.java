package app.module.combat;

import app.module.Category;
import app.module.Module;
import app.module.ModuleType;

/**
 * Criticals Module
 * <p>
 * Fakes a small hop on the ground so hits land as critical hits
 */
public class Criticals extends Module {

    /**
     * Constructor
     */
    public Criticals() {

        super("Criticals", "", -1, Category.COMBAT, ModuleType.Criticals, null);

    }

    /**
     * Run per-update
     *
     * @param player Player
     * @param pl  Entity
     */
    @Override
    public void onPlayerUpdate(net.minecraft.g.g.a_2 player, net.minecraft.g.a_2 pl) {

        if (player.G_2) {

            if (!player.ar() || !player.av()) {

                player.G_2 = false;
                player.z_2 = 0.07000000029802322D;
                player.S = 0.07F;

            }

        }

        super.onPlayerUpdate(player, pl);

    }

}
