package pseudo;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/**
 * Reads a frequency list for the n-gram constraints: one word per line, optionally followed by its
 * frequency, separated by whitespace ("table 120"). Columns after the second are ignored.
 */
final class FrequencyImport {
    /** What to do with words that have no frequency. */
    enum MissingMode { SKIP, ONE_FOR_ALL, CANCEL }

    /** Line numbers kept for the zero-frequency message; the count covers every such line. */
    private static final int ZERO_LINES_KEPT = 10;

    private FrequencyImport() {
    }

    /**
     * Rows are split and normalized as TextFiles.forEachRow does, lower-cased first when asked.
     * A frequency that is not a number, or is negative or not finite, makes the row invalid; a
     * frequency of 0 makes it a zero row. Neither kind is used. A word listed again adds its
     * frequency to the earlier one.
     */
    static Report read(InputStream stream, String encoding, boolean lowerCase, Locale locale,
            IntConsumer progress) throws IOException {
        Report report = new Report();
        TextFiles.forEachRow(stream, encoding, lowerCase, locale, (line, columns) -> {
            String word = columns[0];
            Entry entry = report.entries.get(word);
            if (entry != null) report.duplicates++;
            else {
                entry = new Entry();
                report.entries.put(word, entry);
            }
            if (columns.length < 2) {
                report.missing++;
                entry.missing = true;
                return;
            }
            BigDecimal frequency;
            try {
                frequency = new BigDecimal(columns[1]);
            } catch (NumberFormatException notANumber) {
                frequency = null;
            }
            if (frequency == null || frequency.signum() < 0
                    || !Double.isFinite(frequency.doubleValue())) {
                report.invalid++;
            } else if (frequency.signum() == 0) {
                report.zero++;
                if (report.zeroLines.size() < ZERO_LINES_KEPT) report.zeroLines.add(line);
            } else {
                entry.frequency = entry.frequency == null ? frequency : entry.frequency.add(frequency);
            }
        }, progress);
        return report;
    }

    private static final class Entry {
        BigDecimal frequency;
        boolean missing;
    }

    /** What a frequency file held. */
    static final class Report {
        private final Map<String, Entry> entries = new LinkedHashMap<>();
        private final List<Integer> zeroLines = new ArrayList<>();
        private int missing;
        private int invalid;
        private int zero;
        private int duplicates;

        private Report() {
        }

        /** Rows with a word but no frequency. */
        int missingCount() { return missing; }

        /** Rows whose frequency is not a usable number. */
        int invalidCount() { return invalid; }

        /** Rows whose frequency is 0. */
        int zeroCount() { return zero; }

        /** The first line numbers (from 1) of the zero rows. */
        List<Integer> zeroLines() { return List.copyOf(zeroLines); }

        /** Rows whose word was listed before. */
        int duplicateCount() { return duplicates; }

        /**
         * The words in file order. SKIP keeps the words with a frequency; ONE_FOR_ALL gives every
         * word with a frequency or without one the frequency 1, like a lexicon without
         * frequencies. Words listed only with invalid or zero frequencies are never used.
         */
        List<StrElement> words(MissingMode mode, BooleanSupplier cancelled) {
            if (mode == MissingMode.CANCEL) throw new CancellationException();
            List<StrElement> words = new ArrayList<>();
            for (Map.Entry<String, Entry> row : entries.entrySet()) {
                XgramCollection.checkCancelled(cancelled);
                Entry entry = row.getValue();
                if (mode == MissingMode.ONE_FOR_ALL && (entry.missing || entry.frequency != null)) {
                    words.add(new StrElement(row.getKey(), 1.0));
                } else if (mode == MissingMode.SKIP && entry.frequency != null) {
                    words.add(new StrElement(row.getKey(), entry.frequency.doubleValue()));
                }
            }
            return words;
        }

        /** Every word of the file, once, in file order, for the language check. */
        List<String> detectionWords() { return List.copyOf(entries.keySet()); }
    }
}
