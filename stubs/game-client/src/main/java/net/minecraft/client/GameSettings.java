/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The options: the movement and use
 * keys, gamma, view bobbing and the camera mode. The code never names this type.
 */
package net.minecraft.client;

public class GameSettings {
    /** Forward, back, jump, sneak and use-item keys. */
    public final KeyBinding S = new KeyBinding(), U = new KeyBinding(), W = new KeyBinding(),
            X = new KeyBinding(), ac = new KeyBinding();
    public float aA = 1.0F;
    public boolean e = true;
    /** 0 first person, 1 behind, 2 in front. */
    public int as_2;
}
