/*
 * Turns a seven-level probability distribution, or a precomputed zero-based weighted value, into a
 * similarity score on the 1 to 7 scale, and finds a stored choice again from either its constant
 * name or its label.
 */
package pseudo;

import java.util.Map;

/** Converts ranked Likert probabilities into a single pairwise similarity score. */
enum VisualScoreMethod {
    WEIGHTED("Probability-weighted"),
    MOST_LIKELY("Highest probability");

    private final String label;

    VisualScoreMethod(String label) {
        this.label = label;
    }

    @Override public String toString() {
        return label;
    }

    /**
     * Matches either the constant name or the display label, so both stored forms load; returns
     * null when neither matches.
     */
    static VisualScoreMethod fromStored(String value) {
        for (VisualScoreMethod method : values()) {
            if (method.name().equals(value) || method.toString().equals(value)) {
                return method;
            }
        }
        return null;
    }

    double score(double weightedZeroBased, Map<Integer, Double> probabilities) {
        if (this == WEIGHTED) {
            return weightedZeroBased + 1.0;
        }
        // The strict comparison keeps the lower level on ties. For example, if level 3 holds the
        // largest probability, the result is 4.
        int best = 0;
        for (int level = 1; level < 7; level++) {
            if (probabilities.get(level) > probabilities.get(best)) {
                best = level;
            }
        }
        return best + 1;
    }
}
