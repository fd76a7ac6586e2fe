/*
 * Builds the orthographic similarity table and its report. COLUMNS, columnName and value give a
 * fixed twelve-column view of a Row: column 0 is the string, 1 to 10 the orthographic measures and
 * 11 the visual OLD. write builds a wider column list that depends on the writing system, as
 * parallel header and cell-function lists. It prints each Row through those functions into a
 * temporary UTF-8 CSV beside the target, then hands that CSV to TabularExport. The korean, chinese
 * and indic flags choose the unit suffixes and names, with korean taking precedence over chinese
 * and chinese over indic.
 */
package pseudo;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * The orthographic similarity statistics of a list of targets against one lexicon: the table
 * columns, the metric names and the CSV or Excel report.
 */
final class SimilarityReport {
    /**
     * The string, its orthographic measures (ONS, OLD, bigram and trigram type and token sums and
     * means) and the visual OLD, in table order.
     */
    static final String[] COLUMNS = {
            "String", "ONS", "OLD20", "Bigram_type_sum", "Bigram_type_mean", "Bigram_token_sum",
            "Bigram_token_mean", "Trigram_type_sum", "Trigram_type_mean", "Trigram_token_sum",
            "Trigram_token_mean", "OLD20vis",
    };

    /** One target's results. */
    record Row(String word, LexicalStatistics.Result result, Old20Visual.Result visual, String model,
            String font, String method, String source, Integer graphemeClusters, Integer aksharas,
            Integer syllableBlocks, Integer jamo, LexicalStatistics.OrthographicResult jamoStatistics,
            LexicalStatistics.OrthographicResult componentStatistics,
            LexicalStatistics.IndicResult indicStatistics, Integer phoneticRadicalNeighbors,
            Integer semanticRadicalNeighbors, HanRadicalFrequency.Result radicalFrequency) {
        /**
         * Every field but the word and the standard result is null. orthographicResult therefore
         * falls back to result, and the visual, subunit and Han cells print empty.
         */
        Row(String word, LexicalStatistics.Result result) {
            this(word, result, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null);
        }

        /**
         * The result behind the ONS, ONF and OLD columns: the akshara result for an Indic writing
         * system, the standard one otherwise.
         */
        LexicalStatistics.Result orthographicResult() {
            // Without akshara statistics this returns result, which may itself be null; value then
            // returns null for columns 1 to 10.
            return indicStatistics != null ? indicStatistics.aksharas() : result;
        }
    }

    private SimilarityReport() {
    }

    /**
     * The flags are checked in order, so with two set the earlier one wins; with none set, names
     * carry no suffix ("ONS" rather than "ONS_syl").
     */
    private static String suffix(boolean korean, boolean chinese, boolean indic) {
        return korean ? "_syl" : chinese ? "_char" : indic ? "_aksh" : "";
    }

    /**
     * Uses the same precedence as suffix, so the tooltip's unit always matches the column name's
     * suffix.
     */
    private static String unit(boolean korean, boolean chinese, boolean indic) {
        return korean ? "syllable-block" : chinese ? "character" : indic ? "akshara" : "grapheme";
    }

    /**
     * For example, onfName(false, true, false) gives "ONF_char".
     */
    static String onfName(boolean korean, boolean chinese, boolean indic) {
        return "ONF" + suffix(korean, chinese, indic);
    }

    static String onfTooltip(boolean korean, boolean chinese, boolean indic) {
        var unit = unit(korean, chinese, indic);
        // The unit word is repeated in both places; for Korean the text reads "syllable-block
        // length" and "syllable-block substitution".
        return onfName(korean, chinese, indic) + ": Orthographic Neighbourhood Frequency: the "
                + "orthographic neighbours (lexicon words of the same " + unit + " length differing by "
                + "exactly one " + unit + " substitution) whose token frequency is higher than the "
                + "target's. Needs token frequencies for every lexicon row and the target in the lexicon.";
    }

    static String columnName(int column, List<Row> rows, int neighbors) {
        // All writing-system flags are false here, so columns 1 and 2 get no suffix; write uses
        // this overload only for column 11, whose name ignores the flags.
        return columnName(column, rows, neighbors, false, false, false);
    }

