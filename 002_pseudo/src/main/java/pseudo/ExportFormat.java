/*
 * Defines the two table export formats, each pairing a display label with a file extension that
 * has no leading dot.
 */
package pseudo;

/** File format of exported tables; stored by name. */
enum ExportFormat {
    CSV("CSV", "csv"), EXCEL("Excel workbook (.xlsx)", "xlsx");

    private final String label;
    private final String extension;

    ExportFormat(String label, String extension) {
        this.label = label;
        this.extension = extension;
    }

    String extension() {
        return extension;
    }

    /**
     * Returns the label rather than the constant name, so storing a format must use name(), not
     * toString().
     */
    @Override
    public String toString() {
        return label;
    }
}
