/*
 * Imports a word list from a CSV file or an Excel workbook. inspect() reads every row to find the
 * widest row and keeps the first non-blank one to decide whether it is a header;
 * defaultSelection() turns that into column choices, and read() streams the chosen word, frequency
 * and document-count cells to a consumer. All three share forEach, which treats names ending in
 * .csv as RFC 4180 text in the given encoding and opens any other name as a workbook. Blank rows
 * are skipped the same way in inspect() and read(), so the header they see is the same row.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.dhatim.fastexcel.reader.Cell;
import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;
import org.dhatim.fastexcel.reader.Sheet;

final class LexiconTableImport {
    private LexiconTableImport() {}

    /**
     * columns is the widest non-blank row in the file; firstRow is the first non-blank row.
     */
    record Inspection(int columns, List<String> firstRow, boolean header) {}

    record Selection(int word, int frequency, int documentCount, boolean header) {
        Selection {
            // The word column is required; -1 marks frequency or document count as absent. All
            // chosen columns must differ, but both may be -1, e.g. (0, -1, -1) passes while (0, 1,
            // 1) throws.
            if (word < 0 || frequency < -1 || documentCount < -1 || word == frequency ||
                    word == documentCount || frequency >= 0 && frequency == documentCount)
                throw new IllegalArgumentException("Choose distinct columns.");
        }
    }

    /**
     * Extension matching ignores case; .txt is accepted here while tabular() treats only .csv and
     * .xlsx as tables.
     */
    static boolean supported(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return file.isFile() && file.canRead() && (name.endsWith(".txt") || name.endsWith(".csv")
                || name.endsWith(".xlsx"));
    }

    static boolean tabular(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".csv") || lower.endsWith(".xlsx");
    }

    static Inspection inspect(File file, String encoding) throws IOException {
        // One-element arrays let the lambdas below update values from their enclosing method.
        int[] width = new int[] { 0 };
        List<List<String>> first = new ArrayList<>();
        forEach(file, encoding, row -> {
            // A row with no cells also counts as blank, since allMatch is true on an empty stream.
            if (row.stream().allMatch(String::isBlank)) return;
            // Only the first non-blank row is kept, but scanning continues to the end so width
            // reflects every row.
            if (first.isEmpty()) first.add(List.copyOf(row));
            width[0] = Math.max(width[0], row.size());
        });
        List<String> initial = first.isEmpty() ? List.of() : first.getFirst();
        return new Inspection(width[0], initial, hasHeader(initial));
    }

    private static final List<String> WORD_HEADERS = List.of("word", "words", "type", "types", "string", "term",
            "lemma");
    private static final List<String> FREQUENCY_HEADERS = List.of("frequency", "freq", "word_frequency",
            "token_frequency", "count", "occurrences");
    private static final List<String> DOCUMENT_HEADERS = List.of("doc_cnt", "doc_count", "document_count",
            "document_frequency", "documents");

    static int headerColumn(List<String> row, List<String> names) {
        for (int index = 0; index < row.size(); index++) {
            // Labels are stripped, lower-cased, and runs of whitespace or hyphens become one
            // underscore, so "Doc Count" and "doc-count" both match "doc_count". The first
            // matching column wins; -1 means none.
            String label = row.get(index).strip().toLowerCase(Locale.ROOT).replaceAll("[\\s-]+", "_");
            if (names.contains(label)) return index;
        }
        return -1;
    }

    static boolean hasHeader(List<String> row) {
        int word = headerColumn(row, WORD_HEADERS);
        if (word < 0) return false;
        // A header needs a recognised word label and no other cell that parses as a number:
        // ["Word", "Freq"] is a header, ["word", "120"] is not.
        for (int index = 0; index < row.size(); index++) if (index != word && !row.get(index).isBlank()) {
            try {
                new BigDecimal(row.get(index).strip());
                return false;
            } catch (NumberFormatException ignored) {}
        }
        return true;
    }

    static Selection defaultSelection(Inspection inspection) {
        // Without a header, columns are taken by position: a two-column file gives word 0,
        // frequency 1 and no document count.
        if (!inspection.header()) return new Selection(0, inspection.columns() > 1 ? 1 : -1,
                inspection.columns() > 2 ? 2 : -1, false);
        List<String> row = inspection.firstRow();
        int word = headerColumn(row, WORD_HEADERS);
        int frequency = headerColumn(row, FREQUENCY_HEADERS);
        int documents = headerColumn(row, DOCUMENT_HEADERS);
        // When the header names no frequency column, column 1 is assumed if it exists and is not
        // already the word or document column.
        if (frequency < 0 && inspection.columns() > 1 && word != 1 && documents != 1) frequency = 1;
        return new Selection(word, frequency, documents, true);
    }

    static void read(File file, String encoding, Selection selection, Consumer<String[]> consumer)
            throws IOException {
        // Tracks the first non-blank row, so a header preceded by blank rows is still skipped,
        // matching how inspect() found it.
        boolean[] first = new boolean[] { true };
        forEach(file, encoding, row -> {
            if (row.stream().allMatch(String::isBlank)) return;
            if (first[0]) {
                first[0] = false;
                if (selection.header()) return;
            }
            String word = get(row, selection.word()).strip();
            // Rows whose word cell is blank or missing are dropped; blank frequency or document
            // cells are still passed on.
            if (word.isEmpty()) return;
            // Absent or out-of-range columns arrive as empty strings, so the consumer always gets
            // exactly three stripped values.
            consumer.accept(new String[] { word, get(row, selection.frequency()).strip(),
                    get(row, selection.documentCount()).strip() });
        });
    }

    private static String get(List<String> row, int index) {
        return index >= 0 && index < row.size() ? row.get(index) : "";
    }

    private static void forEach(File file, String encoding, Consumer<List<String>> consumer) throws IOException {
        forEach(file, encoding, 0, consumer);
    }

    /**
     * sheetIndex is used only for workbooks; CSV input ignores it.
     */
    static void forEach(File file, String encoding, int sheetIndex, Consumer<List<String>> consumer)
            throws IOException {
        try {
            if (file.getName().toLowerCase(Locale.ROOT).endsWith(".csv")) {
                try (BufferedReader reader = TextEncoding.reader(Files.newInputStream(file.toPath()), encoding);
                        CSVParser parser = CSVFormat.RFC4180.parse(reader)) {
                    for (CSVRecord record : parser) {
                        List<String> row = new ArrayList<>(record.size());
                        record.forEach(row::add);
                        consumer.accept(row);
                    }
                }
                return;
            }
            TextEncoding.record(StandardCharsets.UTF_8);
            try (ReadableWorkbook workbook = new ReadableWorkbook(file)) {
                Optional<Sheet> sheet = workbook.getSheet(sheetIndex);
                // A workbook without the requested sheet yields no rows instead of failing.
                if (sheet.isEmpty()) return;
                try (Stream<Row> rows = sheet.get().openStream()) {
                    for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
                        Row source = iterator.next();
                        List<String> row = new ArrayList<>(source.getCellCount());
                        for (int index = 0; index < source.getCellCount(); index++) {
                            Cell cell = source.getCell(index);
                            Object value = cell == null ? null : cell.getValue();
                            // Missing cells and non-text, non-number values become empty strings,
                            // which keeps each list index equal to its column index.
                            row.add(value instanceof String || value instanceof Number ? value.toString() : "");
                        }
                        consumer.accept(row);
                    }
                }
            }
        } catch (UncheckedIOException e) {
            // Unchecked I/O failures, such as those thrown while iterating the CSV parser, are
            // unwrapped so callers see the original IOException; other runtime errors are wrapped
            // with the file name.
            throw e.getCause();
        } catch (RuntimeException e) {
            throw new IOException("Unable to read " + file.getName() + ": " + e.getMessage(), e);
        }
    }
}
