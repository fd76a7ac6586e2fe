/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A player: inventory, containers,
 * what they may do, food and fishing line.
 */
package net.minecraft.g.g;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.WorldClient;
import net.minecraft.i.c_2;

public class a_2 extends net.minecraft.g.r {
    private final GameProfile profile;
    /** Inventory; the inventory's own container; the open container. */
    public final g aD = new g();
    public final c_2 bB;
    public c_2 bC;
    public final Capabilities bT = new Capabilities();
    private final FoodStats food = new FoodStats();
    public net.minecraft.g.h.g bZ;

    public a_2(WorldClient world, GameProfile profile) {
        super(world, profile.getName());
        this.profile = profile;
        bB = new PlayerContainer(aD);
        bC = bB;
    }

    public GameProfile bO() {
        return profile;
    }

    public FoodStats bW() {
        return food;
    }

    @Override
    public float bt() {
        return 1.62F;
    }

    /** The inventory's own window (id 0): result, crafting grid, armour (head first), main, hotbar. */
    private static final class PlayerContainer extends c_2 {
        PlayerContainer(g inventory) {
            super(0);
            add(new net.minecraft.j.bi[5], 0, 5);
            for (int i = 3; i >= 0; i--) {
                add(inventory.b, i, i + 1);
            }
            add(inventory.a, 9, 36);
            add(inventory.a, 0, 9);
        }
    }
}
