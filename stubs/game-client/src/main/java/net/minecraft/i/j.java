/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An open chest: the chest's slots
 * first, then the player's inventory and hotbar.
 */
package net.minecraft.i;

import net.minecraft.g.g.g;

public class j extends c_2 {
    private final Inventory chest;

    public j(int windowId, Inventory chest, g player) {
        super(windowId);
        this.chest = chest;
        add(chest.items, 0, chest.y());
        add(player.a, 9, 36);
        add(player.a, 0, 9);
    }

    /** The chest's inventory. */
    public Inventory a() {
        return chest;
    }
}
