/*
 * Turns text into an ordered, de-duplicated list of units plus counts of what was rejected. read
 * decodes a whole stream through TextEncoding.reader; parse splits the text into lines and, by
 * Format, takes the grapheme clusters of the first column, every cluster of the line, or the whole
 * NFC-normalized line as one unit. Each candidate is checked for whitespace, controls, format
 * characters and a letter, digit or symbol base, and, when symbols are excluded, for non-letter
 * parts; at most eight problems are kept as warnings. Both loops check the thread's interrupt flag
 * and throw CancellationException so a background parse can stop.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CancellationException;

final class UnitImport {
    enum Format {
        CHARACTERS_FROM_WORDS("Characters from words (first column)"),
        ONE_UNIT_PER_LINE("One unit per line"),
        CHARACTERS_FROM_TEXT("Unique characters from text (entire file)");

        private final String label;

        Format(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * units keeps first-seen order; duplicates, excluded and invalid count rejected entries or
     * lines, extraColumns counts lines with more than one column in CHARACTERS_FROM_WORDS, and
     * warnings holds at most eight messages.
     */
    record Report(List<String> units, int duplicates, int excluded, int invalid,
            int extraColumns, List<String> warnings) {}

    private UnitImport() {}

    static String read(InputStream input, String encoding) throws IOException {
        // Closing the reader also closes the caller's stream.
        try (BufferedReader reader = TextEncoding.reader(input, encoding)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            for (int count; (count = reader.read(buffer)) != -1;) text.append(buffer, 0, count);
            return text.toString();
        }
    }

    static Report parse(String text, Format format, boolean includeSymbols) {
        return parse(text, format, includeSymbols, true);
    }

    static Report parse(String text, Format format, boolean includeSymbols,
            boolean supportComments) {
        LinkedHashSet<String> units = new LinkedHashSet<>();
        List<String> warnings = new ArrayList<>();
        int duplicates = 0, excluded = 0, invalid = 0, extraColumns = 0;
        int lineNumber = 0;
        // \R matches any line break and limit -1 keeps trailing empty lines; empty lines are
        // skipped but still advance lineNumber, so warnings cite true line numbers.
        for (String raw : text.split("\\R", -1)) {
            if (Thread.currentThread().isInterrupted()) throw new CancellationException();
            String line = raw.strip();
            lineNumber++;
            // A leading BOM is removed from the first line and the remainder stripped again in
            // case whitespace followed it.
            if (lineNumber == 1 && line.startsWith("\uFEFF")) line = line.substring(1).strip();
            // Blank lines are always skipped; # comments are honoured except in
            // CHARACTERS_FROM_TEXT, where the whole file is content.
            if (line.isEmpty() || supportComments
                    && format != Format.CHARACTERS_FROM_TEXT && line.startsWith("#")) continue;
            // An unpaired surrogate or a U+FFFD replacement character counts the whole line once
            // as invalid.
            if (!TextUnits.wellFormed(line) || line.indexOf('\uFFFD') >= 0) {
                invalid++;
                warning(warnings, lineNumber, "incomplete or replacement Unicode character");
                continue;
            }
            List<String> entries;
            if (format == Format.CHARACTERS_FROM_WORDS) {
                // (?U) makes \s match Unicode whitespace, so a no-break space also separates
                // columns; the line is already stripped, so columns[0] is non-empty.
                String[] columns = line.split("(?U)\\s+");
                if (columns.length > 1) extraColumns++;
                entries = TextUnits.graphemes(columns[0]);
            } else if (format == Format.CHARACTERS_FROM_TEXT) {
                entries = TextUnits.graphemes(line);
            } else {
                // The whole line is one unit, so internal spaces make it invalid below.
                entries = List.of(TextUnits.normalize(line));
            }
            for (String entry : entries) {
                if (Thread.currentThread().isInterrupted()) throw new CancellationException();
                // Clusters made only of whitespace are dropped silently in text mode instead of
                // being counted as invalid.
                if (format == Format.CHARACTERS_FROM_TEXT && entry.codePoints().allMatch(cp ->
                        Character.isWhitespace(cp) || Character.isSpaceChar(cp))) continue;
                // Format characters are rejected except 0x200C and 0x200D, which letterPart also
                // accepts.
                boolean invalidUnit = entry.codePoints().anyMatch(cp ->
                        Character.isWhitespace(cp) || Character.isSpaceChar(cp)
                        || Character.isISOControl(cp)
                        || (Character.getType(cp) == Character.FORMAT && cp != 0x200C && cp != 0x200D));
                // A unit needs at least one letter, digit or symbol, so a lone combining mark is
                // invalid.
                boolean hasPrimary = entry.codePoints().anyMatch(cp ->
                        Character.isLetterOrDigit(cp) || isSymbol(cp));
                if (invalidUnit || !hasPrimary) {
                    invalid++;
                    warning(warnings, lineNumber,
                            "unit has whitespace, controls, or no base character");
                    continue;
                }
                // With symbols excluded, any code point other than a letter, a mark or one of
                // those two joiners excludes the unit, digits included, e.g. "a1" is excluded.
                if (!includeSymbols && entry.codePoints()
                        .anyMatch(cp -> !letterPart(cp))) {
                    excluded++;
                    warning(warnings, lineNumber, "number, punctuation, or symbol excluded");
                    continue;
                }
                // The set keeps the first occurrence; later repeats only raise the duplicate
                // count.
                if (!units.add(entry)) duplicates++;
            }
        }
        return new Report(List.copyOf(units), duplicates, excluded, invalid, extraColumns,
                List.copyOf(warnings));
    }

    private static void warning(List<String> warnings, int lineNumber, String reason) {
        // Warnings stop at eight while the Report's counts still include every problem.
        if (warnings.size() < 8) warnings.add("Line " + lineNumber + ": " + reason);
    }

    /**
     * Covers punctuation as well as symbol categories; used only to decide whether a unit has a
     * base character.
     */
    private static boolean isSymbol(int cp) {
        int type = Character.getType(cp);
        return type == Character.MATH_SYMBOL || type == Character.CURRENCY_SYMBOL
                || type == Character.MODIFIER_SYMBOL || type == Character.OTHER_SYMBOL
                || type == Character.DASH_PUNCTUATION || type == Character.START_PUNCTUATION
                || type == Character.END_PUNCTUATION || type == Character.CONNECTOR_PUNCTUATION
                || type == Character.INITIAL_QUOTE_PUNCTUATION
                || type == Character.FINAL_QUOTE_PUNCTUATION || type == Character.OTHER_PUNCTUATION;
    }

    private static boolean letterPart(int cp) {
        int type = Character.getType(cp);
        return Character.isLetter(cp) || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK || type == Character.NON_SPACING_MARK
                || cp == 0x200C || cp == 0x200D;
    }
}
