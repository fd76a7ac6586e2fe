package pseudo;

import java.awt.Font;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Placeholder for the unit visual-similarity matrix: the members its callers use, not implemented
 * yet.
 */
final class UnitScoreMatrix {
    final List<String> units;
    final String model;
    final String font;

    /** Progress of an all-pairs calculation. */
    record Progress(int done, int total) { }

    /** A unit that the matrix does not hold. */
    static final class MissingUnitException extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;

        MissingUnitException(String message) {
            super(message);
        }
    }

    private UnitScoreMatrix() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    static UnitScoreMatrix calculate(List<String> units, String model, Font font,
            VisualScoreMethod method, UnitSimilarityBackend backend, Consumer<Progress> progress,
            BooleanSupplier cancelled) throws Exception {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    static UnitScoreMatrix load(Path path, String encoding) throws IOException { throw new UnsupportedOperationException("Not implemented yet"); }

    void save(Path path) throws IOException { throw new UnsupportedOperationException("Not implemented yet"); }

    void export(Path path, TabularExport.Options options) throws IOException { throw new UnsupportedOperationException("Not implemented yet"); }

    double score(String row, String column) { throw new UnsupportedOperationException("Not implemented yet"); }

    double stringSimilarity(String first, String second) { throw new UnsupportedOperationException("Not implemented yet"); }

    void requireUnits(List<String> values) { throw new UnsupportedOperationException("Not implemented yet"); }

    void requireString(String value, TextUnits.Tokenizer tokenizer) { throw new UnsupportedOperationException("Not implemented yet"); }

    String methodDescription() { throw new UnsupportedOperationException("Not implemented yet"); }
}