    /**
     * ONS and OLD carry the unit suffix of the writing system; OLD and the visual OLD carry the
     * neighbour count, and the visual OLD the source and model its rows were scored with.
     */
    static String columnName(int column, List<Row> rows, int neighbors, boolean korean,
            boolean chinese, boolean indic) {
        return switch (column) {
            case 1 -> "ONS" + suffix(korean, chinese, indic);
            // With 20 neighbours and chinese set, this gives "OLD20_char".
            case 2 -> "OLD" + neighbors + suffix(korean, chinese, indic);
            // The name comes from the first row that has both a visual result and a model. A
            // source of "Unit similarity matrix" gives "OLD20vis_unit_" plus the model, and any
            // other source gives "whole_". With no such row the name is just "OLD20vis".
            case 11 -> rows.stream().filter(row -> row.visual() != null && row.model() != null)
                    .findFirst()
                    .map(row -> "OLD" + neighbors + "vis_"
                            + ("Unit similarity matrix".equals(row.source()) ? "unit_" : "whole_")
                            + row.model())
                    .orElse("OLD" + neighbors + "vis");
            // Columns 0 and 3 to 10 keep their fixed names; an index outside 0 to 11 fails on the
            // array.
            default -> COLUMNS[column];
        };
    }

    static Object value(Row row, int column) {
        var result = row.orthographicResult();
        // Columns 0 and 11 do not read the orthographic result, so they are answered before the
        // null check.
        if (column == 0) return row.word();
        if (column == 11) return row.visual() == null ? null : row.visual().distance();
        if (result == null) return null;
        // Columns below 7 read the bigram block and the rest the trigram block. The pairs 3/7,
        // 4/8, 5/9 and 6/10 then pick the same measure from each block.
        var grams = column < 7 ? result.bigrams() : result.trigrams();
        return switch (column) {
            case 1 -> result.neighbors();
            case 2 -> result.old20();
            case 3, 7 -> grams.summedType();
            case 4, 8 -> grams.meanType();
            case 5, 9 -> grams.summedToken();
            case 6, 10 -> grams.meanToken();
            default -> throw new IndexOutOfBoundsException(column);
        };
    }

