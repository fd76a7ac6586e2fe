/*
 * Writes a unit list as a one-column table headed "Unit", and reads a unit inventory back as
 * newline-separated text together with whether it came from a table and the input encoding
 * detected. A file that LexiconTableImport does not treat as tabular is passed whole to
 * UnitImport.read. A .csv file is parsed as RFC 4180 with the given delimiter. Any other tabular
 * file is read sheet by sheet through LexiconTableImport. Both table paths feed one row consumer.
 * It skips blank rows, rejects rows that have more than one column or contain a line break, and
 * drops a leading "Unit" header.
 */
package pseudo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.apache.commons.csv.CSVFormat;
import org.dhatim.fastexcel.reader.ReadableWorkbook;

final class UnitInventoryFiles {
    private UnitInventoryFiles() {}

    /**
     * For tables, text holds one unit per line, each followed by a newline. encoding is whatever
     * the tracker recorded during the read.
     */
    record Loaded(String text, boolean tabular, InputEncoding encoding) {}

    static void write(
            Path path, List<String> units, TabularExport.Options options) throws IOException {
        // The single "Unit" header matches the header that read skips, so a written inventory
        // reads back as the same units.
        TabularExport.write(
                path,
                options,
                "Unit inventory",
                List.of("Unit"),
                rows -> {
                    for (String unit : units) {
                        rows.row(List.of(unit));
                    }
                },
                () -> false);
    }

    static Loaded read(Path path, String encoding, char delimiter) throws IOException {
        // The tracker stays open for the whole read, so input.encoding() can report the encoding
        // used on either path.
        try (var input = TextEncoding.track()) {
            boolean tabular = LexiconTableImport.tabular(path.getFileName().toString());
            if (!tabular) {
                try (var stream = Files.newInputStream(path)) {
                    var text = UnitImport.read(stream, encoding);
                    return new Loaded(text, false, input.encoding());
                }
            }
            var text = new StringBuilder();
            // A "Unit" header is skipped only on the first non-blank row of each table or sheet.
            boolean[] first = {true};
            Consumer<List<String>> row = values -> {
                if (values.isEmpty() || values.stream().allMatch(String::isBlank)) {
                    return;
                }
                if (values.size() != 1) {
                    // A Consumer cannot throw the checked IOException. The exception is wrapped
                    // here and unwrapped by the catch at the end of the method.
                    throw new UncheckedIOException(
                            new IOException(
                                    "A unit inventory table must have one column. Check the CSV delimiter in "
                                            + "Settings → General."));
                }
                var unit = values.getFirst();
                if (first[0]) {
                    first[0] = false;
                    // Only the first non-blank row is checked, ignoring case and surrounding
                    // space. A first row of " unit " is skipped, but a later row reading "Unit" is
                    // kept as a unit.
                    if (unit.strip().equalsIgnoreCase("Unit")) {
                        return;
                    }
                }
                // Each unit becomes one line of the returned text, so a line break inside a cell
                // would split it into two units.
                if (unit.indexOf('\n') >= 0 || unit.indexOf('\r') >= 0) {
                    throw new UncheckedIOException(
                            new IOException("An inventory unit cannot contain a line break."));
                }
                text.append(unit).append('\n');
            };
            // The suffix is lower-cased in Locale.ROOT, so ".CSV" also takes the CSV path.
            if (path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".csv")) {
                try (var reader = TextEncoding.reader(Files.newInputStream(path), encoding);
                        var csv = CSVFormat.RFC4180.builder().setDelimiter(delimiter).get()
                                .parse(reader)) {
                    for (var record : csv) {
                        row.accept(record.toList());
                    }
                }
            } else {
                int sheets;
                // The workbook is opened only to count its sheets. It is closed before the sheets
                // are read one by one.
                try (var workbook = new ReadableWorkbook(path.toFile())) {
                    sheets = (int) workbook.getSheets().count();
                }
                for (int sheet = 0; sheet < sheets; sheet++) {
                    // Resets the flag so each sheet may have its own "Unit" header.
                    first[0] = true;
                    LexiconTableImport.forEach(path.toFile(), encoding, sheet, row);
                }
            }
            return new Loaded(text.toString(), true, input.encoding());
        } catch (UncheckedIOException error) {
            // Callers see the original IOException, including the validation messages built in the
            // row consumer.
            throw error.getCause();
        }
    }
}
