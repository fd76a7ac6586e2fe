package pseudo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Placeholder for the similarity-statistics table and its export: the members its callers use,
 * not implemented yet.
 */
final class SimilarityReport {
    static final String[] COLUMNS = {};

    /** One target's results. */
    record Row(String word, LexicalStatistics.Result result, Old20Visual.Result visual, String model,
            String font, String method, String source, Integer graphemeClusters, Integer aksharas,
            Integer syllableBlocks, Integer jamo, LexicalStatistics.OrthographicResult jamoStatistics,
            LexicalStatistics.OrthographicResult componentStatistics,
            LexicalStatistics.IndicResult indicStatistics, Integer phoneticRadicalNeighbors,
            Integer semanticRadicalNeighbors, HanRadicalFrequency.Result radicalFrequency) {
        Row(String word, LexicalStatistics.Result result) {
            this(word, result, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null);
        }

        LexicalStatistics.Result orthographicResult() { throw new UnsupportedOperationException("Not implemented yet"); }
    }

    private SimilarityReport() {
    }

    static String onfName(boolean korean, boolean chinese, boolean indic) { throw new UnsupportedOperationException("Not implemented yet"); }

    static String onfTooltip(boolean korean, boolean chinese, boolean indic) { throw new UnsupportedOperationException("Not implemented yet"); }

    static String columnName(int column, List<Row> rows, int neighbors) { throw new UnsupportedOperationException("Not implemented yet"); }

    static String columnName(int column, List<Row> rows, int neighbors, boolean korean,
            boolean chinese, boolean indic) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    static Object value(Row row, int column) { throw new UnsupportedOperationException("Not implemented yet"); }

    static void write(Path path, List<Row> rows, String lexicon, boolean position,
            BooleanSupplier cancelled, String sourceLexicon, TabularExport.Options options,
            int neighbors, boolean visual, boolean unitBased, boolean aksharas, boolean korean,
            boolean chinese, boolean indic) throws IOException {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
