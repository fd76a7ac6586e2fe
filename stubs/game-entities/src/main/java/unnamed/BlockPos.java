// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A block position. */
public final class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos(final double x, final double y, final double z) {
        this(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    /** The block the entity stands in. */
    public BlockPos(final Entity entity) {
        this(entity.x, entity.y, entity.z);
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    public BlockPos below() {
        return new BlockPos(this.x, this.y - 1, this.z);
    }

    public BlockPos above() {
        return new BlockPos(this.x, this.y + 1, this.z);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof BlockPos && ((BlockPos)o).x == this.x && ((BlockPos)o).y == this.y && ((BlockPos)o).z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y * 31 + this.z) * 31 + this.x;
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