    /**
     * Writes one row per target with the columns that the table shows for this writing system,
     * then the settings the statistics were calculated with. The rows go to a UTF-8 CSV first,
     * which TabularExport converts to the chosen format.
     */
    static void write(Path path, List<Row> rows, String lexicon, boolean position,
            BooleanSupplier cancelled, String sourceLexicon, TabularExport.Options options,
            int neighbors, boolean visual, boolean unitBased, boolean aksharas, boolean korean,
            boolean chinese, boolean indic) throws IOException {
        // headers and cells are parallel lists, and index k of each describes one CSV column. Add
        // columns only through column() so the two lists stay aligned.
        var headers = new ArrayList<String>();
        var cells = new ArrayList<Function<Row, Object>>();
        column(headers, cells, "String", Row::word);
        // The values are the same either way; only the header changes with unitBased.
        column(headers, cells, unitBased ? "Grapheme clusters" : "Length", Row::graphemeClusters);
        if (aksharas) column(headers, cells, "Aksharas", Row::aksharas);
        if (korean) {
            column(headers, cells, "Syllable blocks", Row::syllableBlocks);
            column(headers, cells, "Jamo", Row::jamo);
        }
        column(headers, cells, columnName(1, rows, neighbors, korean, chinese, indic), row -> value(row, 1));
        // The ONF column appears only when at least one row's standard result reports token
        // frequencies. Its cells read orthographicResult, which for Indic rows is the akshara
        // result.
        if (rows.stream().anyMatch(row -> row.result() != null && row.result().tokenFrequenciesAvailable()))
            column(headers, cells, onfName(korean, chinese, indic), row -> row.orthographicResult() == null
                    ? null : row.orthographicResult().neighborhoodFrequency());
        column(headers, cells, columnName(2, rows, neighbors, korean, chinese, indic), row -> value(row, 2));
        // Each call adds an ONS and an OLD column for the subunit level, such as "ONS_jamo" and
        // "OLD20_jamo" with 20 neighbours. Rows without those statistics get empty cells.
        if (korean) unitColumns(headers, cells, "_jamo", neighbors, Row::jamoStatistics);
        if (chinese) unitColumns(headers, cells, "_comp", neighbors, Row::componentStatistics);
        if (indic) unitColumns(headers, cells, "_elem", neighbors,
                row -> row.indicStatistics() == null ? null : row.indicStatistics().elements());
        // Counts the position groups of radical-frequency columns; it stays 1 unless chinese is
        // set.
        int positions = 1;
        if (chinese) {
            column(headers, cells, "ONS_phon_rad", Row::phoneticRadicalNeighbors);
            column(headers, cells, "ONS_sem_rad", Row::semanticRadicalNeighbors);
            // The widest word, counted in HanPseudocharacters units, sets the number of positions;
            // an empty row list still gives 1. Words of 1 and 3 units give 3 positions times 4
            // measures, so 12 columns.
            positions = Math.max(1, rows.stream()
                    .mapToInt(row -> HanPseudocharacters.units(row.word()).size()).max().orElse(1));
            for (int at = 0; at < positions; at++) {
                for (int measure = 0; measure < 4; measure++) {
                    // Copies the loop counters into effectively final locals so each lambda
                    // captures its own position and measure.
                    int p = at, m = measure;
                    column(headers, cells, HanRadicalFrequency.columnName(m, p, positions),
                            row -> row.radicalFrequency() == null ? null : row.radicalFrequency().value(p, m));
                }
            }
        }
        // The bigram and trigram columns follow the Han columns, in COLUMNS order.
        for (int column = 3; column <= 10; column++) {
            int c = column;
            column(headers, cells, COLUMNS[column], row -> value(row, c));
        }
        if (visual) {
            // Column 11 is named from the rows' source and model only, so the overload without
            // flags is enough here.
            column(headers, cells, columnName(11, rows, neighbors), row -> value(row, 11));
            column(headers, cells, "Visual score source", Row::source);
            column(headers, cells, "Visual model", Row::model);
            column(headers, cells, "Visual display font", Row::font);
            column(headers, cells, "Visual score method", Row::method);
        }
        // These settings columns repeat one value on every row; the unnamed parameter shows that
        // the row is not read.
        column(headers, cells, "Lexicon", _ -> lexicon);
        if (sourceLexicon != null) column(headers, cells, "Source lexicon", _ -> sourceLexicon);
        column(headers, cells, "N-gram mode", _ -> position ? "Position-specific" : "Any position");
        if (chinese) {
            column(headers, cells, "Radical annotation source", _ -> HanRadicalAnnotations.SOURCE);
            column(headers, cells, "Radical annotation coverage", row -> row.radicalFrequency() == null
                    ? null : row.radicalFrequency().coverage().description());
        }

        // The temporary file sits in the target's folder. The finally block deletes it whether the
        // conversion succeeds, fails or is cancelled.
        var csv = Files.createTempFile(path.toAbsolutePath().getParent(), ".pseudo-report-", ".csv");
        try {
            // The printer is closed before fromCsv runs, so the CSV is complete on disk when
            // conversion reads it.
            try (var printer = new CSVPrinter(Files.newBufferedWriter(csv, StandardCharsets.UTF_8),
                    CSVFormat.RFC4180)) {
                printer.printRecord(headers);
                for (var row : rows) {
                    // Cancellation is checked once per row; the exception skips the conversion,
                    // and the finally block still removes the file.
                    if (cancelled.getAsBoolean()) throw new CancellationException("Save cancelled");
                    var values = new ArrayList<String>();
                    for (var cell : cells) {
                        var value = cell.apply(row);
                        values.add(text(value));
                    }
                    printer.printRecord(values);
                }
            }
            // The comma matches the RFC4180 format the CSV was written with.
            TabularExport.fromCsv(csv, path, options, "Orthographic similarity", ',', cancelled);
        } finally {
            Files.deleteIfExists(csv);
        }
    }

    /** Decimals keep the 15 significant digits that a spreadsheet number holds. */
    private static String text(Object value) {
        // Doubles go through BigDecimal.valueOf, which uses their shortest decimal form. For
        // example, 0.30000000000000004 rounds to 15 digits and strips to "0.3". toPlainString
        // keeps 100.0 as "100" instead of "1E+2".
        if (value instanceof Double || value instanceof BigDecimal) {
            var decimal = value instanceof BigDecimal exact ? exact : BigDecimal.valueOf((Double) value);
            return decimal.round(new MathContext(15)).stripTrailingZeros().toPlainString();
        }
        // Null becomes an empty cell; integers and strings keep their own text.
        return value == null ? "" : value.toString();
    }

    private static void column(List<String> headers, List<Function<Row, Object>> cells, String header,
            Function<Row, Object> cell) {
        headers.add(header);
        cells.add(cell);
    }

    private static void unitColumns(List<String> headers, List<Function<Row, Object>> cells,
            String suffix, int neighbors, Function<Row, LexicalStatistics.OrthographicResult> result) {
        // The result function runs twice per cell; a null result gives an empty cell rather than
        // an exception.
        column(headers, cells, "ONS" + suffix, row -> result.apply(row) == null ? null : result.apply(row).neighbors());
        column(headers, cells, "OLD" + neighbors + suffix, row -> result.apply(row) == null ? null : result.apply(row).old20());
    }
}
