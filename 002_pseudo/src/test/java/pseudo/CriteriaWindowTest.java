package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.Ui.*;

import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Criteria window's jobs, run from the main window through the windows' own controls. */
class CriteriaWindowTest {
    @TempDir Path dir;
    App app;
    AppGUI gui;
    CriteriaGUI window;

    @BeforeEach
    void openTheCriteriaWindow() throws Exception {
        app = new App();
        gui = open(app, dir);
        run(() -> button(gui, "Criteria").doClick());
        waitFor("the Criteria window", () -> gui.cGUI != null && gui.cGUI.isShowing());
        window = gui.cGUI;
    }

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    private Path write(String name, String... lines) throws Exception {
        return Files.write(dir.resolve(name), List.of(lines), StandardCharsets.UTF_8);
    }

    private static <T extends JComponent> T tipped(Container root, Class<T> type, String tooltip) {
        T found = find(root, type, c -> tooltip.equals(c.getToolTipText()));
        assertNotNull(found, tooltip);
        return found;
    }

    /** The combo box whose first two items are these. */
    @SuppressWarnings("unchecked")
    private static JComboBox<Object> combo(Container root, Object first, Object second) {
        JComboBox<Object> found = find(root, JComboBox.class, c -> c.getItemCount() > 1
                && first.equals(c.getItemAt(0)) && second.equals(c.getItemAt(1)));
        assertNotNull(found, first + ", " + second);
        return found;
    }

    private void writingSystem(String name) throws Exception {
        run(() -> tipped(window, JComboBox.class,
                "A language alphabet, Korean Hangul, or a unit list such as syllables or characters")
                .setSelectedItem(name));
        assertEquals(name, app.criteria.writingSystemName());
    }

    /** Adds source strings as a user types them, checked against the writing system. */
    private void addSources(String... words) throws Exception {
        JTextField field = find(gui, JTextField.class, f -> "Enter a string".equals(f.getToolTipText()));
        for (String word : words) {
            run(() -> {
                field.setText(word);
                tip(gui, "Add string to the Source list").doClick();
            });
        }
        assertEquals(List.of(words), edt(gui::getSourceList));
    }

    private List<String> startGenerating() throws Exception {
        run(() -> {
            tip(gui, "Remove all generated nonwords").doClick();
            button(gui, "Start").doClick();
        });
        waitFor("the nonwords", () -> gui.canLoadSourceFiles() && !gui.getPseudoWordList().isEmpty());
        return edt(gui::getPseudoWordList);
    }

    private Set<String> generateAll() throws Exception {
        run(() -> menu(gui, "Generate", "Generate All Nonwords").doClick());
        waitFor("all nonwords", () -> gui.canLoadSourceFiles());
        return new HashSet<>(edt(gui::getPseudoWordList));
    }

    private void load(String button, Path file) throws Exception {
        later(() -> button(window, button).doClick());
        choose(file.toFile());
    }

    private void importsDone() throws Exception {
        waitFor("the imports", () -> !window.isFileImportRunning() && gui.canLoadSourceFiles());
    }

    private void importUnits(Path file) throws Exception {
        load("Load Units...", file);
        JDialog preview = dialog("Import Units");
        AbstractButton importButton = button(preview, "Import");
        waitFor("the preview", importButton::isEnabled);
        run(importButton::doClick);
        importsDone();
    }

