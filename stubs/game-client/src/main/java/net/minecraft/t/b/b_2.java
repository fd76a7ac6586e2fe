/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A block position.
 */
package net.minecraft.t.b;

public class b_2 {
    private final int x, y, z;

    public b_2(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block an entity stands in. */
    public b_2(net.minecraft.g.a_2 entity) {
        this(n.c(entity.v), n.c(entity.w_2), n.c(entity.x_2));
    }

    public int a() {
        return x;
    }

    public int b() {
        return y;
    }

    public int c() {
        return z;
    }

    /** This position moved by the offsets. */
    public b_2 b(int dx, int dy, int dz) {
        return new b_2(x + dx, y + dy, z + dz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && ((b_2) o).x == x && ((b_2) o).y == y && ((b_2) o).z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
