/*
 * Drives the String Orthographic Similarity dialog and the Orthographic Similarity Stats window on
 * a freshly opened main window. Lexicons are written to the temporary directory and loaded through
 * the app's criteria. Each one is then offered in the windows' lexicon box, which the calculate
 * helper sets to its last entry before reading back the copied report. The tests check the English
 * measures and neighbours, extra rows for Korean, Chinese and Gurmukhi after switching writing
 * systems, and stats recalculated for a second lexicon and saved as CSV and Excel.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.Ui.*;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.dhatim.fastexcel.reader.CellType;
import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** String Orthographic Similarity and Orthographic Similarity Stats, run through their windows. */
class SimilarityWindowsTest {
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

    /** Loads a lexicon the way MyThread's LOAD_LEXICON does, off the event thread. */
    private void lexicon(String name, String... rows) throws Exception {
        // The file is loaded by calling the criteria directly with null as the first argument.
        app.criteria.loadFileForWords(null, Files.write(dir.resolve(name), List.of(rows), StandardCharsets.UTF_8).toFile());
    }

    private static final String[] ENGLISH = {"cat 120", "bat 80", "hat 60", "cot 30", "cut 25", "car 200",
        "can 150", "cap 40", "mat 35", "rat 22", "sat 55", "fat 44", "vat 3", "cab 12", "cad 2", "dog 300",
        "dig 20", "cog 5", "log 70", "fog 30", "hot 90", "pot 40", "lot 110", "table 60"};

    /** Calculates a string against the last loaded lexicon and returns the copied report. */
    static String calculate(OrthographicSimilarityDialog window, String text) throws Exception {
        // The last entry in the lexicon box is the lexicon loaded most recently. The wait ends
        // when Copy Results becomes enabled, and the report text is read only after that.
        JComboBox<?> lexicons = find(window, JComboBox.class, c -> true);
        run(() -> {
            lexicons.setSelectedIndex(lexicons.getItemCount() - 1);
            find(window, JTextField.class, f -> true).setText(text);
            button(window, "Calculate").doClick();
        });
        waitFor("the statistics", () -> button(window, "Copy Results").isEnabled());
        return edt(window::resultsText);
    }

    /**
     * Returns -1 when no column has the given header, which lets a test assert that a column is
     * hidden.
     */
    static int column(JTable table, String header) {
        for (int i = 0; i < table.getColumnCount(); i++)
            if (header.equals(table.getColumnModel().getColumn(i).getHeaderValue())) return i;
        return -1;
    }

    @Test
    void stringSimilarityGivesTheMeasuresNeighboursAndCopiesResults() throws Exception {
        lexicon("english.txt", ENGLISH);
        run(() -> menu(gui, "Utilities", "String Orthographic Similarity...").doClick());
        OrthographicSimilarityDialog window = edt(() -> gui.orthographicGUI);
        calculate(window, "cat");
        run(() -> button(window, "Copy Results").doClick());
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // Worked numbers for "cat": 14 words differ from it in one letter, and only car (200) and
        // can (150) are more frequent than its 120. The bigram "at" in second position occurs in 8
        // words whose frequencies sum to 419. The type sum is 14, from 6 words starting with "ca"
        // plus 8 with "at", so the mean is 7.
        for (String row : List.of("Length\t3", "ONS\t14", "ONF\t2", "OLD20\t1.400", "Bigram type — sum / mean\t14 / 7.000",
                "Bigram\t2\tat\t8\t419.000", "Trigram\t1\tcat\t1\t120.000"))
            assertTrue(copied.contains(row + "\n"), copied);

        run(() -> button(window, "Show Neighbors...").doClick());
        // The ONS list: the 14 words one substitution away, in lexicon order.
        waitFor("the neighbours", () -> Arrays.stream(Window.getWindows()).anyMatch(w ->
                w instanceof OrthographicNeighborsDialog && w.isShowing() && find(w, JTable.class,
                        t -> t.isShowing() && t.getRowCount() == 14 && "bat".equals(t.getValueAt(0, 0))) != null));
    }

