/*
 * Groups text from ten Indic scripts into akshara units and counts them. A per-code-point table of
 * one-letter categories is loaded once from a bundled resource when the class initializes; any
 * failure there stops the class from initializing. split and count both walk grapheme clusters
 * from TextUnits.graphemes: a cluster that starts with a 'C' code point is joined to, or not
 * counted apart from, a preceding cluster that ends in a 'V' code point. inventoryScript reports
 * the one supported script shared by every letter in a list of units.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

final class Aksharas {

    /**
     * Ten scripts are accepted; count and inventoryScript return null for text in any other
     * script.
     */
    private static final EnumSet<Character.UnicodeScript> SUPPORTED = EnumSet.of(
            Character.UnicodeScript.DEVANAGARI, Character.UnicodeScript.BENGALI,
            Character.UnicodeScript.GURMUKHI, Character.UnicodeScript.GUJARATI,
            Character.UnicodeScript.ORIYA, Character.UnicodeScript.TAMIL,
            Character.UnicodeScript.TELUGU, Character.UnicodeScript.KANNADA,
            Character.UnicodeScript.MALAYALAM, Character.UnicodeScript.SINHALA);
    /**
     * Indexed by code point and holding the category letter as a byte; filled by categories()
     * during class initialization.
     */
    private static final byte[] CATEGORIES = categories();

    private Aksharas() {
    }

    static boolean consonant(int cp) {
        return category(cp) == 'C';
    }

    static boolean independentVowel(int cp) {
        return category(cp) == 'A';
    }

    static List<String> split(String word, Character.UnicodeScript script) {
        var result = new ArrayList<String>();
        // Walks grapheme clusters, not code points, so combining marks stay with their base
        // letter.
        for (var cluster : TextUnits.graphemes(word)) {
            int first = cluster.codePointAt(0);
            // A cluster joins the previous unit only when both are in the requested script, it
            // starts with a 'C' code point, and the previous unit ends in 'V'. For example,
            // clusters [k+V, s, a] with k and s in category 'C' become [k+V+s, a].
            if (!result.isEmpty() && Character.UnicodeScript.of(first) == script
                    && category(first) == 'C'
                    && Character.UnicodeScript.of(result.getLast().codePointAt(0)) == script
                    && endsWithVirama(result.getLast())) {
                result.set(result.size() - 1, result.getLast() + cluster);
            } else {
                result.add(cluster);
            }
        }
        // Returns an unmodifiable copy of the units.
        return List.copyOf(result);
    }

    /**
     * Returns the single supported Indic script used by all letters in the units, or null.
     */
    static Character.UnicodeScript inventoryScript(List<String> units) {
        // Null, a list with no letters, and a list mixing scripts or using an unsupported one all
        // return null.
        if (units == null) {
            return null;
        }
        Character.UnicodeScript found = null;
        for (var unit : units) {
            for (int cp : unit.codePoints().toArray()) {
                // Digits, punctuation and combining marks do not decide the script.
                if (!Character.isLetter(cp)) {
                    continue;
                }
                var script = Character.UnicodeScript.of(cp);
                if (!SUPPORTED.contains(script) || (found != null && found != script)) {
                    return null;
                }
                found = script;
            }
        }
        return found;
    }

    /** Counts aksharas: independent vowels and consonants not joined to a preceding virama. */
    static Integer count(String word, Character.UnicodeScript script) {
        if (script == null || !SUPPORTED.contains(script)) {
            return null;
        }
        // A letter from any other script makes the count undefined, so null is returned.
        for (int cp : word.codePoints().toArray()) {
            if (Character.isLetter(cp) && Character.UnicodeScript.of(cp) != script) {
                return null;
            }
        }
        int count = 0;
        String previous = null;
        for (var cluster : TextUnits.graphemes(word)) {
            byte category = category(cluster.codePointAt(0));
            // A cluster that starts with neither 'C' nor 'A' clears previous, so a consonant after
            // punctuation starts a new akshara.
            if (category != 'C' && category != 'A') {
                previous = null;
                continue;
            }
            // For clusters C, C+V, C, A the count goes 1, 2, stays 2 because the third follows a
            // 'V' ending, then 3.
            if (category != 'C' || previous == null || !endsWithVirama(previous)) {
                count++;
            }
            previous = cluster;
        }
        // Null instead of zero, so callers can tell that no aksharas were found.
        return count == 0 ? null : count;
    }

    private static boolean endsWithVirama(String cluster) {
        int[] cps = cluster.codePoints().toArray();
        int i = cps.length - 1;
        // skip a trailing zero-width joiner
        if (i >= 0 && cps[i] == 0x200D) {
            i--;
        }
        // The cluster ends in a virama only when its last code point, ignoring one trailing
        // joiner, has category 'V'.
        return i >= 0 && category(cps[i]) == 'V';
    }

    private static byte category(int cp) {
        // Code points past the end of the table get 0, which matches none of 'C', 'A' or 'V'.
        return cp < CATEGORIES.length ? CATEGORIES[cp] : 0;
    }

    private static byte[] categories() {
        byte[] categories = new byte[0x0E00];
        // The resource name is resolved relative to this class's package.
        try (InputStream stream = Aksharas.class.getResourceAsStream("indic-syllabic-categories.txt")) {
            if (stream == null) {
                throw new IOException("Missing Indic syllabic categories");
            }
            try (var reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    var fields = line.split(";");
                    // A line is either "first..last;X" or "single;X"; with a single value both
                    // ends of the range are the same code point.
                    var range = fields[0].split("\\.\\.");
                    int first = Integer.parseInt(range[0], 16);
                    int last = Integer.parseInt(range[range.length - 1], 16);
                    // The fill end is exclusive, hence last + 1 so the range includes its last
                    // code point.
                    Arrays.fill(categories, first, last + 1, (byte) fields[1].charAt(0));
                }
            }
        } catch (IOException e) {
            // Turns an I/O failure into an initialization error, so this class is unusable when
            // the table cannot be loaded.
            throw new ExceptionInInitializerError(e);
        }
        return categories;
    }
}
