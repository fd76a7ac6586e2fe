/*
 * Looks up Unihan radical-stroke, total-stroke and phonetic-class values for Han characters from a
 * zip bundled next to the class. data() parses the zip's Unihan_*.txt entries once, keeping only
 * three fields, and publishes an immutable map through a volatile field with double-checked
 * locking so later calls on any thread reuse it. lookup splits text with HanPseudocharacters.units
 * and keys each unit by its first code point, while phoneticClasses accepts only a single Han
 * character. Radical-stroke values are rewritten for display with the radical's character from the
 * Kangxi Radicals block.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Radical and stroke count data for a single Han character from Unicode Unihan 18.0.0. */
final class Unihan {
    static final String VERSION = "18.0.0";

    /**
     * Null until the first successful load; a failed load leaves it null so the next call tries
     * again.
     */
    private static volatile Map<Integer, Properties> cached;

    private Unihan() {}

    /**
     * Raw values for one code point; a field absent from the data stays null, or an empty set for
     * phonetic classes.
     */
    private static final class Properties {
        String radicalStroke;
        String totalStrokes;
        Set<String> phoneticClasses = Set.of();
    }
    record CharacterInfo(String character, String radicals, String totalStrokes) {
        /**
         * Missing values are shown as a dash.
         */
        String description() {
            return "Radical: " + (radicals == null ? "—" : radicals)
                    + "; total strokes: " + (totalStrokes == null ? "—" : totalStrokes);
        }
    }

    static List<String> characters(String text) {
        return HanPseudocharacters.units(text);
    }

    static List<CharacterInfo> lookup(String text) throws IOException {
        Map<Integer, Properties> db = data();
        List<CharacterInfo> rows = new ArrayList<>();
        for (String character : characters(text)) {
            // Only the first code point of each unit is looked up, so further code points in the
            // unit do not affect the result.
            Properties properties = db.get(character.codePointAt(0));
            rows.add(new CharacterInfo(character,
                    properties == null ? null : formatRadicals(properties.radicalStroke),
                    properties == null ? null : properties.totalStrokes));
        }
        return List.copyOf(rows);
    }

    static Set<String> phoneticClasses(String character) throws IOException {
        if (!HanPhoneticStatistics.isSingleHan(character)) return Set.of();
        Properties properties = data().get(TextUnits.normalize(character).codePointAt(0));
        return properties == null ? Set.of() : properties.phoneticClasses;
    }

    /**
     * Rewrites each space-separated entry as its label, the radical's character and the residual
     * strokes, e.g. "9.3" becomes "9 (character at 0x2F08) + 3"; repeated descriptions are dropped
     * and the rest joined with ", ".
     */
    private static String formatRadicals(String value) {
        if (value == null) return null;
        List<String> parts = new ArrayList<>();
        for (String entry : value.split(" ")) {
            int dot = entry.indexOf('.');
            String radicalNumber = entry.substring(0, dot);
            // An apostrophe suffix is dropped when choosing the radical character but kept in the
            // label.
            int apostrophe = radicalNumber.indexOf('\'');
            int radical = Integer.parseInt(apostrophe < 0 ? radicalNumber
                    : radicalNumber.substring(0, apostrophe));
            // The Kangxi Radicals block is ordered by radical number.
            String radicalCharacter = new String(Character.toChars(0x2F00 + radical - 1));
            String description = radicalNumber + " (" + radicalCharacter + ") + "
                    + entry.substring(dot + 1);
            if (!parts.contains(description)) parts.add(description);
        }
        return String.join(", ", parts);
    }

    private static Map<Integer, Properties> data() throws IOException {
        // Fast path reads the volatile field once, without locking.
        Map<Integer, Properties> db = cached;
        if (db != null) return db;
        synchronized (Unihan.class) {
            // Rechecked under the lock so threads that waited do not load the data again.
            if (cached != null) return cached;
            Map<Integer, Properties> loaded = new HashMap<>();
            try (InputStream inputStream = Unihan.class.getResourceAsStream("Unihan-" + VERSION + ".zip")) {
                if (inputStream == null) throw new IOException("Missing bundled Unihan " + VERSION + " database");
                try (ZipInputStream zip = new ZipInputStream(inputStream, StandardCharsets.UTF_8)) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        if (entry.isDirectory() || !entry.getName().startsWith("Unihan_") || !entry.getName().endsWith(".txt")) continue;
                        // The reader is left open because closing it would close the zip stream;
                        // each entry is ended with closeEntry instead.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(zip, StandardCharsets.UTF_8));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Data lines have the form U+hex, tab, field name, tab, value;
                            // anything else is skipped.
                            if (!line.startsWith("U+")) continue;
                            int tab = line.indexOf('\t');
                            int next = tab < 0 ? -1 : line.indexOf('\t', tab + 1);
                            if (next < 0) continue;
                            String field = line.substring(tab + 1, next);
                            if (!field.equals("kRSUnicode")
                                    && !field.equals("kTotalStrokes")
                                    && !field.equals("kPhonetic")) continue;
                            // The hex after "U+" is the code point, e.g. U+4E00 gives 19968.
                            int code = Integer.parseInt(line.substring(2, tab), 16);
                            Properties properties = loaded.computeIfAbsent(code,
                                    ignored -> new Properties());
                            if (field.equals("kRSUnicode")) {
                                properties.radicalStroke = line.substring(next + 1);
                            } else if (field.equals("kTotalStrokes")) {
                                properties.totalStrokes = line.substring(next + 1);
                            } else {
                                properties.phoneticClasses = phoneticClassesValue(
                                        line.substring(next + 1));
                            }
                        }
                        zip.closeEntry();
                    }
                }
            } catch (IllegalArgumentException error) {
                throw new IOException("Invalid bundled Unihan data", error);
            }
            if (loaded.isEmpty())
                throw new IOException("Bundled Unihan data contains no radical or stroke properties");
            // The map is made immutable before it is published, so no thread sees one still being
            // filled.
            cached = Map.copyOf(loaded);
            return cached;
        }
    }

    /** Parses Unihan's kPhonetic classes, dropping any trailing '*' marker. */
    static Set<String> phoneticClassesValue(String field) {
        Set<String> classes = new HashSet<>();
        for (String entry : field.split(" ")) {
            // Accepts one to four digits without a leading zero, an optional letter A to D and an
            // optional '*', e.g. "1012B*" becomes "1012B"; any other entry rejects the whole
            // field.
            if (!entry.matches("[1-9]\\d{0,3}[A-D]?\\*?"))
                throw new IllegalArgumentException("Invalid kPhonetic class: " + entry);
            classes.add(entry.endsWith("*") ? entry.substring(0, entry.length() - 1) : entry);
        }
        return Set.copyOf(classes);
    }
}
