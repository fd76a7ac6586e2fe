/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Armour: the slot it is worn in and how
 * much it protects.
 */
package net.minecraft.j;

import net.minecraft.i.C;

public class D extends e {
    public final C j;
    public final int k;

    public D(int id, String name, C slot, int protection) {
        super(id, name);
        this.j = slot;
        this.k = protection;
    }
}
