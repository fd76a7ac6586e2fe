package pseudo;

/** The three n-gram databases. */
enum XgramType {
    MONOGRAMS, BIGRAMS, TRIGRAMS
}
