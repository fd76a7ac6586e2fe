/*
 * Loads two gzipped tab-separated tables once, joins them by character, and serves a character's
 * radical, its stroke string and an optional position. data() reads the position table into a map
 * first, then builds one Annotation per radical-table row. The load is rejected unless both tables
 * cover the same 8105 characters.
 */
package pseudo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.csv.CSVFormat;

/// Radical form and position annotations for Han characters, loaded from
/// bundled tables.
final class HanRadicalAnnotations {
  /**
   * Fixed provenance text for the bundled tables, with the pinned revision identifiers they were
   * taken from.
   */
  static final String SOURCE =
      "SCLP glyph/stroke annotations 8ecfa40f2688028ad56b7b18ad2c564df0f7f7ba; radical-selection layouts 3b52f1421854947c203655ced2295e027de54ba6; Make Me a Hanzi decomposition paths bddc96d41bef78427ed0e034e9f7e31d71fd1b92";

  /**
   * Volatile so the unlocked first check in data() sees a fully built map.
   */
  private static volatile Map<String, Annotation> cached;

  private HanRadicalAnnotations() {}

  record Form(String radical, String strokes) {}

  /**
   * position is null when the position table holds no value or only whitespace for the character.
   */
  record Annotation(Form form, String position) {}

  /**
   * Input is normalised with TextUnits.normalize before the lookup; a character not in the tables
   * gives null.
   */
  static Annotation lookup(String character) throws IOException {
    return data().get(TextUnits.normalize(character));
  }

  /**
   * Triggers the load; after a successful one this is 8105.
   */
  static int size() throws IOException {
    return data().size();
  }

  private static Map<String, Annotation> data() throws IOException {
    if (cached != null) return cached;
    synchronized (HanRadicalAnnotations.class) {
      if (cached != null) return cached;
      Map<String, String> positions = new HashMap<>();
      try (var resource = HanRadicalAnnotations.class.getResourceAsStream("han-radical-positions.tsv.gz")) {
        if (resource == null) throw new IOException("Missing radical-position annotations");
        try (var reader = new InputStreamReader(
            new GZIPInputStream(resource), StandardCharsets.UTF_8);
            var table = CSVFormat.TDF.builder().setHeader().setSkipHeaderRecord(true).get().parse(reader)) {
          // Columns are read by header name; a repeated character keeps its last position.
          for (var row : table) positions.put(row.get("character"), row.get("position"));
        }
      }
      Map<String, Annotation> result = new HashMap<>();
      try (var resource = HanRadicalAnnotations.class.getResourceAsStream("sclp-radicals.tsv.gz")) {
        if (resource == null) throw new IOException("Missing radical-form annotations");
        try (var reader = new InputStreamReader(
            new GZIPInputStream(resource), StandardCharsets.UTF_8);
            var table = CSVFormat.TDF.builder().setHeader().setSkipHeaderRecord(true).get().parse(reader)) {
          for (var row : table) {
            String character = row.get("character");
            // Joins the two tables on the character column.
            String position = positions.get(character);
            result.put(character, new Annotation(
                new Form(row.get("radical"), row.get("radical_strokes")),
                position == null || position.isBlank() ? null : position));
          }
        }
      }
      // Both tables must list exactly the same 8105 characters; any mismatch throws and leaves the
      // cache empty, so the next call reloads.
      if (result.size() != 8105 || !positions.keySet().equals(result.keySet()))
        throw new IOException("Incomplete radical annotations");
      // An immutable copy is published only after the map is complete.
      cached = Map.copyOf(result);
      return cached;
    }
  }
}
