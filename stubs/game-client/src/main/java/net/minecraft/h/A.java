/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The potion effects 004_app names.
 * Only f is known from the code (it heals); the others are told apart by their letters.
 */
package net.minecraft.h;

public final class A {
    public static final A b = new A("b");
    public static final A f = new A("instant_health");
    public static final A g = new A("g");
    public static final A i = new A("i");
    public static final A o = new A("o");
    public static final A q = new A("q");
    public static final A r = new A("r");
    public static final A s = new A("s");
    public static final A t = new A("t");

    private final String name;

    private A(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
