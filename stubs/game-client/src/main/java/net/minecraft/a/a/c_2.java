/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). What a block is made of.
 */
package net.minecraft.a.a;

public class c_2 {
    public static final c_2 a = new c_2("air");
    public static final c_2 h = new c_2("water");
    public static final c_2 LAVA = new c_2("lava");
    public static final c_2 SOLID = new c_2("solid");

    private final String name;

    private c_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