    @Test
    void alphabetCountsAndPositionsChosenInTheWindowShapeWhatStartMakes() throws Exception {
        JTextField vowels = tipped(window, JTextField.class, "The vowels; editing them makes a custom alphabet");
        JTextField consonants = tipped(window, JTextField.class,
                "The consonants; editing them makes a custom alphabet");
        run(() -> vowels.setText("a e"));
        run(() -> { });
        assertTrue(edt(window::hasInvalidSettings));
        run(() -> {
            vowels.setText("ae");
            consonants.setText("bcd");
        });
        run(() -> { });
        assertEquals("Custom alphabet", app.criteria.writingSystemName());
        addSources("bead", "dace");
        assertTrue(edt(button(gui, "Start")::isEnabled));

        // Two substitutions, the first at letter 1, both with consonants.
        run(() -> {
            tipped(window, JComboBox.class, "How many units to substitute").setSelectedItem(2);
            tipped(window, JComboBox.class, "Where to substitute").setSelectedIndex(1);
            combo(window, "Vowels and consonants", "Vowels").setSelectedIndex(2);
        });
        List<String> sources = edt(gui::getSourceList), result = startGenerating();
        assertEquals(sources.size(), result.size());
        for (int i = 0; i < result.size(); i++) {
            String source = sources.get(i), word = result.get(i);
            assertNotEquals(source.charAt(0), word.charAt(0), word);
            int changed = 0;
            for (int c = 0; c < word.length(); c++) {
                if (word.charAt(c) != source.charAt(c)) {
                    changed++;
                    assertTrue("bcd".indexOf(word.charAt(c)) >= 0, word);
                }
            }
            assertEquals(2, changed, word);
        }
    }

    @Test
    void anAlphabetEditedWithNoLetterCaseIsKeptAndUsed() throws Exception {
        writingSystem("English");
        JComboBox<Object> letterCase = combo(window, LetterCase.LOWERCASE, LetterCase.UPPERCASE);
        JTextField vowels = tipped(window, JTextField.class, "The vowels; editing them makes a custom alphabet");
        run(() -> letterCase.setSelectedItem(LetterCase.UNCASED));
        run(() -> vowels.setText("aeiou"));
        run(() -> { });
        assertEquals("Custom alphabet", app.criteria.writingSystemName());
        assertEquals("aeiou", edt(vowels::getText));
        addSources("bat");
        // y is no longer a vowel, and not a consonant of the English preset: 25 letters are left.
        Set<String> all = generateAll();
        assertEquals(3 * 24, all.size());
        assertTrue(all.stream().noneMatch(word -> word.contains("y")), all.toString());
        run(() -> letterCase.setSelectedItem(LetterCase.LOWERCASE));
        assertEquals("aeiou", app.criteria.getVowels());
    }

    @Test
    void presetLetterCaseAccentsAndMethodAreWhatGenerateAllUses() throws Exception {
        writingSystem("French");
        run(() -> {
            combo(window, LetterCase.LOWERCASE, LetterCase.UPPERCASE).setSelectedItem(LetterCase.UPPERCASE);
            button(window, "Exclude accented letters").doClick();
        });
        addSources("RUE");
        Set<String> all = generateAll();
        // Each letter of RUE by the 27 other capitals of the French preset without accents.
        assertEquals(3 * 27, all.size());
        assertTrue(all.stream().allMatch(word -> word.matches("[A-ZÆŒ]{3}")), all.toString());

        run(() -> {
            combo(window, "Substitute", "Transpose").setSelectedItem("Delete");
            tipped(window, JComboBox.class, "Where to delete").setSelectedIndex(2);
        });
        assertEquals(Set.of("RE"), generateAll());
    }

    @Test
    void koreanJamoAndIndicAksharaConstruction() throws Exception {
        writingSystem("Korean Hangul");
        run(() -> {
            combo(window, "Syllable blocks", "Jamo").setSelectedIndex(1);
            combo(window, "Any", "Initial consonant").setSelectedItem("Medial vowel");
        });
        addSources("한국", "사람");
        List<String> sources = edt(gui::getSourceList), result = startGenerating();
        for (int i = 0; i < result.size(); i++) {
            List<Integer> before = HangulEdits.jamo(sources.get(i)), after = HangulEdits.jamo(result.get(i));
            assertEquals(before.size(), after.size(), result.get(i));
            List<Integer> changed = new ArrayList<>();
            for (int j = 0; j < before.size(); j++) if (!before.get(j).equals(after.get(j))) changed.add(after.get(j));
            assertEquals(1, changed.size(), result.get(i));
            assertTrue(changed.getFirst() >= 0x1161 && changed.getFirst() <= 0x1175, result.get(i));
        }

        run(() -> tip(gui, "Clear source list").doClick());
        writingSystem("Gurmukhi (basic CV units)");
        run(() -> combo(window, "Substitute", "Transpose").setSelectedItem("Transpose"));
        addSources("ਕਮਲ");
        String word = startGenerating().getFirst();
        List<String> aksharas = IndicEdits.aksharas(word, IndicOrthography.GURMUKHI);
        assertNotEquals("ਕਮਲ", word);
        assertEquals(Set.of("ਕ", "ਮ", "ਲ"), Set.copyOf(aksharas));
        assertEquals(3, aksharas.size());
    }

