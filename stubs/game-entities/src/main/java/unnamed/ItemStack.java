// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

/** A stack of items; EMPTY stands for an empty hand. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);
    private final String item;
    private final int count;

    public ItemStack(final String item, final int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this.count <= 0;
    }

    @Override
    public String toString() {
        return this.count + " " + this.item;
    }
}
