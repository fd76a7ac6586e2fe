/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Text formatting codes.
 */
package net.minecraft.t.d;

public enum o {
    RED('c'), GRAY('7');

    private final String code;

    o(char code) {
        this.code = "\u00a7" + code;
    }

    @Override
    public String toString() {
        return code;
    }
}
