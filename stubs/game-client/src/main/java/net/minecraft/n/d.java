/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A potion effect.
 */
package net.minecraft.n;

import net.minecraft.h.A;

public class d {
    private final A potion;

    public d(A potion) {
        this.potion = potion;
    }

    /** The kind of effect. */
    public A a() {
        return potion;
    }
}
