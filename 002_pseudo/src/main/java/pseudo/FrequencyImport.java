package pseudo;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/**
 * Placeholder for the n-gram frequency-file reader: the members its callers use, not implemented
 * yet.
 */
final class FrequencyImport {
    enum MissingMode { SKIP, ONE_FOR_ALL, CANCEL }

    private FrequencyImport() {
    }

    static Report read(InputStream stream, String encoding, boolean lowerCase, Locale locale,
            IntConsumer progress) throws java.io.IOException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /** What a frequency file held. */
    static final class Report {
        private Report() {
        }

        int missingCount() { throw new UnsupportedOperationException("Not implemented yet"); }

        int invalidCount() { throw new UnsupportedOperationException("Not implemented yet"); }

        int zeroCount() { throw new UnsupportedOperationException("Not implemented yet"); }

        List<Integer> zeroLines() { throw new UnsupportedOperationException("Not implemented yet"); }

        int duplicateCount() { throw new UnsupportedOperationException("Not implemented yet"); }

        List<StrElement> words(MissingMode mode, BooleanSupplier cancelled) { throw new UnsupportedOperationException("Not implemented yet"); }

        List<String> detectionWords() { throw new UnsupportedOperationException("Not implemented yet"); }
    }
}