    @Test
    void chineseComponentConstructionSubstitutesTheChosenComponent() throws Exception {
        writingSystem("Chinese Han (mainland Unihan Core 2020)");
        addSources("湖水", "你好", "江河");
        run(() -> {
            find(window, JTabbedPane.class, tabs -> true).setSelectedIndex(1);
            combo(window, "Whole characters", "Components").setSelectedIndex(1);
        });
        run(() -> {
            find(window, JComboBox.class, c -> c.isShowing() && "Random".equals(c.getItemAt(0))).setSelectedItem("1");
            combo(window, HanComponents.Position.ANY, HanComponents.Position.LEFT).setSelectedItem(HanComponents.Position.LEFT);
        });
        List<String> sources = edt(gui::getSourceList), result = startGenerating();
        for (int i = 0; i < result.size(); i++) {
            List<String> units = HanPseudocharacters.units(result.get(i));
            assertEquals(HanPseudocharacters.units(sources.get(i)).getLast(), units.getLast(), result.get(i));
            // The left component of character 1 is replaced; the right one stays.
            var before = HanComponents.tree(sources.get(i).substring(0, 1)).children();
            var after = HanComponents.parse(units.getFirst()).children();
            assertEquals(before.getLast(), after.getLast(), result.get(i));
            assertNotEquals(before.getFirst(), after.getFirst(), result.get(i));
        }
    }

    @Test
    void loadsUnitInventoriesWithTheirPreviewAndEditsThem() throws Exception {
        writingSystem("Custom / imported units");
        importUnits(write("units.txt", "cat", "dog", "# note", "tact"));
        assertEquals(List.of("c", "a", "t", "d", "o", "g"), app.criteria.getCharacterList());
        importUnits(write("units.csv", "Unit", "ch", "sh", "a", "o", "t"));
        assertEquals(List.of("ch", "sh", "a", "o", "t"), app.criteria.getCharacterList());
        Path excel = dir.resolve("units.xlsx");
        UnitInventoryFiles.write(excel, List.of("ka", "ki", "ta"),
                new TabularExport.Options(ExportFormat.EXCEL, StandardCharsets.UTF_8, ',', false));
        importUnits(excel);
        assertEquals(List.of("ka", "ki", "ta"), app.criteria.getCharacterList());

        later(() -> button(window, "Edit Units...").doClick());
        JDialog editor = dialog("Edit Units");
        run(() -> {
            find(editor, JTextPane.class, pane -> true).setText("ka\nki\nta\nto\nki");
            button(editor, "Apply").doClick();
        });
        waitFor("the edited units", () -> List.of("ka", "ki", "ta", "to").equals(app.criteria.getCharacterList()));

        addSources("kato");
        List<String> units = app.criteria.units(startGenerating().getFirst());
        assertEquals(2, units.size());
        assertTrue(List.of("ka", "ki", "ta", "to").containsAll(units), units.toString());
    }

