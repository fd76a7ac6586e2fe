// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** An axis-aligned box. */
public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(final double minX, final double minY, final double minZ, final double maxX, final double maxY, final double maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public AABB move(final double dx, final double dy, final double dz) {
        return new AABB(this.minX + dx, this.minY + dy, this.minZ + dz, this.maxX + dx, this.maxY + dy, this.maxZ + dz);
    }

    public AABB move(final Vec3 v) {
        return this.move(v.x, v.y, v.z);
    }

    public AABB inflate(final double d) {
        return new AABB(this.minX - d, this.minY - d, this.minZ - d, this.maxX + d, this.maxY + d, this.maxZ + d);
    }

    public AABB expandTowards(final double dx, final double dy, final double dz) {
        return new AABB(this.minX + Math.min(dx, 0), this.minY + Math.min(dy, 0), this.minZ + Math.min(dz, 0),
                this.maxX + Math.max(dx, 0), this.maxY + Math.max(dy, 0), this.maxZ + Math.max(dz, 0));
    }

    public boolean intersects(final AABB o) {
        return this.minX < o.maxX && this.maxX > o.minX && this.minY < o.maxY && this.maxY > o.minY && this.minZ < o.maxZ && this.maxZ > o.minZ;
    }

    private double min(final int axis) {
        return axis == 0 ? this.minX : axis == 1 ? this.minY : this.minZ;
    }

    private double max(final int axis) {
        return axis == 0 ? this.maxX : axis == 1 ? this.maxY : this.maxZ;
    }

    /** Shortens a move of {@code box} along one axis (0 x, 1 y, 2 z) so that it stops at this box. */
    public double clip(final AABB box, final int axis, double offset) {
        // The game's AABB has a clip that traces a line between two points, not this one-axis
        // stop, so this stub's stopping rule proves nothing about the game's collisions.
        for (int a = 0; a < 3; ++a) {
            if (a != axis && (box.max(a) <= this.min(a) || box.min(a) >= this.max(a))) {
                return offset;
            }
        }
        if (offset > 0.0 && box.max(axis) <= this.min(axis) + 1.0E-7) {
            offset = Math.min(offset, this.min(axis) - box.max(axis));
        }
        else if (offset < 0.0 && box.min(axis) >= this.max(axis) - 1.0E-7) {
            offset = Math.max(offset, this.max(axis) - box.min(axis));
        }
        return offset;
    }
}
