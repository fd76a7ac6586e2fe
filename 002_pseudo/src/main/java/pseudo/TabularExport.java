/*
 * Saves tabular data, given as headers and rows pushed by a Producer, to CSV or .xlsx. write
 * always builds the output in a hidden temporary file next to the destination and moves it over
 * the destination only after every row is written and no cancellation was seen; the temporary file
 * is deleted in every case. CSV goes through an encoder that fails on characters the charset
 * cannot hold, with a byte-order mark added for the UTF-16 and UTF-32 charsets. Excel output
 * starts a new worksheet when a sheet reaches the row limit. fromCsv reads an existing CSV and
 * feeds it back through write, turning numeric fields into numbers for Excel.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.dhatim.fastexcel.StyleSetter;
import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

/** Writes streamed rows as RFC-4180 CSV or native .xlsx. */
final class TabularExport {
    private TabularExport() {}

    /**
     * The three-argument constructor leaves out the UTF-8 byte-order mark.
     */
    record Options(ExportFormat format, Charset encoding, char delimiter, boolean utf8Bom) {
        Options(ExportFormat format, Charset encoding, char delimiter) {
            this(format, encoding, delimiter, false);
        }
    }

    /**
     * Only one known suffix is replaced, so if extension() returns "xlsx", "report.txt" becomes
     * "report.xlsx" while "report.tar.gz" becomes "report.tar.gz.xlsx".
     */
    static Path withExtension(Path path, ExportFormat format) {
        String name = path.getFileName().toString();
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith("." + format.extension())) return path;
        for (String extension : List.of(".csv", ".xlsx", ".txt")) {
            if (lower.endsWith(extension)) {
                name = name.substring(0, name.length() - extension.length());
                break;
            }
        }
        return path.resolveSibling(name + "." + format.extension());
    }

    static void write(
            Path destination,
            Options options,
            String sheetName,
            List<String> headers,
            Producer producer,
            BooleanSupplier cancelled
    ) throws IOException {
        check(cancelled);
        Path target = destination.toAbsolutePath();
        // The temporary file sits in the target's own directory so that the move below can be
        // atomic on the same file store.
        Path temporary = Files.createTempFile(target.getParent(), ".pseudo-export-", ".tmp");
        try {
            if (options.format() == ExportFormat.CSV) {
                try (var writer = textWriter(temporary, options.encoding(), options.utf8Bom());
                     var printer = new CSVPrinter(writer, CSVFormat.RFC4180.builder()
                             .setDelimiter(options.delimiter()).get())) {
                    // With no headers, the file starts straight at the first data row.
                    if (!headers.isEmpty()) printer.printRecord(headers);
                    producer.write(values -> {
                        check(cancelled);
                        printer.printRecord(values);
                    });
                }
            } else {
                try (var output = Files.newOutputStream(temporary);
                     var workbook = new Workbook(output, "Pseudo", null)) {
                    Worksheet[] sheet = {null};
                    int[] row = {0};
                    int[] sheetNumber = {0};
                    // Splits output at Excel's 1,048,576-row limit: the full sheet is finished and
                    // a new one named "<sheetName> 2", then " 3", is started with its own bold,
                    // frozen header row. Headers count toward the limit.
                    Rows rows = values -> {
                        check(cancelled);
                        if (sheet[0] == null || row[0] >= 1_048_576) {
                            if (sheet[0] != null) sheet[0].finish();
                            var name = sheetName;
                            if (sheetNumber[0] > 0) name += " " + (sheetNumber[0] + 1);
                            sheetNumber[0]++;
                            sheet[0] = workbook.newWorksheet(name);
                            sheet[0].freezePane(0, headers.isEmpty() ? 0 : 1);
                            row[0] = 0;
                            if (!headers.isEmpty()) {
                                cells(sheet[0], row[0]++, headers);
                                ((StyleSetter) sheet[0]
                                        .range(0, 0, 0, headers.size() - 1).style().bold()).set();
                            }
                        }
                        cells(sheet[0], row[0]++, values);
                        // Every 1000 rows the worksheet flushes its buffered rows to the stream,
                        // so a long export does not hold all rows in memory.
                        if (row[0] % 1000 == 0) sheet[0].flush();
                    };
                    // The first sheet is created before any rows arrive, so an export with no rows
                    // still holds a sheet with just its header.
                    sheet[0] = workbook.newWorksheet(sheetName);
                    sheetNumber[0] = 1;
                    if (!headers.isEmpty()) {
                        sheet[0].freezePane(0, 1);
                        cells(sheet[0], row[0]++, headers);
                        ((StyleSetter) sheet[0].range(0, 0, 0, headers.size() - 1).style().bold()).set();
                    }
                    producer.write(rows);
                }
            }
            // A cancellation seen here leaves any existing destination file untouched.
            check(cancelled);
            try {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (CharacterCodingException e) {
            throw new IOException("Cannot save all characters using "
                    + options.encoding().displayName() + ". Choose UTF-8 or Excel in Settings → General.", e);
        } finally {
            // After a successful move the temporary file no longer exists, so this only removes
            // partial output after a failure or cancellation.
            Files.deleteIfExists(temporary);
        }
    }

    private static BufferedWriter textWriter(
            Path destination, Charset charset, boolean utf8Bom) throws IOException {
        var output = Files.newOutputStream(destination);
        try {
            switch (charset.name()) {
                case "UTF-8" -> {
                    // Java's UTF-16LE, UTF-16BE, UTF-32LE and UTF-32BE encoders write no
                    // byte-order mark, so one is written by hand here; UTF-8 gets one only on
                    // request.
                    if (utf8Bom) output.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
                }
                case "UTF-16LE" -> output.write(new byte[]{(byte) 0xFF, (byte) 0xFE});
                case "UTF-16BE" -> output.write(new byte[]{(byte) 0xFE, (byte) 0xFF});
                case "UTF-32LE" -> output.write(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0});
                case "UTF-32BE", "UTF-32" -> {
                    output.write(new byte[]{0, 0, (byte) 0xFE, (byte) 0xFF});
                    // Plain "UTF-32" is written as big-endian so that the data matches the
                    // big-endian mark written just before it.
                    charset = Charset.forName("UTF-32BE");
                }
                default -> {}
            }
            return new BufferedWriter(new OutputStreamWriter(
                    output, charset.newEncoder()));
        } catch (IOException | RuntimeException e) {
            // If setup fails, the stream is closed before rethrowing, since no writer yet owns it.
            output.close();
            throw e;
        }
    }

    private static void cells(Worksheet sheet, int row, List<?> values) throws IOException {
        if (values.size() > 16384) {
            throw new IOException("Too many columns for an Excel worksheet.");
        }
        for (int column = 0; column < values.size(); column++) {
            var value = values.get(column);
            if (value == null) continue;
            String text = value.toString();
            if (text.length() > 32767) {
                throw new IOException("A cell exceeds Excel's 32,767-character limit.");
            }
            // A number becomes a numeric cell only if it is finite, has at most 15 significant
            // digits and did not underflow to zero. Thus 17-digit "12345678901234567" and
            // "1E-400", whose double is 0, are kept as exact text.
            if (value instanceof Number number && Double.isFinite(number.doubleValue())
                    && new BigDecimal(text).stripTrailingZeros().precision() <= 15
                    && (number.doubleValue() != 0 || new BigDecimal(text).signum() == 0)) {
                sheet.value(row, column, number.doubleValue());
            } else {
                sheet.inlineString(row, column, text);
            }
        }
    }

    /**
     * Converts an existing RFC-4180 UTF-8 CSV record by record. For Excel output,
     * numeric values outside the known text columns become spreadsheet numbers;
     * everything else stays text.
     */
    static void fromCsv(
            Path source,
            Path destination,
            Options options,
            String sheetName,
            char sourceDelimiter,
            BooleanSupplier cancelled
    ) throws IOException {
        Set<String> textColumns = Set.of("String", "Lexicon", "Source lexicon", "N-gram mode",
                "Visual score source", "Visual model", "Visual display font", "Visual score method",
                "Radical annotation source", "Radical annotation coverage", "unit1", "unit2");
        try (BufferedReader reader = Files.newBufferedReader(source, StandardCharsets.UTF_8);
             var parser = CSVFormat.RFC4180.builder().setDelimiter(sourceDelimiter).get().parse(reader)) {
            var records = parser.iterator();
            // The first record becomes the headers; an empty source gives no headers and no rows.
            List<String> headers = records.hasNext() ? records.next().toList() : List.of();
            write(destination, options, sheetName, headers, rows -> {
                while (records.hasNext()) {
                    var record = records.next();
                    var values = new ArrayList<>();
                    for (int i = 0; i < record.size(); i++) {
                        String value = record.get(i);
                        Object cell = value;
                        // Only fields under a named header outside textColumns are tried as
                        // BigDecimal; a field that does not parse, or one past the header count,
                        // stays text.
                        if (options.format() == ExportFormat.EXCEL && !value.isEmpty() && i < headers.size()
                                && !textColumns.contains(headers.get(i))) {
                            try { cell = new BigDecimal(value); } catch (NumberFormatException ignored) {}
                        }
                        values.add(cell);
                    }
                    rows.row(values);
                }
            }, cancelled);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * Unlike the subtitle reader's check, this one looks only at the supplier, not at the thread's
     * interrupt flag.
     */
    private static void check(BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean()) throw new CancellationException("Save cancelled");
    }

    @FunctionalInterface
    interface Rows { void row(List<?> values) throws IOException; }

    /**
     * write calls the Producer once, and it pushes every row through the given Rows in order
     * before returning.
     */
    @FunctionalInterface
    interface Producer { void write(Rows rows) throws IOException; }
}
