/*
 * Turns a table file or .xlsx worksheet into a list of source strings. inspect makes one pass
 * through LexiconTableImport.forEach and samples the first five nonblank rows. For every column
 * below the first nonblank row, it also counts text cells and numeric cells, then guesses from
 * these whether that row is a header and which column holds the strings. The first read picks the
 * worksheet, asking through SourceColumnDialog when several exist and an owner is given, and
 * passes a dialog-backed chooser to the second read. The second read inspects, takes the
 * suggestion or asks the chooser, then makes a second forEach pass extracting the chosen column. A
 * user cancel ends in CancellationException and an unusable column choice in IOException.
 */
package pseudo;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.function.Function;

import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Sheet;

/**
 * Selects and imports source strings from the inspected rows of a table or worksheet.
 *
 * <p>A column is suggested only when it is unambiguous; otherwise the user has to choose it.
 */
final class SourceTableImport {

    private SourceTableImport() {
    }

    /** Structural information shown in the source-column picker. */
    record Inspection(int columns, List<List<String>> preview, int suggestedColumn, boolean header) {
    }

    /** Column and header flag chosen by the user or determined as unambiguous. */
    record Selection(int column, boolean header) {
    }

    /** Reads a user-selected source column; workbooks with several sheets ask for the sheet. */
    static List<String> read(File file, String encoding, boolean lowerCase, Locale locale,
            Component owner) throws IOException {
        // Only the extension decides, case-insensitively, so "Words.XLSX" is read as a workbook;
        // other files keep sheet 0.
        boolean excel = file.getName().toLowerCase(Locale.ROOT).endsWith(".xlsx");
        int sheet = 0;
        String source = file.getName();
        if (excel) {
            List<String> sheets;
            // The workbook is opened only to list sheet names and is closed before any dialog
            // appears.
            try (ReadableWorkbook workbook = new ReadableWorkbook(file)) {
                sheets = workbook.getSheets().map(Sheet::getName).toList();
            }
            if (sheets.isEmpty()) {
                return List.of();
            }
            // Without an owner, or with a single sheet, the first sheet is used without asking.
            if (sheets.size() > 1 && owner != null) {
                sheet = SwingTasks.call(() -> SourceColumnDialog.chooseSheet(owner,
                        file.getName(), sheets));
                if (sheet < 0) {
                    throw new CancellationException("Source sheet selection cancelled");
                }
            }
            // Gives a dialog title such as "data.xlsx — Sheet2".
            source += " \u2014 " + sheets.get(sheet);
        }
        String title = source;
        // Passing excel as alwaysSelect means a worksheet always shows the column picker when an
        // owner exists, even for one column.
        return read(file, encoding, lowerCase, locale, sheet, excel, owner == null ? null
                : info -> SwingTasks.call(() -> SourceColumnDialog.show(owner, title, info)));
    }

    /**
     * Reads a source column, invoking {@code chooser} when the structure is ambiguous.
     * A null selection cancels the source import.
     */
    static List<String> read(File file, String encoding, boolean lowerCase, Locale locale,
            int sheet, boolean alwaysSelect, Function<Inspection, Selection> chooser)
            throws IOException {
        Inspection inspection = inspect(file, encoding, sheet);
        if (inspection.columns() == 0) {
            return List.of();
        }
        Selection selection;
        // The chooser is skipped when none is given, or for a non-workbook file with at most one
        // column and a suggestion. For example, a plain list of words gets suggestion 0 and is
        // imported directly, while two columns open the picker.
        if (chooser == null || (!alwaysSelect && inspection.columns() <= 1
                && inspection.suggestedColumn() >= 0)) {
            // Only reachable without a chooser, when inspect could not settle on a column.
            if (inspection.suggestedColumn() < 0) {
                throw new IOException("Select the source string column in "
                        + file.getName() + ".");
            }
            selection = new Selection(inspection.suggestedColumn(), inspection.header());
        } else {
            selection = chooser.apply(inspection);
            if (selection == null) {
                throw new CancellationException("Source column selection cancelled");
            }
        }
        // Guards against a chooser returning an index outside the inspected width.
        if (selection.column() < 0 || selection.column() >= inspection.columns()) {
            throw new IOException("Choose a source string column.");
        }
        List<String> words = new ArrayList<>();
        // One-element arrays let the lambdas update a flag or counter, since they cannot assign
        // locals.
        boolean[] first = {true};
        LexiconTableImport.forEach(file, encoding, sheet, row -> {
            // Blank rows are dropped before the header test, so the skipped header is the first
            // nonblank row, matching how inspect treats it.
            if (row.stream().allMatch(String::isBlank)) {
                return;
            }
            if (first[0]) {
                first[0] = false;
                if (selection.header()) {
                    return;
                }
            }
            // Rows shorter than the chosen column contribute nothing, instead of failing on get.
            if (selection.column() >= row.size()) {
                return;
            }
            String word = row.get(selection.column()).strip();
            if (word.isEmpty()) {
                return;
            }
            if (lowerCase) {
                word = word.toLowerCase(locale);
            }
            words.add(TextFiles.normalizeWord(word));
        });
        return words;
    }

