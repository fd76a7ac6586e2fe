/*
 * Keeps a square score table addressed through index. calculate builds it by scoring each
 * unordered pair through a cached model-score store, and load builds it by parsing JSON or tables
 * into pairs and filling every cell. score checks that both units exist before reading a cell.
 * stringSimilarity splits strings with a tokenizer built from the matrix's own units, then runs an
 * edit distance fed with the mean of the two directed scores. save writes JSON that load reads
 * back through fromJson, and export writes a long table with one row per ordered pair.
 */
package pseudo;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.commons.csv.CSVFormat;

/**
 * The unit visual-similarity (confusion) matrix: a score from 1 (different) to 7 (the same) for
 * every ordered pair of units, the row unit first. It is calculated with a vision model over all
 * unit pairs, or loaded from a file, and saved as JSON. It never changes once made.
 */
final class UnitScoreMatrix {
    /** Model scores per model, font, method and unit pair, kept across calculations. */
    private static final VisualUnitScores MODEL_SCORES = new VisualUnitScores();
    /**
     * An untyped adapter: JSON objects come back as Maps and arrays as Lists, so fromJson checks
     * each shape with instanceof.
     */
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    final List<String> units;
    final String model;
    final String font;
    private final String method;
    private final double[][] scores;
    /**
     * Maps each unit to its row and column. Units must be distinct: calculate removes duplicates,
     * load collects them in a set and fromJson rejects repeats.
     */
    private final Map<String, Integer> index = new HashMap<>();
    /**
     * Built from this matrix's units, so strings split into exactly the units the matrix can
     * score.
     */
    private final TextUnits.Tokenizer tokenizer;

    /** Progress of an all-pairs calculation. */
    record Progress(int done, int total) { }

    /** A unit that the matrix does not hold. */
    static final class MissingUnitException extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;

