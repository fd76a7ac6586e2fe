/*
 * Counts unit n-grams of sizes 1 to 3 over a word list, both at each start position and at any
 * position, with a type count and a frequency-weighted token sum for each. The constructor splits
 * each word with HanPseudocharacters.units, sums frequencies per distinct unit sequence, and
 * records the longest word, checking for cancellation as it goes. After construction the maps are
 * read through the accessors, and rows() flattens one size and position into text-sorted rows.
 */
package pseudo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

final class LexiconNgrams {
    /**
     * token is null whenever tokensAvailable is false, so callers can tell "no frequency data"
     * from a zero sum.
     */
    record Row(String text, long type, Double token) {}

    private final Map<LexicalStatistics.Key, LexicalStatistics.Counts> counts = new HashMap<>();
    private final List<List<String>> words;
    private final List<BigDecimal> frequencies;
    private final Map<List<String>, BigDecimal> wordFrequencies = new HashMap<>();
    private final boolean tokensAvailable;
    private int maxPosition;

    LexiconNgrams(List<String> source, List<BigDecimal> frequencies, BooleanSupplier cancelled) {
        // Frequencies are kept only when they line up one-to-one with the source rows; a length
        // mismatch drops them entirely rather than misaligning rows.
        this.frequencies = frequencies == null || frequencies.size() != source.size() ? null :
                Collections.unmodifiableList(new ArrayList<>(frequencies));
        // Token sums need every value present, non-negative and finite as a double; one bad value
        // disables them for the whole lexicon and each n-gram then adds 0.
        tokensAvailable = frequencies != null && frequencies.size() == source.size()
                && frequencies.stream().allMatch(value -> value != null && value.signum() >= 0
                        && Double.isFinite(value.doubleValue()));
        List<List<String>> units = new ArrayList<>(source.size());
        for (int row = 0; row < source.size(); row++) {
            if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) throw new CancellationException();
            List<String> word = HanPseudocharacters.units(source.get(row));
            units.add(word);
            if (this.frequencies != null) {
                BigDecimal value = this.frequencies.get(row);
                // Rows with equal units share one entry: valid values add up (3 and 4 give 7), but
                // any invalid value stores null, and later values never replace that null.
                if (!LexicalStatistics.validFrequency(value)) wordFrequencies.put(word, null);
                else if (!wordFrequencies.containsKey(word)) wordFrequencies.put(word, value);
                else if (wordFrequencies.get(word) != null) wordFrequencies.put(word, wordFrequencies.get(word).add(value));
            }
            // maxPosition ends as the unit count of the longest word and bounds maxPosition(size).
            maxPosition = Math.max(maxPosition, word.size());
            double frequency = tokensAvailable ? frequencies.get(row).doubleValue() : 0;
            for (int size = 1; size <= 3; size++) for (int position = 0; position + size <= word.size(); position++) {
                // The check runs at position 0 and then every 1024 positions, so each n-gram size
                // of each word checks at least once without polling on every step.
                if ((position & 1023) == 0 && (cancelled.getAsBoolean()
                        || Thread.currentThread().isInterrupted())) throw new CancellationException();
                // Copying detaches the key from the word's subList view, so keys stay valid and
                // comparable by value.
                List<String> ngram = List.copyOf(word.subList(position, position + size));
                // Position -1 counts the n-gram regardless of where it occurs.
                add(new LexicalStatistics.Key(ngram, -1), frequency);
                add(new LexicalStatistics.Key(ngram, position), frequency);
            }
        }
        words = List.copyOf(units);
    }

    private void add(LexicalStatistics.Key key, double frequency) {
        // type counts occurrences, while token adds the row frequency per occurrence, so one word
        // containing an n-gram twice adds twice.
        LexicalStatistics.Counts value = counts.computeIfAbsent(key, unused -> new LexicalStatistics.Counts());
        value.type++;
        value.token += frequency;
    }

    boolean tokensAvailable() { return tokensAvailable; }
    List<List<String>> wordUnits() { return words; }
    BigDecimal frequencyAt(int row) { return frequencies == null ? null : frequencies.get(row); }
    BigDecimal wordFrequency(List<String> word) { return wordFrequencies.get(word); }
    Map<LexicalStatistics.Key, LexicalStatistics.Counts> counts() { return counts; }
    /**
     * Gives the number of start positions a size-n n-gram can have in the longest word: longest 5
     * units and size 3 gives 3 (positions 0 to 2); it is clamped at 0.
     */
    int maxPosition(int size) { return Math.max(0, maxPosition - size + 1); }
    List<Row> rows(int size, int position) {
        List<Row> result = new ArrayList<>();
        counts.forEach((key, value) -> {
            // Passing position -1 selects the position-independent counts; units are joined with
            // no separator to form the display text.
            if (key.units().size() == size && key.position() == position) result.add(new Row(
                    String.join("", key.units()), value.type, tokensAvailable ? value.token : null));
        });
        result.sort(Comparator.comparing(Row::text));
        return result;
    }
}
