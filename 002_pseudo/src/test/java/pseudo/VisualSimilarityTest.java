/*
 * Runs the visual-similarity features end to end against a ModelServer started on a free loopback
 * port. Pseudo.FULL_FUNCTIONALITY is turned on before each test and off again after it. Each test
 * opens a fresh App and AppGUI whose settings live in the test's temp directory, and points the
 * app at the server where needed. It then drives menus, dialogs and windows through the Ui
 * helpers, reading results from labels, tables, status text and saved files. The tests cover the
 * settings panels and how they persist, the unit and string comparison windows, a loaded score
 * matrix, and OLD20vis scored by the model or by a matrix.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.Ui.*;

import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import modelserver.ModelServer;

/**
 * The visual-similarity jobs (shown only with FULL_FUNCTIONALITY, which the tests turn on) against
 * the model-server stand-in on a free loopback port.
 */
class VisualSimilarityTest {
    @TempDir Path dir;
    ModelServer server;
    App app;
    AppGUI gui;

    @BeforeEach
    void start() throws Exception {
        // A static flag shared by the whole JVM, so it is set before the App is built and reset
        // after each test.
        Pseudo.FULL_FUNCTIONALITY = true;
        server = ModelServer.start(0);
        app = new App();
        gui = open(app, dir);
    }

    @AfterEach
    void close() throws Exception {
        closeAll();
        server.close();
        // Resetting the flag last keeps it from carrying over into tests that follow in the same
        // JVM.
        Pseudo.FULL_FUNCTIONALITY = false;
    }

