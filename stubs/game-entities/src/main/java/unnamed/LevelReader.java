// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** What a level tells about its blocks and the room around an entity. */
public interface LevelReader {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** Sky light only: 1 by day and 0.25 by night under open sky (water lets it through), 0 under a solid block. */
    float getBrightness(BlockPos pos);

    /** True when no block, water included, stands above the position. */
    boolean canSeeSky(BlockPos pos);

    /** Like canSeeSky, seen from the surface of the water the position lies in. */
    boolean canSeeSkyFromBelowWater(BlockPos pos);

    /** True when no other living entity overlaps the entity. */
    boolean isUnobstructed(Entity entity);

    /** True when no solid block overlaps the box. */
    boolean noCollision(Entity entity, AABB box);
}