    @Test
    void lexiconsLoadedFromTheFileMenuAndTheWindowRejectTheirWords() throws Exception {
        run(() -> window.setVisible(false));
        later(() -> menu(gui, "File", "Load Lexicon...").doClick());
        choose(write("lexicon.txt", "bat 120 30", "cot 40 12", "cap 7", "bat 3").toFile());
        waitFor("the Lexicons tab", () -> window.isShowing() && !window.isFileImportRunning());
        waitFor("the summary", () -> find(window, JLabel.class, label -> label.getText() != null
                && label.getText().contains("Frequencies:</td><td>3 words, 7 to 123,")) != null);

        load("Load Lexicon...", write("lexicon.csv", "word,freq", "cut,9", "hat,4"));
        importsDone();
        Path excel = dir.resolve("lexicon.xlsx");
        TabularExport.write(excel, new TabularExport.Options(ExportFormat.EXCEL, StandardCharsets.UTF_8,
                ',', false), "Lexicon", List.of("word", "freq", "doc_cnt"),
                rows -> rows.row(List.of("cab", 5, 2)), () -> false);
        load("Load Lexicon...", excel);
        answer("Select Lexicon Columns", "OK");
        importsDone();
        assertEquals(List.of("lexicon.txt", "lexicon.csv", "lexicon.xlsx"), app.criteria.getLexiconNameList());

        run(() -> gui.setSourceList(List.of("cat")));
        Set<String> all = generateAll();
        assertEquals(75 - 6, all.size());
        for (String word : List.of("bat", "cot", "cap", "cut", "hat", "cab")) assertFalse(all.contains(word), word);
    }

    @Test
    void similarityStatsOfTheSelectedLexiconComparedWithAnother() throws Exception {
        load("Load Lexicon...", write("words.txt", "cat", "cot"));
        importsDone();
        load("Load Lexicon...", write("more.txt", "cut", "hot", "dog"));
        importsDone();
        JList<?> lexicons = find(window, JList.class, list -> true);
        run(() -> {
            lexicons.setSelectedIndex(0);
            button(window, "Similarity Stats...").doClick();
        });
        SimilarityStatsWindow stats = (SimilarityStatsWindow) List.of(Window.getWindows()).stream()
                .filter(w -> w instanceof SimilarityStatsWindow && w.isShowing()).findFirst().orElseThrow();
        JTable table = find(stats, JTable.class, t -> true);
        assertNotNull(find(stats, JLabel.class, label -> "Words from: words.txt".equals(label.getText())));
        run(() -> find(stats, JComboBox.class, c -> true).setSelectedIndex(1));
        // cat has one neighbour in more.txt (cut), cot two (cut, hot).
        waitFor("the comparison", () -> table.getRowCount() == 2 && table.getColumnCount() > 3
                && Integer.valueOf(2).equals(table.getValueAt(1, SimilarityWindowsTest.column(table, "ONS"))));
        assertEquals(List.of("cat", 1), edt(() -> List.of(table.getValueAt(0, SimilarityWindowsTest.column(table, "String")),
                table.getValueAt(0, SimilarityWindowsTest.column(table, "ONS")))));

        run(() -> {
            lexicons.setSelectedIndex(1);
            button(window, "Similarity Stats...").doClick();
        });
        assertNotNull(find(stats, JLabel.class, label -> "Words from: more.txt".equals(label.getText())));
        waitFor("the new source's words", () -> table.getRowCount() == 3);
    }

    @Test
    void ngramConstraintsFromAFrequencyFileAndFromALexicon() throws Exception {
        load("Load Frequency File...", write("freq.txt", "cat 10", "cab 5", "tab 2", "bat", "cot 0",
                "cab 3", "tac x"));
        answer("Missing Frequencies", "Skip words");
        answer("Zero Frequencies", "OK");
        answer("Duplicate Words", "OK");
        importsDone();
        run(() -> gui.setSourceList(List.of("cat")));
        // Only cab has all its bigrams and its trigram at their places in cat, cab and tab.
        assertEquals(Set.of("cab"), generateAll());

        load("Load Lexicon...", write("words.txt", "cot 5", "sat"));
        importsDone();
        run(() -> {
            button(window, "Reject nonwords that are words of a loaded lexicon").doClick();
            button(window, "Use Lexicon").doClick();
        });
        answer("Missing Frequencies", "Use 1 for all");
        importsDone();
        assertEquals(Set.of("cot", "sat"), generateAll());
    }

