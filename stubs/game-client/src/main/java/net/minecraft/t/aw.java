/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). Text helpers.
 */
package net.minecraft.t;

public final class aw {
    private aw() {
    }

    /** The text without its formatting codes (the section sign and the character after it). */
    public static String a(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
