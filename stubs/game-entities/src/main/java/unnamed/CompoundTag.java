// Stand-in for the game host (not served) that the mobs of 009_unnamed run in; written from their calls.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saved entity data: named values, each with a type id (3 int, 5 float, 6 double; 99 asks for any number). */
public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void putInt(final String key, final int value) {
        this.tags.put(key, value);
    }

    public void putFloat(final String key, final float value) {
        this.tags.put(key, value);
    }

    public void putDouble(final String key, final double value) {
        this.tags.put(key, value);
    }

    private Number number(final String key) {
        final Object value = this.tags.get(key);
        return value instanceof Number ? (Number)value : 0;
    }

    public int getInt(final String key) {
        return this.number(key).intValue();
    }

    public float getFloat(final String key) {
        return this.number(key).floatValue();
    }

    public double getDouble(final String key) {
        return this.number(key).doubleValue();
    }

    public boolean contains(final String key, final int type) {
        final Object value = this.tags.get(key);
        final int id = value instanceof Integer ? 3 : value instanceof Float ? 5 : value instanceof Double ? 6 : 0;
        return id != 0 && (id == type || type == 99);
    }

    @Override
    public String toString() {
        return this.tags.toString();
    }
}