    @Test
    void ngramTablesShowTheirBoundsAndSaveAsCsvAndExcel() throws Exception {
        load("Load Frequency File...", write("freq.txt", "cat 10", "cab 5", "tab 2"));
        importsDone();
        run(() -> button(window, "View N-grams...").doClick());
        XgramsGUI ngrams = (XgramsGUI) List.of(Window.getWindows()).stream()
                .filter(w -> w instanceof XgramsGUI && w.isShowing()).findFirst().orElseThrow();
        JTabbedPane tabs = find(ngrams, JTabbedPane.class, t -> true);
        run(() -> tabs.setSelectedIndex(1));
        Container bigrams = (Container) tabs.getSelectedComponent();
        JTable table = find(bigrams, JTable.class, t -> true);
        assertEquals(List.of("All", "ca", 2, "15"), List.of(table.getValueAt(0, 0), table.getValueAt(0, 1),
                table.getValueAt(0, 2), table.getValueAt(0, 3)));
        assertEquals(4 + 2 + 2, table.getRowCount());

        // cab's bigram ab has the token frequency 5 + 2 (from tab), under the minimum.
        run(() -> {
            gui.setSourceList(List.of("cat"));
            find(bigrams, JTextField.class, field -> true).setText("8");
        });
        assertEquals(8.0, app.criteria.getXgramsMinMax(XgramType.BIGRAMS, app.criteria.TOKEN_FREQ,
                app.criteria.MIN_FREQ));
        run(() -> find(bigrams, JTextField.class, field -> true).setText("six"));
        assertTrue(edt(window::hasInvalidSettings));
        run(() -> find(bigrams, JTextField.class, field -> true).setText("8"));
        run(() -> menu(gui, "Generate", "Generate All Nonwords").doClick());
        waitFor("all nonwords", () -> gui.canLoadSourceFiles());
        assertEquals(List.of(), edt(gui::getPseudoWordList));

        later(() -> button(bigrams, "Save...").doClick());
        choose(dir.resolve("bigrams").toFile());
        Path csv = dir.resolve("bigrams.csv");
        waitFor("the CSV file", () -> csv.toFile().length() > 0);
        assertEquals(List.of("Position,N-gram,Type_Frequency,Token_Frequency", "All positions,ca,2,15.0",
                "All positions,at,1,10.0"), Files.readAllLines(csv).subList(0, 3));

        app.setExportFormat(ExportFormat.EXCEL);
        later(() -> button(bigrams, "Save...").doClick());
        choose(dir.resolve("bigrams").toFile());
        Path excel = dir.resolve("bigrams.xlsx");
        waitFor("the workbook", () -> excel.toFile().length() > 0);
        try (InputStream input = Files.newInputStream(excel);
             ReadableWorkbook workbook = new ReadableWorkbook(input)) {
            var rows = workbook.getFirstSheet().read();
            assertEquals("N-gram frequencies", workbook.getFirstSheet().getName());
            assertEquals(List.of("Position", "N-gram", "Type_Frequency", "Token_Frequency"),
                    rows.getFirst().stream().map(cell -> cell.getText()).collect(Collectors.toList()));
            assertEquals(9, rows.size());
        }
    }

    @Test
    void frequencyFilesKeepTheirRowsApart() throws Exception {
        String text = "Cat 10\ncab 5\ntab 2\nbat\ncot 0\n\ncab 3\ntac x\nhut -1\nmat 0\nbat 4\n";
        FrequencyImport.Report report = FrequencyImport.read(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "", true, Locale.ROOT,
                characters -> { });
        assertEquals(1, report.missingCount());
        assertEquals(2, report.invalidCount());
        assertEquals(2, report.zeroCount());
        assertEquals(List.of(5, 10), report.zeroLines());
        assertEquals(2, report.duplicateCount());
        assertEquals(List.of("cat", "cab", "tab", "bat", "cot", "tac", "hut", "mat"), report.detectionWords());
        assertEquals(List.of("cat 10.0", "cab 8.0", "tab 2.0", "bat 4.0"), report.words(
                FrequencyImport.MissingMode.SKIP, () -> false).stream()
                .map(w -> w.getStr() + " " + w.getFrequency()).toList());
        assertEquals(List.of("cat 1.0", "cab 1.0", "tab 1.0", "bat 1.0"), report.words(
                FrequencyImport.MissingMode.ONE_FOR_ALL, () -> false).stream()
                .map(w -> w.getStr() + " " + w.getFrequency()).toList());
    }
}