    /**
     * Waits until a showing window of the given class exists. It returns the last such window in
     * Window.getWindows order, and unlike Ui.dialog it matches on class rather than title.
     */
    static <T extends Window> T window(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(type.getSimpleName(), () -> {
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing()) found.set(type.cast(window));
            return found.get() != null;
        });
        return found.get();
    }

    private void useServer() throws Exception {
        // Sets the server address directly on the app, without going through the settings dialog.
        run(() -> app.setVisualModelServer(new VisualModelServer("http://127.0.0.1", server.port())));
    }

    private JDialog openVisualSettings() throws Exception {
        // The settings dialog is modal, so the click is posted with later and the dialog is then
        // found by its title.
        later(() -> menu(gui, "Edit", "Settings").doClick());
        return dialog("Settings");
    }

    @Test
    void settingsPointAtTheServerFindItsModelAndKeepTheVisualChoices() throws Exception {
        JDialog settings = openVisualSettings();
        VisualModelPreferencesPanel address = find(settings, VisualModelPreferencesPanel.class, p -> true);
        VisualSimilarityPreferencesPanel panel = find(settings, VisualSimilarityPreferencesPanel.class, p -> true);
        run(() -> {
            address.serverUrl.setText("http://127.0.0.1/");
            address.serverPort.setText(Integer.toString(server.port()));
            address.apply.doClick();
        });
        // Applying the address starts a model lookup. The wait ends once exactly one model is
        // listed and the status no longer says Checking.
        waitFor("the model list", () -> panel.models.getItemCount() == 1 && !panel.status.getText().contains("Checking"));
        run(() -> {
            panel.source.setSelectedItem(OldVisualSource.WHOLE);
            // The score-method combo box has no field of its own, so it is found as the combo
            // whose first item is a VisualScoreMethod.
            find(settings, JComboBox.class, c -> c.getItemAt(0) instanceof VisualScoreMethod)
                    .setSelectedItem(VisualScoreMethod.MOST_LIKELY);
        });
        assertEquals("d1:latest", edt(() -> panel.models.getSelectedItem()));
        // Closing the windows saves the settings into the temp directory, and the second App
        // restores them through open.
        closeAll();

        App again = new App();
        open(again, dir);
        assertEquals(new VisualModelServer("http://127.0.0.1", server.port()), again.visualModelServer());
        assertEquals(OldVisualSource.WHOLE, again.oldVisualSource());
        assertEquals("d1:latest", again.oldVisualModel());
        assertEquals(VisualScoreMethod.MOST_LIKELY, again.visualScoreMethod());
    }

    @Test
    void unitVisualSimilarityComparesAPairAndCalculatesShowsAndSavesAllPairs() throws Exception {
        useServer();
        run(() -> {
            // Four units give 4 * 5 / 2 = 10 pairs, counting each unit with itself, which matches
            // the status text checked below.
            app.criteria.setCharacterUnits(List.of("o", "c", "l", "i"), "test", UnitImport.Format.ONE_UNIT_PER_LINE);
            app.criteria.setLetterInventory(false);
        });
        run(() -> menu(gui, "Utilities", "Unit Visual Similarity...").doClick());
        UnitSimilarityWindow window = window(UnitSimilarityWindow.class);
        // compare is disabled until the window has a model from the server.
        waitFor("a model", () -> window.compare.isEnabled());
        double[] scores = new double[2];
        // Compares o with c and then o with l, parsing each score from a result that ends in " /
        // 7".
        for (int i = 0; i < 2; i++) {
            String second = i == 0 ? "c" : "l";
            run(() -> {
                window.first.setSelectedItem("o");
                window.second.setSelectedItem(second);
                window.compare.doClick();
            });
            waitFor("a score", () -> window.result.getText().endsWith(" / 7"));
            scores[i] = Double.parseDouble(edt(() -> window.result.getText()).replace(" / 7", ""));
        }
        // Measured from the images: o looks more like c than like l.
        assertTrue(scores[0] > scores[1] && scores[1] >= 1 && scores[0] <= 7, scores[0] + " " + scores[1]);

        // Calculate All asks for confirmation in a modal dialog, so the click is posted with later
        // and then answered.
        later(() -> window.calculateAll.doClick());
        answer("Calculate All Pairs", "OK");
        waitFor("the matrix", () -> app.unitScoreMatrix() != null);
        UnitScoreMatrix matrix = app.unitScoreMatrix();
        assertEquals(List.of("o", "c", "l", "i"), matrix.units);
        // The matrix entry matches the single comparison and its mirror equals it, so each pair is
        // scored once and used both ways.
        assertEquals(scores[0], matrix.score("o", "c"), 0.001);
        assertEquals(matrix.score("c", "o"), matrix.score("o", "c"));
        assertEquals("Calculated 10 unit pairs. Save the scores to reuse them.", edt(() -> window.status.getText()));

        run(() -> window.showScores.doClick());
        JTable table = find(dialog("Unit Similarity Matrix (Visual / Confusion Matrix)"), JTable.class, t -> true);
        // One row per unit, with column 0 holding the row's unit, so row 2, column 4 is l against
        // i.
        assertEquals(4, edt(table::getRowCount));
        assertEquals(app.displayNumbers.format(matrix.score("l", "i")), edt(() -> table.getValueAt(2, 4)));

        Path saved = dir.resolve("pairs.json");
        // Save opens a modal file chooser, so the click is posted with later and then answered by
        // choose.
        later(() -> window.saveScores.doClick());
        choose(saved.toFile());
        waitFor("the saved matrix", () -> window.status.getText().startsWith("Saved"));
        UnitScoreMatrix loaded = UnitScoreMatrix.load(saved, "");
        assertEquals(matrix.units, loaded.units);
        // The saved JSON records the model that produced the scores.
        assertEquals("d1:latest", loaded.model);
        assertEquals(matrix.score("i", "l"), loaded.score("i", "l"));
    }

    @Test
    void stringVisualSimilarityComparesStringImagesAndUnitSimilarities() throws Exception {
        useServer();
        // Each unit scores 7 with itself and 1 with every other unit, except u and r, which score
        // 4 and count both ways.
        run(() -> app.setUnitScoreMatrix(UnitScoreMatrix.load(Files.writeString(dir.resolve("m.csv"),
                "unit1,unit2,score\nh,h,7\no,o,7\nu,u,7\nr,r,7\ns,s,7\ne,e,7\nh,o,1\nh,u,1\nh,r,1\nh,s,1\nh,e,1\n"
                        + "o,u,1\no,r,1\no,s,1\no,e,1\nu,r,4\nu,s,1\nu,e,1\nr,s,1\nr,e,1\ns,e,1\n"), "")));
        run(() -> menu(gui, "Utilities", "String Visual Similarity...").doClick());
        StringSimilarityWindow window = window(StringSimilarityWindow.class);
        run(() -> {
            window.first.setText("house");
            window.second.setText("horse");
        });
        waitFor("a model", () -> window.compare.isEnabled());
        run(() -> window.compare.doClick());
        // The default mode compares rendered images of the whole strings using the model.
        waitFor("the image score", () -> window.status.getText().equals("Comparison completed using d1:latest."));
        String images = edt(() -> window.result.getText());
        assertTrue(images.endsWith(" / 7"), images);

        run(() -> {
            // Index 1 switches to scoring through the unit matrix. house and horse differ only in
            // u against r.
            window.comparisonMode.setSelectedIndex(1);
            window.compare.doClick();
        });
        waitFor("the matrix score", () -> window.status.getText().equals("Comparison completed using the unit similarity matrix."));
        // One substitution of five units at cost (7 - 4) / 6: 7 - 6 * 0.5 / 5.
        assertEquals(app.displayNumbers.format(6.4) + " / 7", edt(() -> window.result.getText()));

        run(() -> {
            // ! is not a unit of the matrix, so the comparison fails with a modal message and a
            // status line.
            window.first.setText("hose!");
            window.compare.doClick();
        });
        answer("Missing Unit in Similarity Matrix", "OK");
        assertEquals("Comparison failed: The unit similarity matrix has no scores for \"!\" in \"hose!\".",
                edt(() -> window.status.getText()));
    }

    @Test
    void aMatrixFileIsLoadedShownExportedAndCleared() throws Exception {
        // A square TSV of two units whose off-diagonal scores differ by direction.
        Path file = Files.writeString(dir.resolve("confusion.tsv"), "\tb\td\nb\t7\t2\nd\t5.5\t7\n");
        JDialog settings = openVisualSettings();
        VisualSimilarityPreferencesPanel panel = find(settings, VisualSimilarityPreferencesPanel.class, p -> true);
        later(() -> panel.load.doClick());
        choose(file.toFile());
        waitFor("the loaded matrix", () -> app.unitScoreMatrix() != null);
        // Loading a matrix file also switches the OLD20vis source to MATRIX.
        assertEquals(OldVisualSource.MATRIX, app.oldVisualSource());
        // The info line lists the unit count, the file name and the method description, which is
        // "Scores from file" for a loaded file.
        assertEquals("2 units; confusion.tsv; Scores from file", edt(() -> panel.matrixInfo.getText()));

        run(() -> panel.show.doClick());
        JTable table = find(dialog("Unit Similarity Matrix (Visual / Confusion Matrix)"), JTable.class, t -> true);
        // Rows are the first unit: b then d scores 2, d then b scores 5.5.
        assertEquals(app.displayNumbers.format(2.0), edt(() -> table.getValueAt(0, 2)));
        assertEquals(app.displayNumbers.format(5.5), edt(() -> table.getValueAt(1, 1)));

        Path export = dir.resolve("exported.csv");
        run(() -> panel.saveCsv.doClick());
        choose(export.toFile());
        waitFor("the export", () -> Files.exists(export));
        // Exported in long form with the scores written as doubles, covering all four directed
        // pairs in unit order.
        assertEquals(List.of("unit1,unit2,score", "b,b,7.0", "b,d,2.0", "d,b,5.5", "d,d,7.0"),
                Files.readAllLines(export, StandardCharsets.UTF_8));

        // Clear removes the app's matrix and resets the info text.
        run(() -> panel.clear.doClick());
        assertNull(app.unitScoreMatrix());
        assertEquals("No unit similarities loaded.", edt(() -> panel.matrixInfo.getText()));
    }

    @Test
    void old20visAveragesTheClosestNeighboursScoredByTheModelOrTheMatrix() throws Exception {
        List<String> lexicon = LEXICON;
        UnitSimilarityService service = new UnitSimilarityService(
                () -> new VisualModelServer("http://127.0.0.1", server.port()));
        java.awt.Font font = app.displayText.font(false);
        // As the String Orthographic Similarity and Stats windows do for "Visual model (whole strings)".
        Old20Visual.Similarity whole = (a, b) -> {
            VisualTextImages.Images images = VisualTextImages.render(a, b, font, 320, 150);
            return service.compare("d1:latest", images.first(), images.second(), VisualScoreMethod.WEIGHTED);
        };
        // The target is compared with the 22-word lexicon for its 20 closest words. The last two
        // arguments are a consumer that ignores its input and a supplier that always answers
        // false.
        Old20Visual.Result cet = Old20Visual.calculate("cet", lexicon, 20, whole, n -> { }, () -> false);
        Old20Visual.Result ctt = Old20Visual.calculate("ctt", lexicon, 20, whole, n -> { }, () -> false);
        // neighbors() reports how many words were averaged: 20 of the 22.
        assertEquals(20, cet.neighbors());
        // Distances lie strictly between 0 and 1, and cet and ctt must get different values.
        assertTrue(cet.distance() > 0 && cet.distance() < 1 && !cet.distance().equals(ctt.distance()),
                cet.distance() + " " + ctt.distance());

        // The two closest words to cet are cat (e -> a costs 1, so 7 - 6 / 3 = 5, a distance of
        // 1/3) and cot (7, distance 0).
        Old20Visual.Result viaMatrix = Old20Visual.calculateWithMatrix("cet", lexicon, 2, aeMatrix(), n -> { }, () -> false);
        assertEquals((1 / 3.0 + 0) / 2, viaMatrix.distance(), 1e-9);
    }

    private static final List<String> LEXICON = List.of("cat", "cot", "cut", "bat", "hat", "mat", "rat", "sat",
            "fat", "pat", "oat", "vat", "tat", "cab", "can", "cap", "car", "caw", "cay", "cad", "cam", "dog");

    /** Every pair of these units scores 7 but a with e, 1. */
    private UnitScoreMatrix aeMatrix() throws Exception {
        StringBuilder pairs = new StringBuilder("unit1,unit2,score\n");
        // Covers every letter in LEXICON and in cet, so no comparison meets a missing unit.
        List<String> units = List.of("a", "b", "c", "d", "e", "f", "g", "h", "m", "n", "o", "p", "r", "s", "t", "u", "v", "w", "y");
        for (String a : units)
            for (String b : units)
                pairs.append(a).append(',').append(b).append(',').append((a + b).equals("ae") || (a + b).equals("ea") ? 1 : 7).append('\n');
        // The file name m.csv reappears in the OLD20vis_unit_m.csv column and in the result names.
        return UnitScoreMatrix.load(Files.writeString(dir.resolve("m.csv"), pairs), "");
    }

    @Test
    void old20visInTheSimilarityWindowsWithLexiconsLoadedThereFromTheModelAndFromTheMatrix() throws Exception {
        useServer();
        run(() -> {
            // Selects the whole-string model source and makes cet the only pseudoword, read below
            // as row 0 of the stats table.
            app.setOldVisualModel("d1:latest");
            app.setOldVisualSource(OldVisualSource.WHOLE);
            gui.setPseudoWordList(List.of("cet"));
        });
        // Each window loads the same words through its own Load Lexicon button.
        run(() -> button(gui, "Orthographic Similarity Stats").doClick());
        // The stats window is taken from the GUI field that opening it sets.
        SimilarityStatsWindow stats = edt(() -> gui.similarityStatsGUI);
        later(() -> button(stats, "Load Lexicon...").doClick());
        // Files.write puts one word per line, and choosing the file loads it as the stats window's
        // lexicon.
        choose(Files.write(dir.resolve("stats.txt"), LEXICON).toFile());
        JTable table = find(stats, JTable.class, t -> true);
        waitFor("the stats OLD20vis", () -> find(stats, JLabel.class, l -> l.getText() != null
                && l.getText().startsWith("OLD20vis calculated with d1:latest")) != null);
        // The column name joins the measure, the source (whole) and the model name.
        double whole = (Double) edt(() -> table.getValueAt(0, SimilarityWindowsTest.column(table, "OLD20vis_whole_d1:latest")));
        assertTrue(whole > 0 && whole < 1, "" + whole);

        run(() -> menu(gui, "Utilities", "String Orthographic Similarity...").doClick());
        OrthographicSimilarityDialog string = edt(() -> gui.orthographicGUI);
        later(() -> button(string, "Load Lexicon...").doClick());
        choose(Files.write(dir.resolve("string.txt"), LEXICON).toFile());
        // Loading the lexicon again from the second window adds a second name to the criteria, and
        // the import must finish before calculating.
        waitFor("the second lexicon", () -> app.criteria.getLexiconNameList().size() == 2 && !gui.isCriteriaImportRunning());
        SimilarityWindowsTest.calculate(string, "cet");
        waitFor("the string OLD20vis", () -> string.resultsText().contains("Visual model\td1:latest"));
        // Both windows must show the same whole-string value, formatted through
        // app.displayNumbers.
        assertTrue(string.resultsText().contains("OLD20vis_whole_d1:latest\t" + app.displayNumbers.format(whole) + "\n"));

        // 18 of the 20 closest words put a under e, each at a distance of 1/3.
        UnitScoreMatrix matrix = aeMatrix();
        run(() -> {
            // Setting a matrix and switching the source to MATRIX makes both open windows
            // recalculate without a click, and the waits below rely on that.
            app.setUnitScoreMatrix(matrix);
            app.setOldVisualSource(OldVisualSource.MATRIX);
        });
        waitFor("the string matrix OLD20vis", () -> string.resultsText().contains("OLD20vis_unit_m.csv\t"
                + app.displayNumbers.format(0.3) + "\n"));
        waitFor("the stats matrix OLD20vis", () -> find(stats, JLabel.class, l -> l.getText() != null
                && l.getText().startsWith("OLD20vis calculated with unit similarities")) != null);
        // The stats table gains a column named after the matrix file.
        assertEquals(0.3, (Double) edt(() -> table.getValueAt(0, SimilarityWindowsTest.column(table, "OLD20vis_unit_m.csv"))), 1e-9);
    }
}