    @Test
    void stringSimilarityAddsTheKoreanChineseAndIndicRows() throws Exception {
        run(() -> menu(gui, "Utilities", "String Orthographic Similarity...").doClick());
        OrthographicSimilarityDialog window = edt(() -> gui.orthographicGUI);

        // The writing system is switched before each lexicon is loaded and calculated.
        run(() -> app.switchWritingSystem(gui, "Korean Hangul"));
        lexicon("korean.txt", "학교 500", "학생 400", "학자 50", "교실 90", "대학 200", "친구 250");
        String korean = calculate(window, "학교");
        for (String row : List.of("Syllable blocks\t2", "Jamo\t5", "ONS_syl\t2", "ONF_syl\t0", "ONS_jamo\t0"))
            assertTrue(korean.contains(row + "\n"), korean);

        run(() -> app.switchWritingSystem(gui, "Chinese Han (mainland Unihan Core 2020)"));
        lexicon("chinese.txt", "湖 120", "胡 50", "糊 20", "河 300", "江 280", "沽 4", "你 2000", "湖水 40");
        String chinese = calculate(window, "湖");
        for (String row : List.of("Character 1: 湖\tRadical: 85 (⽔) + 9; total strokes: 12", "ONS_char\t6",
                "ONS_comp\t4", "ONS_phon_rad\t2", "ONS_sem_rad\t3", "radical_type_np\t5", "radical_type_wp\t4",
                "1\t湖\t12\t1\t氵\tLeft\t3", "1\t湖\t12\t2\t胡\tRight\t9"))
            assertTrue(chinese.contains(row + "\n"), chinese);

        run(() -> app.switchWritingSystem(gui, "Gurmukhi (primary letters)"));
        lexicon("punjabi.txt", "ਘਰ 200", "ਕਰ 150", "ਹਰ 120", "ਘਾਰ 3", "ਪੰਜਾਬ 100");
        String indic = calculate(window, "ਘਰ");
        for (String row : List.of("Aksharas\t2", "ONS_aksh\t3", "ONF_aksh\t0", "ONS_elem\t2"))
            assertTrue(indic.contains(row + "\n"), indic);
    }

    @Test
    void statsForAllNonwordsRecalculateForAnotherLexiconAndSaveAsCsvAndExcel() throws Exception {
        // words.txt carries no frequencies, and english.txt, loaded second, becomes index 1 in the
        // window's lexicon box.
        lexicon("words.txt", "cat", "cot", "cut", "dog");
        lexicon("english.txt", ENGLISH);
        run(() -> gui.setPseudoWordList(List.of("cag", "cot")));
        run(() -> button(gui, "Orthographic Similarity Stats").doClick());
        SimilarityStatsWindow window = edt(() -> gui.similarityStatsGUI);
        JLabel status = find(window, JLabel.class, l -> l.getText() != null && l.getText().startsWith("C"));
        JTable table = find(window, JTable.class, t -> true);
        waitFor("the first lexicon", () -> status.getText().startsWith("Complete. Token frequencies unavailable"));
        assertEquals(2, edt(table::getRowCount));
        // Without frequencies the ONF column is hidden; the status label found earlier is the one
        // whose text starts with "C".
        assertEquals(-1, edt(() -> column(table, "ONF")), "ONF hidden without frequencies");
        // cot: cat and cut in words.txt; in english.txt also cog, hot, pot and lot, four of them more frequent.
        assertEquals(2, edt(() -> table.getValueAt(1, column(table, "ONS"))));

        run(() -> find(window, JComboBox.class, c -> true).setSelectedIndex(1));
        waitFor("the recalculation", () -> status.getText().equals("Complete. Click column headings to sort."));
        // Against english.txt, "cot" has six one-letter neighbours: cat, cut, cog, hot, pot and
        // lot. Four of them, cat 120, hot 90, pot 40 and lot 110, are more frequent than its 30.
        assertEquals(6, edt(() -> table.getValueAt(1, column(table, "ONS"))));
        assertEquals(4, edt(() -> table.getValueAt(1, column(table, "ONF"))));

        later(() -> button(window, "Save CSV...").doClick());
        choose(dir.resolve("stats").toFile());
        waitFor("the CSV file", () -> status.getText().equals("Saved: stats.csv"));
        List<String> csv = Files.readAllLines(dir.resolve("stats.csv"));
        assertEquals("String,Length,ONS,ONF,OLD20,Bigram_type_sum,Bigram_type_mean,Bigram_token_sum,"
                + "Bigram_token_mean,Trigram_type_sum,Trigram_type_mean,Trigram_token_sum,Trigram_token_mean,"
                + "Lexicon,N-gram mode", csv.get(0));
        // Worked bigram numbers for "cot": "co" occurs in cot and cog, and "ot" in cot, hot, pot
        // and lot, giving a type sum of 6 and a mean of 3. Their tokens are 30+5 and 30+90+40+110,
        // which gives 305 and a mean of 152.5.
        assertEquals("cot,3,6,4,1.7,6,3,305,152.5,1,1,30,30,english.txt,Position-specific", csv.get(2));

        app.setExportFormat(ExportFormat.EXCEL);
        later(() -> button(window, "Save Excel...").doClick());
        choose(dir.resolve("stats.xlsx").toFile());
        waitFor("the workbook", () -> status.getText().equals("Saved: stats.xlsx"));
        try (InputStream input = Files.newInputStream(dir.resolve("stats.xlsx"));
             ReadableWorkbook workbook = new ReadableWorkbook(input)) {
            var sheet = workbook.getFirstSheet();
            assertEquals("Orthographic similarity", sheet.getName());
            var rows = sheet.read();
            assertEquals("cag", rows.get(1).getCellText(0));
            // Row 1 is "cag", and its OLD20 value in column 4 is stored as a numeric cell that
            // reads back as 1.65.
            assertEquals(CellType.NUMBER, rows.get(1).getCell(4).getType());
            assertEquals("1.65", rows.get(1).getCellText(4));
        }
    }
}
