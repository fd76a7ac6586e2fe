/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Choosing a hotbar slot.
 */
package net.minecraft.l.d.a;

public class o implements net.minecraft.l.L {
    public final int slot;

    public o(int slot) {
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "hotbar slot " + slot;
    }
}
