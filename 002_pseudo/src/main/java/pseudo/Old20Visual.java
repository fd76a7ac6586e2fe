/*
 * Computes the mean visual distance from a word to its closest lexicon neighbours, 20 by default.
 * LexicalStatistics.findNeighbors supplies the neighbours; each is scored with a similarity on a 1
 * to 7 scale, turned into a distance between 0 and 1, and averaged. The matrix variant first
 * checks that the word and every neighbour can be expressed in the matrix's units, so an unusable
 * string fails before any scoring or progress report.
 */
package pseudo;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

final class Old20Visual {
    private Old20Visual() {}
    /**
     * distance is null when too few neighbours were found; candidates is passed through from the
     * neighbour search either way.
     */
    record Result(Double distance, int neighbors, int candidates) {}
    @FunctionalInterface
    interface Similarity { double score(String first, String second) throws Exception; }
    static Result calculate(String word, List<String> lexicon, Similarity similarity,
            IntConsumer neighborProgress, BooleanSupplier cancelled) throws Exception {
        return calculate(word, lexicon, 20, similarity, neighborProgress, cancelled);
    }
    static Result calculate(String word, List<String> lexicon, int neighbors,
            Similarity similarity, IntConsumer neighborProgress, BooleanSupplier cancelled) throws Exception {
        return calculate(word, lexicon, neighbors, similarity, null, neighborProgress, cancelled);
    }
    static Result calculateWithMatrix(String word, List<String> lexicon, int neighbors,
            UnitScoreMatrix matrix, IntConsumer progress, BooleanSupplier cancelled) throws Exception {
        TextUnits.Tokenizer tokenizer = new TextUnits.Tokenizer(matrix.units);
        // Validation uses the matrix's own units, so strings are checked against the same
        // inventory that scores them.
        return calculate(word, lexicon, neighbors, matrix::stringSimilarity,
                value -> matrix.requireString(value, tokenizer), progress, cancelled);
    }
    private static Result calculate(String word, List<String> lexicon, int neighbors,
            Similarity similarity, Consumer<String> validate, IntConsumer neighborProgress,
            BooleanSupplier cancelled) throws Exception {
        LexicalStatistics.NeighborLists lists =
                LexicalStatistics.findNeighbors(word, lexicon, neighbors, cancelled);
        List<LexicalStatistics.Neighbor> close = lists.closest();
        // Validation runs even when there turn out to be too few neighbours.
        if (validate != null) {
            validate.accept(word);
            for (LexicalStatistics.Neighbor neighbor : close) {
                if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
                    throw new CancellationException();
                }
                validate.accept(neighbor.word());
            }
        }
        // With fewer neighbours than requested, no distance is computed and neighbors is reported
        // as 0.
        if (close.size() < neighbors) return new Result(null, 0, lists.oldCandidates());
        double sum = 0;
        for (int i = 0; i < close.size(); i++) {
            if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }
            double score = similarity.score(word, close.get(i).word());
            // NaN, infinite or out-of-range scores abort the whole calculation; for example a
            // score of 4 adds (7 - 4) / 6 = 0.5 below.
            if (!Double.isFinite(score) || score < 1 || score > 7) {
                throw new IllegalArgumentException("Invalid visual similarity score");
            }
            // Similarity 7 maps to distance 0, similarity 1 to distance 1.
            sum += (7 - score) / 6;
            // Progress reports how many neighbours have been scored so far, starting at 1.
            neighborProgress.accept(i + 1);
        }
        // Example: 20 neighbours each scored 4 give a sum of 10 and a distance of 0.5.
        return new Result(sum / neighbors, neighbors, lists.oldCandidates());
    }
}
