/*
 * Computes descriptive statistics for a word list: word count, length range in inventory units (or
 * graphemes when no inventory is given), grapheme and akshara ranges, frequency range and
 * document-count range. One pass over the words feeds the two builder types and the local
 * accumulators; every mean is an exact sum divided with MathContext.DECIMAL128. Each minimum,
 * maximum and mean is null when no value contributed, and the frequency and document-count lists
 * are read by the same index as the words.
 */
package pseudo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

record LexiconSummary(int words, Integer minLength, Integer maxLength, BigDecimal meanLength, int frequencyCount,
        BigDecimal minFrequency, BigDecimal maxFrequency, BigDecimal meanFrequency,
        DecimalRange documentCounts, Range graphemes, Range aksharas) {
    /**
     * count is the number of non-null values that contributed, not the number of words.
     */
    record DecimalRange(int count, BigDecimal min, BigDecimal max, BigDecimal mean) {}

    private static final class DecimalRangeBuilder {
        int count;
        BigDecimal min;
        BigDecimal max;
        BigDecimal sum = BigDecimal.ZERO;

        void add(BigDecimal value) {
            // Null values are skipped, so a missing document count neither changes the range nor
            // the denominator of the mean.
            if (value == null) return;
            min = min == null || value.compareTo(min) < 0 ? value : min;
            max = max == null || value.compareTo(max) > 0 ? value : max;
            // Rounding to DECIMAL128 keeps the running sum bounded in precision on long lists.
            sum = sum.add(value, MathContext.DECIMAL128);
            count++;
        }

        DecimalRange finish() {
            // Mean is sum over count, e.g. values 2 and 5 give 3.5; with no values it is null.
            return new DecimalRange(count, min, max, count == 0 ? null :
                    sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL128));
        }
    }

    record Range(int count, Integer min, Integer max, BigDecimal mean) {}

    private static final class RangeBuilder {
        int count;
        /**
         * min and max start at sentinel values that finish() hides by reporting null when nothing
         * was added.
         */
        int min = Integer.MAX_VALUE;
        int max;
        long sum;

        void add(int value) {
            count++;
            min = Math.min(min, value);
            max = Math.max(max, value);
            sum += value;
        }

        Range finish() {
            return new Range(count, count == 0 ? null : min, count == 0 ? null : max,
                    count == 0 ? null : BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(count),
                            MathContext.DECIMAL128));
        }
    }

    static LexiconSummary calculate(List<String> words, List<BigDecimal> frequencies, List<String> units,
            BooleanSupplier cancelled) {
        // Same statistics with no document counts, so the documentCounts range comes back with
        // count 0 and null bounds.
        return calculate(words, frequencies, null, units, cancelled);
    }

    static LexiconSummary calculate(List<String> words, List<BigDecimal> frequencies,
            List<BigDecimal> documentCounts, List<String> units, BooleanSupplier cancelled) {
        // Without a unit inventory, length falls back to grapheme count, which then equals the
        // graphemes range.
        TextUnits.Tokenizer tokenizer = units == null ? null : new TextUnits.Tokenizer(units);
        java.lang.Character.UnicodeScript script = Aksharas.inventoryScript(units);
        RangeBuilder graphemes = new RangeBuilder();
        RangeBuilder aksharas = new RangeBuilder();
        DecimalRangeBuilder documents = new DecimalRangeBuilder();
        int minLength = Integer.MAX_VALUE;
        int maxLength = 0;
        int frequencyCount = 0;
        long lengthSum = 0;
        BigDecimal minFrequency = null;
        BigDecimal maxFrequency = null;
        BigDecimal frequencySum = BigDecimal.ZERO;
        for (int i = 0; i < words.size(); i++) {
            if (cancelled.getAsBoolean()) throw new CancellationException();
            // length uses the inventory tokenizer when present, so it can differ from the grapheme
            // count recorded just below.
            int length = tokenizer == null ? TextUnits.graphemes(words.get(i)).size()
                    : tokenizer.split(words.get(i)).size();
            graphemes.add(TextUnits.graphemes(words.get(i)).size());
            Integer aksharaCount = Aksharas.count(words.get(i), script);
            // A null akshara count leaves the word out of the akshara range, so its count can be
            // lower than the word count.
            if (aksharaCount != null) aksharas.add(aksharaCount);
            minLength = Math.min(minLength, length);
            maxLength = Math.max(maxLength, length);
            lengthSum += length;
            // documentCounts and frequencies must each be null or at least as long as words, since
            // they are read by the same index.
            documents.add(documentCounts == null ? null : documentCounts.get(i));
            BigDecimal frequency = frequencies == null ? null : frequencies.get(i);
            // Only non-null frequencies count, so meanFrequency divides by frequencyCount, not by
            // the number of words.
            if (frequency != null) {
                minFrequency = minFrequency == null || frequency.compareTo(minFrequency) < 0 ? frequency : minFrequency;
                maxFrequency = maxFrequency == null || frequency.compareTo(maxFrequency) > 0 ? frequency : maxFrequency;
                frequencySum = frequencySum.add(frequency, MathContext.DECIMAL128);
                frequencyCount++;
            }
        }
        // For an empty list the length fields are null, which keeps the Integer.MAX_VALUE starting
        // minimum from escaping.
        return new LexiconSummary(words.size(), words.isEmpty() ? null : minLength,
                words.isEmpty() ? null : maxLength, words.isEmpty() ? null :
                        BigDecimal.valueOf(lengthSum).divide(BigDecimal.valueOf(words.size()), MathContext.DECIMAL128),
                frequencyCount, minFrequency, maxFrequency, frequencyCount == 0 ? null :
                        frequencySum.divide(BigDecimal.valueOf(frequencyCount), MathContext.DECIMAL128),
                documents.finish(), graphemes.finish(), aksharas.finish());
    }
}
