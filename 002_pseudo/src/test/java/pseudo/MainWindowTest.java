/*
 * Exercises the main window's jobs through its real controls: loading source words from text, CSV
 * and Excel files, the language-mismatch and invalid-row dialogs, editing the source list,
 * generating nonwords, and saving them. Each test opens a new App and window in a temporary
 * directory. Helpers read and set the source and nonword lists, and runJob clicks a background
 * job's button and waits until the window can load files again. Jobs started by loadSourceFiles or
 * the save chooser are awaited by polling the lists or the files, because they finish after the
 * call returns.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.Ui.*;

import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window's jobs, run through its own buttons, menus and dialogs. */
class MainWindowTest {
    @TempDir Path dir;
    App app;
    AppGUI gui;

    @BeforeEach
    void start() throws Exception {
        app = new App();
        gui = open(app, dir);
    }

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /**
     * Writes the given lines as UTF-8 into the temporary directory, one per line, and returns the
     * path.
     */
    private Path write(String name, String... lines) throws Exception {
        return Files.write(dir.resolve(name), List.of(lines), StandardCharsets.UTF_8);
    }

    private List<String> sources() throws Exception {
        return edt(gui::getSourceList);
    }

    private List<String> nonwords() throws Exception {
        return edt(gui::getPseudoWordList);
    }

    /**
     * The maximum source length is recomputed after the list is replaced, so generation sees the
     * lengths of the new words.
     */
    private void setSources(String... words) throws Exception {
        run(() -> {
            gui.setSourceList(List.of(words));
            gui.calcMaxSourceStringLength();
        });
    }

    /** Clicks a button that runs a background job and waits until the window is idle again. */
    private void runJob(AbstractButton button) throws Exception {
        run(button::doClick);
        // canLoadSourceFiles is used as the sign that the window is idle; it turns true again once
        // the job ends.
        waitFor("the job to finish", () -> gui.canLoadSourceFiles());
    }

