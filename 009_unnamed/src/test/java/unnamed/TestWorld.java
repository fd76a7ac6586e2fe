package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The example's level (ground, pool, roofed corner, player by the pool), quiet, recording the events sent. */
class TestWorld extends MobsExample.World {
    final List<Integer> levelEvents = new ArrayList<>();
    final List<String> entityEvents = new ArrayList<>();

    TestWorld(final Difficulty difficulty) {
        super(difficulty);
    }

    @Override
    void say(final String text) {
    }

    @Override
    public void levelEvent(final Player except, final int type, final BlockPos pos, final int data) {
        this.levelEvents.add(type);
    }

    @Override
    public void broadcastEntityEvent(final Entity entity, final byte event) {
        this.entityEvents.add(entity + ":" + event);
    }

    /** Turns the player so that its hits send things from one entity toward the middle of another. */
    static void aim(final Player player, final Entity from, final Entity to) {
        final double dx = to.x - from.x;
        final double dy = to.y + to.getBbHeight() / 2.0 - from.y;
        final double dz = to.z - from.z;
        player.yRot = (float)Math.toDegrees(-Mth.atan2(dx, dz));
        player.xRot = (float)Math.toDegrees(-Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }
}
