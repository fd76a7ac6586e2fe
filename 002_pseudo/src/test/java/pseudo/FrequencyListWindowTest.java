/*
 * Drives the Create Frequency List window end to end: a temporary corpus folder holds a plain text
 * file, a JSON-lines file and a zip archive, and is handed to the window, which is then told to
 * generate a list. The test reads the resulting table and the statistics label, and saves the list
 * twice, first as CSV and then as an Excel workbook after the export format changes. It then
 * checks that saving through a symbolic link whose target is one of the inputs is refused and
 * leaves that input untouched.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.Ui.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Utilities → Create Frequency List…, run through the window's own controls. */
class FrequencyListWindowTest {
    @TempDir Path dir;

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    @Test
    void countsAFolderAndSavesTheListAsCsvAndExcelButNotOverAnInput() throws Exception {
        Path corpus = Files.createDirectories(dir.resolve("corpus"));
        Path story = Files.writeString(corpus.resolve("story.txt"), "The cat sat.\nThe dog, the cat!\n");
        Files.writeString(corpus.resolve("web.jsonl"), "{\"text\":\"A cat and the dog.\"}\n");
        // The archive holds a single text entry inside a folder, so "the bird" only reaches the
        // counts below if archive entries are read as documents of their own.
        try (var zip = new ZipOutputStream(Files.newOutputStream(corpus.resolve("more.zip")))) {
            zip.putNextEntry(new ZipEntry("inner/note.txt"));
            zip.write("the bird".getBytes(StandardCharsets.UTF_8));
        }
        App app = new App();
        AppGUI gui = open(app, dir);
        run(menu(gui, "Utilities", "Create Frequency List...")::doClick);
        CorpusGUI window = edt(() -> gui.corpusGUI);
        JTable table = find(window, JTable.class, t -> true);
        // A folder arrives as a drop would hand it on.
        run(() -> window.addInputs(List.of(corpus)));
        // Save List... is enabled again once generation has finished, so the test polls that
        // button instead of sleeping.
        run(button(window, "Generate List")::doClick);
        waitFor("the list", () -> button(window, "Save List...").isEnabled());

        List<String> rows = edt(() -> {
            List<String> shown = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                shown.add(table.getValueAt(row, 1) + " " + table.getValueAt(row, 2) + " "
                        + table.getValueAt(row, 3) + " " + table.getValueAt(row, 4));
            }
            return shown;
        });
        // Worked counts: "the" occurs three times in story.txt, once in web.jsonl and once in the
        // zip entry, giving 5 across 3 documents; "cat" occurs 2+1 and "dog" 1+1. Ranks are dense,
        // so the four words seen once all share rank 4 and are ordered alphabetically.
        assertEquals(List.of("the 5 1 3", "cat 3 2 2", "dog 2 3 2", "a 1 4 1", "and 1 4 1",
                "bird 1 4 1", "sat 1 4 1"), rows);
        String statistics = edt(() -> find(window, JLabel.class, l -> l.getText().contains("Files:")).getText());
        // Seven tokens from story.txt, five from web.jsonl and two from the zip entry make 14; two
        // lines, one line and one line make 4; the seven types are the, cat, sat, dog, a, and,
        // bird.
        for (String count : List.of("Files: 3", "Lines: 4", "Tokens: 14", "Types: 7")) {
            assertTrue(statistics.contains(count), statistics);
        }

        later(() -> button(window, "Save List...").doClick());
        choose(dir.resolve("list.csv").toFile());
        waitFor("the CSV file", () -> button(window, "Save List...").isEnabled()
                && Files.exists(dir.resolve("list.csv")));
        assertEquals(List.of("Number,Type,Frequency,Rank,doc_cnt", "1,the,5,1,3", "2,cat,3,2,2"),
                Files.readAllLines(dir.resolve("list.csv")).subList(0, 3));

        run(() -> app.setExportFormat(ExportFormat.EXCEL));
        later(() -> button(window, "Save List...").doClick());
        // The name is chosen without an extension, and the wait is for list.xlsx, so the extension
        // comes from the current export format.
        choose(dir.resolve("list").toFile());
        waitFor("the workbook", () -> button(window, "Save List...").isEnabled()
                && Files.exists(dir.resolve("list.xlsx")));
        try (InputStream input = Files.newInputStream(dir.resolve("list.xlsx"));
             ReadableWorkbook workbook = new ReadableWorkbook(input)) {
            var sheet = workbook.getFirstSheet().read();
            // Sheet row 7 is the last of the seven entries, "sat". The numeric cells read back as
            // "7.0" and "1.0", which shows they were stored as numbers rather than as text.
            assertEquals(List.of("Number", "Type", "Frequency", "Rank", "doc_cnt", "7.0", "sat", "1.0", "4.0", "1.0"),
                    List.of(sheet.get(0).getCellText(0), sheet.get(0).getCellText(1), sheet.get(0).getCellText(2),
                            sheet.get(0).getCellText(3), sheet.get(0).getCellText(4), sheet.get(7).getCellText(0),
                            sheet.get(7).getCellText(1), sheet.get(7).getCellText(2), sheet.get(7).getCellText(3),
                            sheet.get(7).getCellText(4)));
        }

        // A link named like a list that leads to an input file is refused, and the input stays.
        Path link = Files.createSymbolicLink(dir.resolve("link.xlsx"), story);
        // saveTo is called directly with the link, whose target is story.txt; the refusal dialog
        // must be answered before the file's text can be compared.
        later(() -> window.saveTo(link));
        answer("Create Frequency List", "OK");
        assertEquals("The cat sat.\nThe dog, the cat!\n", Files.readString(story));
    }
}