        MissingUnitException(String message) {
            super(message);
        }
    }

    private UnitScoreMatrix(List<String> units, String model, String font, String method, double[][] scores) {
        this.units = List.copyOf(units);
        this.model = model;
        this.font = font;
        this.method = method;
        this.scores = scores;
        // Uses the order of the list just copied, so index positions match the rows of scores.
        for (int i = 0; i < units.size(); i++) index.put(units.get(i), i);
        tokenizer = new TextUnits.Tokenizer(this.units);
    }

    /**
     * Asks the model once per unordered pair of the distinct (NFC) units, each unit with itself
     * included, so n units take n(n + 1)/2 comparisons; the score stands in both directions.
     */
    static UnitScoreMatrix calculate(List<String> units, String model, Font font,
            VisualScoreMethod method, UnitSimilarityBackend backend, Consumer<Progress> progress,
            BooleanSupplier cancelled) throws Exception {
        // Normalizing before removing duplicates merges spellings with the same NFC form into one
        // unit.
        List<String> distinct = units.stream().map(TextUnits::normalize).distinct().toList();
        // For example, 3 units need 6 comparisons: (0,0), (0,1), (0,2), (1,1), (1,2) and (2,2).
        int n = distinct.size(), total = n * (n + 1) / 2, done = 0;
        double[][] scores = new double[n][n];
        // Progress is reported at 0 before the first model call, then after each pair.
        progress.accept(new Progress(0, total));
        for (int i = 0; i < n; i++) {
            for (int j = i; j < n; j++) {
                // Both cells get the same score, so the matrix is symmetric; each diagonal cell is
                // written once.
                scores[i][j] = scores[j][i] = MODEL_SCORES.score(backend, model, font, method,
                        distinct.get(i), distinct.get(j), cancelled);
                progress.accept(new Progress(++done, total));
            }
        }
        // The font is recorded as family and point size, such as "Serif 24".
        return new UnitScoreMatrix(distinct, model, font.getFamily() + " " + font.getSize(),
                method.toString(), scores);
    }

    /**
     * Reads a matrix saved as JSON, or a table: .csv (comma, semicolon, tab or bar, as the first
     * line shows), .tsv, .txt (columns split at white space) or .xlsx (the first sheet). A table
     * is either long, with the columns unit1, unit2 and score (a header row is optional), or
     * square: a first row of column units, then each row unit followed by its scores. A pair
     * given in one direction only stands for both.
     */
    static UnitScoreMatrix load(Path path, String encoding) throws IOException {
        // The extension is compared in lower case, so ".JSON" is also read as JSON.
        String name = path.getFileName().toString(), lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".json")) {
            try (BufferedReader reader = TextEncoding.reader(Files.newInputStream(path), encoding)) {
                Object json;
                try {
                    // The whole file is read into one string first. Parser errors, including
                    // runtime ones, become an IOException that names the file.
                    json = JSON.fromJson(String.join("\n", reader.lines().toList()));
                } catch (IOException | RuntimeException e) {
                    throw new IOException(name + " is not valid JSON.", e);
                }
                return fromJson(json, name);
            }
        }
        List<List<String>> rows = new ArrayList<>();
        if (lower.endsWith(".xlsx")) {
            LexiconTableImport.forEach(path.toFile(), encoding, 0, rows::add);
        } else {
            try (BufferedReader reader = TextEncoding.reader(Files.newInputStream(path), encoding)) {
                if (lower.endsWith(".txt")) {
                    // Lines are stripped and split at runs of white space; a blank line yields one
                    // empty cell, which is removed below.
                    reader.lines().forEach(line -> rows.add(Arrays.asList(line.strip().split("\\s+"))));
                } else {
                    // mark and reset let the first line be inspected and then parsed again with
                    // the other rows.
                    reader.mark(1 << 16);
                    String first = reader.readLine();
                    reader.reset();
                    // Tab is used for .tsv files and empty files, comma otherwise, unless a
                    // candidate below is found.
                    char delimiter = lower.endsWith(".tsv") || first == null ? '\t' : ',';
                    // The first candidate found in the first line wins, in the order comma,
                    // semicolon, tab, bar; a first line "unit1;unit2;score" picks the semicolon.
                    for (char candidate : new char[] {',', ';', '\t', '|'}) {
                        if (!lower.endsWith(".tsv") && first != null && first.indexOf(candidate) >= 0) {
                            delimiter = candidate;
                            break;
                        }
                    }
                    CSVFormat.RFC4180.builder().setDelimiter(delimiter).get().parse(reader)
                            .forEach(record -> rows.add(record.toList()));
                }
            } catch (UncheckedIOException e) {
                // Read errors inside lines() arrive wrapped; this unwraps them to the declared
                // IOException.
                throw e.getCause();
            }
        }
        // Rows whose cells are all blank are dropped, so trailing empty lines never become units.
        rows.removeIf(row -> row.stream().allMatch(String::isBlank));
        if (rows.isEmpty()) throw new IOException(name + " holds no unit similarities.");
        // Header cells are matched stripped and in lower case, so "Unit1 " counts as unit1.
        List<String> header = rows.getFirst().stream().map(c -> c.strip().toLowerCase(Locale.ROOT)).toList();
        Map<List<String>, Double> pairs = new LinkedHashMap<>();
        // The long form is chosen when the header names unit1 and unit2. It is also chosen when
        // every row has exactly three cells and the first row's third cell parses as a number,
        // which is a long table without a header. Any other table is read as square.
        if (header.contains("unit1") && header.contains("unit2")
                || rows.stream().allMatch(row -> row.size() == 3) && number(rows.getFirst().get(2)) != null) {
            boolean named = header.contains("unit1");
            int first = named ? header.indexOf("unit1") : 0, second = named ? header.indexOf("unit2") : 1;
            // With a named header but no score column, the score is read from column 2.
            int score = !named ? 2 : header.contains("score") ? header.indexOf("score") : 2;
            for (List<String> row : rows.subList(named ? 1 : 0, rows.size())) {
                // A row must reach the furthest column used.
                if (row.size() <= Math.max(score, Math.max(first, second)))
                    throw new IOException("A row of " + name + " lacks a unit or a score: " + String.join(" ", row));
                // A pair given twice keeps its later score but its first position.
                pairs.put(List.of(unit(row.get(first)), unit(row.get(second))), score(row.get(score)));
            }
        } else {
            // The first cell of the column row is skipped. In each later row the first cell is the
            // row unit. Blank or missing cells are skipped, so the reverse pair must supply them.
            List<String> columns = rows.getFirst();
            for (List<String> row : rows.subList(1, rows.size())) {
                for (int column = 1; column < columns.size(); column++) {
                    if (column >= row.size() || row.get(column).isBlank()) continue;
                    pairs.put(List.of(unit(row.getFirst()), unit(columns.get(column))), score(row.get(column)));
                }
            }
        }
        // Units keep the order of their first appearance, the row unit before the column unit.
        Set<String> units = new LinkedHashSet<>();
        pairs.keySet().forEach(units::addAll);
        List<String> list = List.copyOf(units);
        double[][] scores = new double[list.size()][list.size()];
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                // The direct pair is tried first, then the reverse, so one direction is enough.
                // When both are given, each is kept, so the matrix may differ by direction. With
                // only (a, b) = 5, both cells get 5. The diagonal (a, a) must be given, or loading
                // fails.
                Double value = pairs.get(List.of(list.get(i), list.get(j)));
                if (value == null) value = pairs.get(List.of(list.get(j), list.get(i)));
                if (value == null) {
                    throw new IOException(name + " has no score for the units \"" + list.get(i)
                            + "\" and \"" + list.get(j) + "\".");
                }
                scores[i][j] = value;
            }
        }
        // A table records no model, so the file name stands as the model.
        return new UnitScoreMatrix(list, name, "Not recorded", "Scores from file", scores);
    }

    private static UnitScoreMatrix fromJson(Object json, String name) throws IOException {
        // The top level must be an object with "units" and "scores" lists of equal length.
        if (!(json instanceof Map<?, ?> root) || !(root.get("units") instanceof List<?> unitList)
                || !(root.get("scores") instanceof List<?> rows) || rows.size() != unitList.size())
            throw new IOException(name + " is not a unit similarity file: it needs \"units\" and one row of \"scores\" per unit.");
        List<String> units = new ArrayList<>();
        for (Object unit : unitList) {
            // A unit that is not a string becomes empty, which unit() then rejects.
            String value = unit(unit instanceof String text ? text : "");
            // Units are compared after normalization, since index needs distinct keys.
            if (units.contains(value)) throw new IOException(name + " lists the unit \"" + value + "\" twice.");
            units.add(value);
        }
        double[][] scores = new double[units.size()][];
        for (int i = 0; i < scores.length; i++) {
            if (!(rows.get(i) instanceof List<?> row) || row.size() != units.size())
                throw new IOException("The scores of \"" + units.get(i) + "\" in " + name + " need one value per unit.");
            scores[i] = new double[row.size()];
            // Values pass through String.valueOf, so numbers and numeric strings both go through
            // the 1 to 7 check.
            for (int j = 0; j < row.size(); j++) scores[i][j] = score(String.valueOf(row.get(j)));
        }
        // A missing or blank model falls back to the file name.
        return new UnitScoreMatrix(units, text(root, "model", name), text(root, "font", "Not recorded"),
                text(root, "method", "Scores from file"), scores);
    }

    private static String text(Map<?, ?> root, String key, String fallback) {
        return root.get(key) instanceof String value && !value.isBlank() ? value : fallback;
    }

    private static String unit(String value) throws IOException {
        String unit = TextUnits.normalize(value.strip());
        if (unit.isEmpty()) throw new IOException("A unit in the unit similarities is empty.");
        return unit;
    }

    private static Double number(String value) {
        try {
            return Double.valueOf(value.strip());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double score(String value) throws IOException {
        Double score = number(value);
        // The range test is written in negated form so that NaN, for which every comparison is
        // false, is rejected too.
        if (score == null || !(score >= 1 && score <= 7))
            throw new IOException("A unit similarity score must be a number from 1 to 7, not \"" + value.strip() + "\".");
        return score;
    }

    /** Writes the units, model, font, method and the rows of scores as JSON. */
    void save(Path path) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("units", units);
        json.put("model", model);
        json.put("font", font);
        json.put("method", method);
        List<List<Double>> rows = new ArrayList<>();
        for (double[] row : scores) rows.add(Arrays.stream(row).boxed().toList());
        json.put("scores", rows);
        // Files.writeString writes UTF-8 by default.
        Files.writeString(path, JSON.toJson(json));
    }

    /** One row per ordered pair: unit1 (the row unit), unit2 and score. */
    void export(Path path, TabularExport.Options options) throws IOException {
        // n units give n² rows, the diagonal and both directions included.
        TabularExport.write(path, options, "Unit similarity", List.of("unit1", "unit2", "score"), rows -> {
            for (int i = 0; i < units.size(); i++) {
                for (int j = 0; j < units.size(); j++) rows.row(List.of(units.get(i), units.get(j), scores[i][j]));
            }
        }, () -> false);
    }

    double score(String row, String column) {
        requireUnits(List.of(row, column));
        // Keys are matched exactly, without normalization. requireUnits throws first, so index.get
        // never returns null here.
        return scores[index.get(row)][index.get(column)];
    }

    /**
     * 7 less six times the unit-weighted edit distance of the two strings over the longer one's
     * unit count: a substitution costs (7 - s)/6, with s the pair's score taken both ways, an
     * insertion or deletion 1. The same units give 7, strings that share nothing give 1.
     */
    double stringSimilarity(String first, String second) throws Exception {
        // Both strings are checked against the matrix's units before splitting.
        requireString(first, tokenizer);
        requireString(second, tokenizer);
        List<String> target = tokenizer.split(first), other = tokenizer.split(second);
        // second becomes a one-word lexicon, and each unit pair is scored by the mean of its two
        // directed scores. Progress is discarded, and the run is never cancelled.
        Double distance = VisualLexicalStatistics.calculate(first,
                new VisualLexicalStatistics.PreparedLexicon(tokenizer, List.of(other)),
                (a, b) -> (score(a, b) + score(b, a)) / 2, progress -> { }, () -> false).distance();
        // A null distance gives 7. Example: a distance of 0.5 between two-unit strings gives 7 −
        // 6·0.5/2 = 5.5.
        return distance == null ? 7 : 7 - 6 * distance / Math.max(target.size(), other.size());
    }

    void requireUnits(List<String> values) {
        // Each missing unit is named once, whatever its number of repeats.
        List<String> missing = values.stream().filter(value -> !index.containsKey(value)).distinct().toList();
        if (!missing.isEmpty()) {
            throw new MissingUnitException("The unit similarity matrix has no scores for "
                    + quoted(missing) + ".");
        }
    }

    void requireString(String value, TextUnits.Tokenizer tokenizer) {
        // The tokenizer is passed in, so callers can check strings split by a tokenizer other than
        // the matrix's own.
        List<String> missing = tokenizer.split(value).stream().filter(unit -> !index.containsKey(unit)).distinct().toList();
        if (!missing.isEmpty()) {
            throw new MissingUnitException("The unit similarity matrix has no scores for "
                    + quoted(missing) + " in \"" + value + "\".");
        }
    }

    private static String quoted(List<String> units) {
        // For the units a and b this gives "a", "b", each quoted.
        return String.join(", ", units.stream().map(unit -> "\"" + unit + "\"").toList());
    }

    String methodDescription() {
        // The VisualScoreMethod text for a calculated matrix; "Scores from file" or the JSON's
        // method for a loaded one.
        return method;
    }
}
