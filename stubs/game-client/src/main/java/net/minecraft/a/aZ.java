/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A liquid block.
 */
package net.minecraft.a;

public class aZ extends a_2 {
    aZ(int id, String name, net.minecraft.a.a.c_2 material) {
        super(id, name, material);
    }
}
