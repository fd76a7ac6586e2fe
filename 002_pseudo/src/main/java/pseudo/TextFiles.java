/*
 * Reads word-list text line by line through TextEncoding.reader and hands each non-blank line to a
 * callback as whitespace-separated columns. Only the first column is altered: lowercased with the
 * given locale when it is a training word, then NFC-normalized. The forEachRow overloads all
 * funnel into the locale-taking one, and readWords collects just the first columns in file order.
 * Progress is reported as a running count of decoded characters plus one per line, not as bytes.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/** Line-by-line input utilities for word lists. */
final class TextFiles {
    private TextFiles() {}

    static String normalizeWord(String word) {
        return Normalizer.normalize(word, Normalizer.Form.NFC);
    }

    /** Returns whether a file is a readable text, CSV, or XLSX source. */
    static boolean supportedSourceFile(File file) {
        // Locale.ROOT keeps the extension check independent of the default locale's case rules.
        String name = file.getName().toLowerCase(Locale.ROOT);
        return file.isFile() && file.canRead()
                && (name.endsWith(".txt") || name.endsWith(".csv") || name.endsWith(".xlsx"));
    }

    static void forEachRow(InputStream stream, String encoding, boolean trainingWord,
            Consumer<String[]> rows, IntConsumer progress) throws IOException {
        forEachRow(stream, encoding, trainingWord, (lineNumber, row) -> rows.accept(row), progress);
    }

    static void forEachRow(InputStream stream, String encoding, boolean trainingWord,
            BiConsumer<Integer, String[]> rows, IntConsumer progress) throws IOException {
        forEachRow(stream, encoding, trainingWord, Locale.ROOT, rows, progress);
    }

    static void forEachRow(InputStream stream, String encoding, boolean trainingWord,
            Locale trainingLocale, BiConsumer<Integer, String[]> rows,
            IntConsumer progress) throws IOException {
        // Closing the reader at the end also closes the caller's stream.
        try (BufferedReader reader = TextEncoding.reader(stream, encoding)) {
            int processed = 0;
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                // Removes a byte order mark that decoding left as the first character of the file.
                if (++lineNumber == 1 && line.startsWith("\uFEFF")) line = line.substring(1);
                // Cumulative total: characters of every line so far plus one per line terminator,
                // including blank lines.
                processed += line.length() + 1;
                progress.accept(processed);
                String trimmed = line.strip();
                if (trimmed.isEmpty()) continue;
                // The line is non-blank after strip, so split yields no empty leading element and
                // parts[0] always exists.
                String[] parts = trimmed.split("\\s+");
                // Lowercasing happens before NFC so the stored word is normalized in its final
                // case.
                if (trainingWord) parts[0] = parts[0].toLowerCase(trainingLocale);
                parts[0] = normalizeWord(parts[0]);
                rows.accept(lineNumber, parts);
            }
        }
    }

    static List<String> readWords(InputStream stream, String encoding, boolean trainingWord,
            IntConsumer progress) throws IOException {
        return readWords(stream, encoding, trainingWord, Locale.ROOT, progress);
    }

    static List<String> readWords(InputStream stream, String encoding, boolean trainingWord,
            Locale trainingLocale, IntConsumer progress) throws IOException {
        List<String> words = new ArrayList<>();
        forEachRow(stream, encoding, trainingWord, trainingLocale,
                (lineNumber, row) -> words.add(row[0]), progress);
        return words;
    }
}
