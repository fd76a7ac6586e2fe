/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Potion helpers.
 */
package net.minecraft.n;

import java.util.List;
import net.minecraft.j.bi;

public final class l {
    private l() {
    }

    /** The effects a stack gives. */
    public static List<d> a(bi stack) {
        return stack.effects;
    }
}
