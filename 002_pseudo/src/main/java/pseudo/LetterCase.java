package pseudo;

/** Letter case options with their display labels. */
enum LetterCase {
	LOWERCASE("Lowercase"),
	UPPERCASE("Uppercase"),
	BOTH("Both cases"),
	UNCASED("No letter case");

	private final String label;

	LetterCase(String label) {
		this.label = label;
	}

	/**
	 * Returns the display label, e.g. "Both cases" for BOTH.
	 */
	@Override
	public String toString() {
		return label;
	}
}
