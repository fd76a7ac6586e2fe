/*
 * Checks two unrelated things. First, each language in a fixed list maps to writing systems the
 * app can resolve to a unit preset, an alphabet preset or Korean Hangul, and switching systems
 * updates the criteria. Second, FilePreferences seeds a new store from a legacy one, falls back to
 * its previous copy when the main file is overwritten with bad text, and keeps only appVersion
 * after resetForNewerVersion. The settings test works only on files in the temp directory and
 * opens no window.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.Ui.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bundled writing systems the code names, and the settings store the Settings job rests on. */
class WritingSystemsTest {
    @TempDir Path dir;

    @AfterEach
    void close() throws Exception {
        // Disposes the window opened by the first test; the settings test opens none.
        closeAll();
    }

    @Test
    void everyNamedWritingSystemIsBundledAndSelectable() throws Exception {
        App app = new App();
        AppGUI gui = open(app, dir);
        LanguageAlphabet english = LanguageAlphabet.presets().stream()
                .filter(preset -> preset.name().equals("English")).findFirst().orElseThrow();
        // The English alphabet preset must equal the criteria's default vowels and consonants.
        assertEquals(app.criteria.cDefaultVowels, english.vowels());
        assertEquals(app.criteria.cDefaultConsonants, english.consonants());
        for (String language : List.of("Serbian", "Bosnian", "Persian", "Norwegian", "Tagalog", "Georgian",
                "Turkish", "Azerbaijani", "Japanese", "Chinese", "Bengali", "Telugu", "Gujarati", "Punjabi",
                "Tamil", "Thai", "Korean")) {
            List<String> systems = app.writingSystemsForLanguage(language);
            assertTrue(!systems.isEmpty(), language);
            for (String system : systems) {
                // Korean Hangul is accepted by its name alone. Every other system must resolve
                // through UnitPreset.named or an alphabet preset.
                assertTrue(system.equals("Korean Hangul")
                        || UnitPreset.named(system) != null
                        || LanguageAlphabet.presets().stream().anyMatch(p -> p.name().equals(system)), system);
            }
        }
        assertEquals(8249, UnitPreset.named(UnitPreset.CHINESE_MAINLAND_CORE).units().size());
        assertEquals(11172, UnitPreset.named(UnitPreset.KOREAN_HANGUL).units().size());

        // switchWritingSystem takes the GUI, runs on the event thread and reports success as true.
        assertTrue(edt(() -> app.switchWritingSystem(gui, "Korean Hangul")));
        assertEquals("Korean Hangul", app.criteria.writingSystemName());
        assertTrue(edt(() -> app.switchWritingSystem(gui, "Turkish")));
        // After the switch to Turkish, every letter of the word counts as a valid unit, so none is
        // reported.
        assertEquals(List.of(), app.criteria.invalidSourceUnits("ılık"));

        // Conjuncts join through the virama: क्ष and त्र are one akshara each.
        assertEquals(2, Aksharas.count("क्षत्र", Character.UnicodeScript.DEVANAGARI));
        assertEquals(3, Aksharas.count("ਪੰਜਾਬ", Character.UnicodeScript.GURMUKHI));
    }

    @Test
    void settingsStoreFallsBackToThePreviousCopySeedsFromLegacyAndResetsForNewerVersions()
            throws Exception {
        Path file = dir.resolve("settings"), previous = dir.resolve("settings.previous");
        // The legacy store has its own files and a nested display node, so child nodes must be
        // carried over too.
        Preferences legacy = FilePreferences.open(dir.resolve("legacy"), dir.resolve("legacy.previous"), null);
        legacy.put("exportFormat", "EXCEL");
        legacy.node("display").putInt("fontSize", 14);
        // Passing the legacy store as the third argument seeds the new file, which does not yet
        // exist, from it.
        FilePreferences seeded = FilePreferences.open(file, previous, legacy);
        assertEquals("EXCEL", seeded.get("exportFormat", null));
        seeded.put("appVersion", "2.9.0");
        // Flushing twice matters: after the break, appVersion is found but decimalPlaces is not,
        // so the previous copy holds the store as it was before the latest flush.
        seeded.flush();
        seeded.put("decimalPlaces", "4");
        seeded.flush();

        // Overwrites the main file so the next open must fall back to the previous copy.
        Files.writeString(file, "broken \\u12");
        FilePreferences restored = FilePreferences.open(file, previous, null);
        assertEquals(14, restored.node("display").getInt("fontSize", 0));
        assertEquals("2.9.0", restored.get("appVersion", null));
        assertEquals(null, restored.get("decimalPlaces", null));

        // A version newer than the stored 2.9.0 clears the store and returns true.
        assertTrue(restored.resetForNewerVersion("3.0.0-beta.2"));
        FilePreferences reset = FilePreferences.open(file, previous, null);
        // Only the appVersion key survives, and no child node is left, not even display.
        assertEquals(List.of("appVersion"), List.of(reset.keys()));
        assertEquals(0, reset.childrenNames().length);
        // A second reset for the same version finds nothing to do, returns false and leaves
        // appVersion set.
        assertTrue(!reset.resetForNewerVersion("3.0.0-beta.2"));
        assertNotNull(reset.get("appVersion", null));
    }
}
