/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). An equipment slot; the armour slots
 * come after the two hands, feet first.
 */
package net.minecraft.i;

public enum C {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
