// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

public final class ParticleTypes {
    public static final ParticleType BUBBLE = new ParticleType("bubble");

    private ParticleTypes() {
    }
}
