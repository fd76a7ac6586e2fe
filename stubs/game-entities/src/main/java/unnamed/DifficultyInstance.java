// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** The difficulty at a place: here 0.75 per step of the level's difficulty (0 on peaceful, 2.25 on hard). */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(final Difficulty base) {
        this.effectiveDifficulty = base.getId() * 0.75f;
    }

    public float getEffectiveDifficulty() {
        return this.effectiveDifficulty;
    }
}
