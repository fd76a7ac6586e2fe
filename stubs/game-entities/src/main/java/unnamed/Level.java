// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A level: blocks (air, stone, water), the entities it ticks, difficulty and time of day. Sounds, particles,
 * level events and entity events go to the players' clients in the game; here they do nothing unless a subclass
 * shows them.
 */
public class Level implements LevelAccessor {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private int topY = Integer.MIN_VALUE;
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime = 6000L;

    public Level(final boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public void setBlock(final BlockPos pos, final BlockState state) {
        if (state == BlockState.AIR) {
            this.blocks.remove(pos);
        }
        else {
            this.blocks.put(pos, state);
            this.topY = Math.max(this.topY, pos.getY());
        }
    }

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        return this.blocks.getOrDefault(pos, BlockState.AIR);
    }

    @Override
    public FluidState getFluidState(final BlockPos pos) {
        return this.getBlockState(pos).getFluidState();
    }

    private boolean anyAbove(final BlockPos pos, final boolean solidOnly) {
        for (int y = pos.getY() + 1; y <= this.topY; ++y) {
            final BlockState state = this.getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (solidOnly ? state.isSolid() : state != BlockState.AIR) {
                return true;
            }
        }
        return false;
    }

    @Override
    public float getBrightness(final BlockPos pos) {
        if (this.getBlockState(pos).isSolid() || this.anyAbove(pos, true)) {
            return 0.0f;
        }
        return this.isDay() ? 1.0f : 0.25f;
    }

    @Override
    public boolean canSeeSky(final BlockPos pos) {
        return !this.anyAbove(pos, false);
    }

    @Override
    public boolean canSeeSkyFromBelowWater(BlockPos pos) {
        while (this.getBlockState(pos.above()) == BlockState.WATER) {
            pos = pos.above();
        }
        return this.canSeeSky(pos);
    }

    /**
     * This stub ignores the entity and counts every solid block as solid on top. In the game the
     * answer depends on the shape of the block's top face, so a block such as a bottom slab is not
     * solid on top.
     */
    public boolean isTopSolid(final BlockPos pos, final Entity entity) {
        return this.getBlockState(pos).isSolid();
    }

    /** The boxes of the solid blocks that overlap the box or touch it. */
    public List<AABB> getBlockCollisions(final AABB box) {
        final List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); ++x) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); ++y) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); ++z) {
                    if (this.getBlockState(new BlockPos(x, y, z)).isSolid()) {
                        boxes.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
                    }
                }
            }
        }
        return boxes;
    }

    @Override
    public boolean noCollision(final Entity entity, final AABB box) {
        for (final AABB block : this.getBlockCollisions(box)) {
            if (block.intersects(box)) {
                return false;
            }
        }
        return true;
    }

    /** True when a water block overlaps the box. */
    public boolean containsWater(final AABB box) {
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); ++x) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); ++y) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); ++z) {
                    if (this.getBlockState(new BlockPos(x, y, z)) == BlockState.WATER) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isUnobstructed(final Entity entity) {
        for (final LivingEntity other : this.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox())) {
            if (other != entity) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Difficulty getDifficulty() {
        return this.difficulty;
    }

    public void setDifficulty(final Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * This stub ignores the position, so the local difficulty depends only on the level's
     * difficulty setting. In the game it also grows with the time players have spent in the chunk
     * and with the moon phase.
     */
    @Override
    public DifficultyInstance getCurrentDifficultyAt(final BlockPos pos) {
        return new DifficultyInstance(this.difficulty);
    }

    public long getGameTime() {
        return this.gameTime;
    }

    public void setDayTime(final long dayTime) {
        this.dayTime = dayTime;
    }

    /** Day is the first 13000 of every 24000 ticks. */
    public boolean isDay() {
        return this.dayTime % 24000L < 13000L;
    }

    public boolean addFreshEntity(final Entity entity) {
        this.entities.add(entity);
        this.entitiesById.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(final int id) {
        return this.entitiesById.get(id);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(final Class<T> type, final AABB box) {
        final List<T> found = new ArrayList<>();
        for (final Entity entity : this.entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** One tick: every entity ticks once, in the order added; removed entities leave the level. */
    public void tick() {
        ++this.gameTime;
        ++this.dayTime;
        for (final Entity entity : new ArrayList<>(this.entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        for (final Entity entity : new ArrayList<>(this.entities)) {
            if (entity.isRemoved()) {
                this.entities.remove(entity);
                this.entitiesById.remove(entity.getId());
            }
        }
    }

    /** Hurts the living entities within twice the power of the centre, more near it; blocks stay. */
    public void explode(final Entity causer, final double x, final double y, final double z, final float power) {
        final double radius = power * 2.0;
        for (final LivingEntity entity : this.getEntitiesOfClass(LivingEntity.class, new AABB(x, y, z, x, y, z).inflate(radius))) {
            final double dx = entity.x - x;
            final double dy = entity.y + entity.getBbHeight() / 2.0 - y;
            final double dz = entity.z - z;
            final double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance < radius) {
                entity.hurt(DamageSource.explosion(causer), (float)((1.0 - distance / radius) * 7.0 * radius + 1.0));
            }
        }
        this.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 4.0f, 1.0f);
    }

    /** Sends a numbered event at a position to the players' clients (except the given player). */
    public void levelEvent(final Player except, final int type, final BlockPos pos, final int data) {
    }

    /** Sends a numbered event about an entity to the clients (2 hurt, 3 death; mobs send their own). */
    public void broadcastEntityEvent(final Entity entity, final byte event) {
    }

    public void playSound(final Player except, final double x, final double y, final double z, final SoundEvent sound, final SoundSource source, final float volume, final float pitch) {
    }

    public void playLocalSound(final double x, final double y, final double z, final SoundEvent sound, final SoundSource source, final float volume, final float pitch, final boolean distanceDelay) {
    }

    public void addParticle(final ParticleType type, final double x, final double y, final double z, final double dx, final double dy, final double dz) {
    }
}
