// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

public class EntityDimensions {
    public final float width;
    public final float height;

    public EntityDimensions(final float width, final float height) {
        this.width = width;
        this.height = height;
    }
}
