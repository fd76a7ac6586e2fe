// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A water animal. */
public class Squid extends PathfinderMob {
    public Squid(final EntityType<? extends Squid> type, final Level level) {
        super(type, level);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }
}
