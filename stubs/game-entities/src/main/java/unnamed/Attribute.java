// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

public class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(final String name, final double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return this.defaultValue;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