    static Inspection inspect(File file, String encoding, int sheet) throws IOException {
        List<List<String>> preview = new ArrayList<>();
        List<long[]> counts = new ArrayList<>();
        long[] rows = {0};
        LexiconTableImport.forEach(file, encoding, sheet, row -> {
            if (row.stream().allMatch(String::isBlank)) {
                return;
            }
            // The column count grows to the widest nonblank row, so later rows can add columns the
            // first row lacks.
            while (counts.size() < row.size()) {
                counts.add(new long[2]);
            }
            if (preview.size() < 5) {
                preview.add(List.copyOf(row));
            }
            // The post-increment tests the old count, so only the first nonblank row is left out
            // of the counts; it still appears in the preview.
            if (rows[0]++ == 0) {
                return;
            }
            for (int column = 0; column < row.size(); column++) {
                String value = row.get(column).strip();
                if (!value.isEmpty()) {
                    // Slot 1 counts numeric cells and slot 0 counts text cells; empty cells count
                    // as neither.
                    counts.get(column)[numeric(value) ? 1 : 0]++;
                }
            }
        });
        if (preview.isEmpty()) {
            return new Inspection(0, List.of(), -1, false);
        }
        List<String> first = preview.getFirst();
        List<Integer> named = new ArrayList<>();
        for (int i = 0; i < first.size(); i++) {
            // Collects first-row cells named stimulus, string or word, ignoring case and
            // surrounding spaces.
            if (List.of("stimulus", "string", "word").contains(
                    first.get(i).strip().toLowerCase(Locale.ROOT))) {
                named.add(i);
            }
        }
        boolean header = !named.isEmpty() && first.stream().noneMatch(value ->
                numeric(value.strip()));
        // A column is also a header when its first cell is text and everything below is numeric,
        // for example "freq" above 12 and 40.
        for (int i = 0; i < first.size(); i++) {
            long[] count = counts.get(i);
            if (!first.get(i).isBlank() && !numeric(first.get(i).strip())
                    && count[1] > 0 && count[0] == 0) {
                header = true;
            }
        }
        int suggested = -1;
        // Only an unambiguous name is taken; two columns both called "word" fall through to the
        // text-column rule.
        if (header && named.size() == 1) {
            suggested = named.getFirst();
        } else {
            List<Integer> textColumns = new ArrayList<>();
            for (int i = 0; i < counts.size(); i++) {
                // When the first row is data, its cell is added to a cloned count, so the shared
                // counts stay unchanged. For rows "cat,12" and "dog,7", column 0 ends at two text
                // cells and no numbers, so it is suggested.
                long[] count = counts.get(i).clone();
                if (!header && i < first.size() && !first.get(i).isBlank()) {
                    count[numeric(first.get(i).strip()) ? 1 : 0]++;
                }
                if (count[0] > 0 && count[1] == 0) {
                    textColumns.add(i);
                }
            }
            if (textColumns.size() == 1) {
                suggested = textColumns.getFirst();
            }
        }
        // A single column is always suggested, even if it holds numbers.
        if (counts.size() == 1) {
            suggested = 0;
        }
        return new Inspection(counts.size(), List.copyOf(preview), suggested, header);
    }

    /**
     * Parses with BigDecimal, so "12", "-3.5" and "1E3" count as numeric, but "1,000" and "12%" do
     * not.
     */
    private static boolean numeric(String value) {
        if (value.isEmpty()) {
            return false;
        }
        try {
            new BigDecimal(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
