/*
 * Lists the visual similarity sources with their display labels; fromStored maps a saved constant
 * name back, and null or unknown names become NONE.
 */
package pseudo;

enum OldVisualSource {
    NONE("None"), WHOLE("Visual model (whole strings)"), MATRIX("Unit similarity matrix");
    private final String label;
    OldVisualSource(String label) { this.label = label; }
    @Override public String toString() { return label; }
    static OldVisualSource fromStored(String value) {
        try { return valueOf(value); } catch (IllegalArgumentException | NullPointerException invalid) {
            return NONE;
        }
    }
}
