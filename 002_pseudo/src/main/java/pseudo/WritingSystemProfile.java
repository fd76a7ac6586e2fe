package pseudo;

/** Properties of a writing system: whether it is alphabetic and whether its units are given explicitly. */
enum WritingSystemProfile {
    /**
     * Each constant passes (alphabetic, explicitUnits); only HANGUL sets both.
     */
    LETTERS(true, false),

    HANGUL(true, true),

    UNITS(false, true);

    private final boolean alphabetic;
    private final boolean explicitUnits;

    WritingSystemProfile(boolean alphabetic, boolean explicitUnits) {
        this.alphabetic = alphabetic;
        this.explicitUnits = explicitUnits;
    }

    boolean alphabetic() {
        return alphabetic;
    }

    boolean explicitUnits() {
        return explicitUnits;
    }
}