    @Test
    void startOpensTheMainWindowWithItsMenusAndShortcuts() throws Exception {
        assertTrue(edt(gui::isShowing));
        assertEquals("Pseudo", gui.getTitle());
        assertEquals(List.of("File", "Edit", "Generate", "Utilities", "Window", "Help"), edt(() -> {
            var bar = gui.getJMenuBar();
            return java.util.stream.IntStream.range(0, bar.getMenuCount())
                    .mapToObj(i -> bar.getMenu(i).getText()).toList();
        }));
        // The expected accelerators use the platform's menu shortcut mask, so the test holds for
        // Command on macOS and Control elsewhere.
        int mask = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, mask),
                ((javax.swing.JMenuItem) menu(gui, "File", "Open Source File...")).getAccelerator());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_R, mask),
                ((javax.swing.JMenuItem) menu(gui, "Generate", "Start")).getAccelerator());
        assertFalse(gui.getIconImages().isEmpty());
        assertEquals("English", app.criteria.alphabetLanguage);
    }

    @Test
    void loadsSourceStringsFromTextCsvAndExcel() throws Exception {
        // Only the first token of "table 12" is kept and the blank line is dropped, which leaves
        // three words.
        Path text = write("words.txt", "table 12", "", "chair", "river");
        assertTrue(edt(() -> gui.loadSourceFiles(List.of(text.toFile()))));
        waitFor("the text file", () -> gui.getSourceList().equals(List.of("table", "chair", "river")));

        // The header "word" is not loaded, so only the two rows below it become source words.
        Path csv = write("words.csv", "word", "garden", "pencil");
        run(() -> gui.loadSourceFiles(List.of(csv.toFile())));
        waitFor("the CSV file", () -> gui.getSourceList().equals(List.of("garden", "pencil")));

        Path excel = dir.resolve("words.xlsx");
        // The workbook is written with App's own exporter. Loading it asks for a source column,
        // and the test accepts the default.
        App.exportNonwords(excel, List.of("silver", "market"),
                new TabularExport.Options(ExportFormat.EXCEL, StandardCharsets.UTF_8, ',', false));
        run(() -> gui.loadSourceFiles(List.of(excel.toFile())));
        answer("Select Source Column", "OK");
        waitFor("the workbook", () -> gui.getSourceList().equals(List.of("silver", "market")));
    }

    @Test
    void sourceDialogsSkipInvalidRowsOrSwitchTheWritingSystem() throws Exception {
        // The stubbed detector always reports a mismatch with French, so both loads below go
        // through the mismatch dialog.
        app.languageDetector = (selected, words) ->
                new LanguageDetection.Result(LanguageDetection.Status.MISMATCH, "French");
        Path file = write("french.txt", "maison", "château", "fenêtre");

        run(() -> gui.loadSourceFiles(List.of(file.toFile())));
        answer("Language Mismatch", "Continue");
        // Continuing keeps English, under which only "maison" passes; skipping the invalid rows
        // therefore drops "château" and "fenêtre".
        answer("Invalid Source Words", "Skip rows");
        waitFor("the valid rows", () -> gui.getSourceList().equals(List.of("maison")));
        assertEquals("English", app.criteria.alphabetLanguage);

        run(() -> gui.loadSourceFiles(List.of(file.toFile())));
        // Choosing Switch changes the alphabet to French, and all three words then load without an
        // invalid-rows dialog.
        answer("Language Mismatch", "Switch");
        waitFor("every row", () -> gui.getSourceList().size() == 3);
        assertEquals("French", app.criteria.alphabetLanguage);
    }

    @Test
    void addsRemovesClearsAndExcludesSourceStrings() throws Exception {
        JTextField field = find(gui, JTextField.class, f -> "Enter a string".equals(f.getToolTipText()));
        AbstractButton add = tip(gui, "Add string to the Source list");
        for (String word : List.of("table", "chair", "river", "lemon")) {
            run(() -> {
                field.setText(word);
                add.doClick();
            });
        }
        assertEquals(List.of("table", "chair", "river", "lemon"), sources());

        run(() -> {
            // The source list is the JList whose tooltip starts with "Drop .txt". Index 3 is
            // "lemon", the last word added.
            find(gui, javax.swing.JList.class, l -> l.getToolTipText() != null
                    && l.getToolTipText().startsWith("Drop .txt")).setSelectedIndex(3);
            tip(gui, "Remove selected items from the source list").doClick();
        });
        assertEquals(List.of("table", "chair", "river"), sources());

        // The exclude file names "lemon", which was already removed, so only "chair" is taken out;
        // a name that is not in the list changes nothing.
        Path exclude = write("exclude.txt", "chair", "lemon");
        later(() -> tip(gui, "Remove items from the Source list that are in a file").doClick());
        choose(exclude.toFile());
        waitFor("the excluded words", () -> gui.getSourceList().equals(List.of("table", "river")));

        run(() -> tip(gui, "Clear source list").doClick());
        assertEquals(List.of(), sources());
    }

    @Test
    void startGeneratesOneNonwordPerSourceAndStopEndsTheRun() throws Exception {
        setSources("table", "chair", "river", "garden");
        JButton start = (JButton) button(gui, "Start");
        runJob(start);
        List<String> source = sources();
        List<String> result = nonwords();
        assertEquals(source.size(), result.size());
        // Each nonword has the same length as its source, contains only lowercase letters, and
        // differs from it at exactly one position.
        for (int i = 0; i < result.size(); i++) {
            String word = result.get(i);
            assertTrue(word.matches("[a-z]+"), word);
            assertEquals(source.get(i).length(), word.length());
            int differences = 0;
            for (int c = 0; c < word.length(); c++) if (word.charAt(c) != source.get(i).charAt(c)) differences++;
            assertEquals(1, differences, word);
        }

        // All four steps run in one block: clearing, starting, checking the label has turned to
        // Stop, then clicking again to stop. The wait below requires both the Start label and the
        // generating thread to have ended.
        run(() -> {
            tip(gui, "Remove all generated nonwords").doClick();
            start.doClick();
            assertEquals("Stop", start.getText());
            start.doClick();
        });
        waitFor("the stopped run", () -> start.getText().equals("Start") && !app.gGenerateThread.isAlive());
        assertEquals(List.of(), nonwords());
    }

    @Test
    void generateAllListsEverySingleSubstitution() throws Exception {
        setSources("cat", "dog");
        run(() -> menu(gui, "Generate", "Generate All Nonwords").doClick());
        waitFor("all nonwords", () -> gui.canLoadSourceFiles() && gui.getPseudoWordList().size() > 0);
        List<String> all = nonwords();
        // Two sources, three positions each and 25 other letters per position give 150
        // substitutions. All of them are distinct, and none equals a source.
        assertEquals(2 * 3 * 25, all.size());
        assertEquals(all.size(), new HashSet<>(all).size());
        assertTrue(all.containsAll(List.of("bat", "cot", "caz", "fog", "dig", "dox")));
        assertFalse(all.contains("cat"));
    }

    @Test
    void removeFailuresDropsUnavailableRowsAndClearEmptiesTheList() throws Exception {
        // A one-letter source has 25 substitutes, so the last five of thirty fail.
        setSources(Collections.nCopies(30, "a").toArray(String[]::new));
        runJob((JButton) button(gui, "Start"));
        List<String> result = nonwords();
        // Unfilled rows are shown as the source in angle brackets, here "<a>". A single letter has
        // only 25 replacements, so 30 requests leave 5 failures.
        assertEquals(5, result.stream().filter("<a>"::equals).count());

        AbstractButton remove = button(gui, "Remove Failures");
        // The Remove Failures button must be showing once failures exist.
        assertTrue(edt(remove::isShowing));
        run(remove::doClick);
        assertEquals(25, nonwords().size());
        assertFalse(nonwords().contains("<a>"));

        run(() -> tip(gui, "Remove all generated nonwords").doClick());
        assertEquals(List.of(), nonwords());
    }

    @Test
    void savesNonwordsAsCsvAndExcel() throws Exception {
        run(() -> gui.setPseudoWordList(List.of("tjble", "chaiv", "rivez")));
        AbstractButton save = tip(gui, "Save nonwords to a text file");

        Path csv = dir.resolve("nonwords.csv");
        later(save::doClick);
        // The name is chosen without an extension, and the file appears as nonwords.csv. It has a
        // "String" header and CRLF line endings.
        choose(dir.resolve("nonwords").toFile());
        waitFor("the CSV file", () -> Files.exists(csv));
        assertEquals("String\r\ntjble\r\nchaiv\r\nrivez\r\n", Files.readString(csv));

        // With the format switched to Excel, the same button writes a workbook whose first sheet
        // is named "Nonwords".
        app.setExportFormat(ExportFormat.EXCEL);
        Path excel = dir.resolve("nonwords.xlsx");
        later(save::doClick);
        choose(excel.toFile());
        waitFor("the workbook", () -> Files.exists(excel));
        try (InputStream input = Files.newInputStream(excel);
             ReadableWorkbook workbook = new ReadableWorkbook(input)) {
            var sheet = workbook.getFirstSheet();
            assertEquals("Nonwords", sheet.getName());
            assertEquals(List.of("String", "tjble", "chaiv", "rivez"), sheet.read().stream()
                    .map(row -> row.getCellText(0)).collect(Collectors.toList()));
        }
    }
}
