/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The empty block.
 */
package net.minecraft.a;

public class c_2 extends a_2 {
    c_2(int id, String name) {
        super(id, name, net.minecraft.a.a.c_2.a);
    }
}
