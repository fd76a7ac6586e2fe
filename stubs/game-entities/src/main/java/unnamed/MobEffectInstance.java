// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** An effect with the ticks it has left. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;

    public MobEffectInstance(final MobEffect effect, final int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public MobEffect getEffect() {
        return this.effect;
    }

    public int getDuration() {
        return this.duration;
    }

    /** Counts one tick down; false once the effect has run out. */
    boolean tick() {
        return --this.duration > 0;
    }

    @Override
    public String toString() {
        return this.effect + " for " + this.duration + " ticks";
    }
}
