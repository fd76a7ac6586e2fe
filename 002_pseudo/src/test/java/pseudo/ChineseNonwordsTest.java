/*
 * Tests Chinese nonwords built from character components, end to end through the GUI and also
 * directly against the Han component, radical, lexicon and report helpers. The GUI test runs
 * deletion, transposition and substitution in turn on three source words. It checks that each
 * nonword differs from its source in exactly one unit, in the way the method requires, and then
 * exports the list and inspects the CSV and glyph files. The other tests call static helpers with
 * fixed characters and compare results. Files go into a per-test temporary directory, and closeAll
 * runs after each test.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.Ui.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chinese nonwords built from components, their glyphs and their export; the rules beneath. */
class ChineseNonwordsTest {
    /**
     * JUnit injects a fresh temporary directory for each test.
     */
    @TempDir Path dir;

    @AfterEach
    void close() throws Exception {
        // Runs after every test, including one that failed.
        closeAll();
    }

    @Test
    void componentModesGenerateDrawnPseudocharactersAndSaveTheirGlyphs() throws Exception {
        App app = new App();
        AppGUI gui = open(app, dir);
        run(() -> {
            app.switchWritingSystem(gui, "Chinese Han (mainland Unihan Core 2020)");
            app.criteria.setChineseComponentConstruction(true);
            gui.setSourceList(List.of("湖水", "你好", "森林"));
            gui.calcMaxSourceStringLength();
        });
        JButton start = (JButton) button(gui, "Start");
        // The same three sources are reused for each method; removing the old nonwords before
        // Start leaves only this run's three in the list.
        for (CreationType method : List.of(CreationType.DELETION, CreationType.TRANSPOSITION, CreationType.SUBSTITUTION)) {
            run(() -> {
                app.criteria.setCreationMethod(method);
                tip(gui, "Remove all generated nonwords").doClick();
                start.doClick();
            });
            // The run counts as done once source loading is allowed again and the generation
            // thread has ended.
            waitFor("the " + method + " run", () -> gui.canLoadSourceFiles() && !app.gGenerateThread.isAlive());
            List<String> sources = edt(gui::getSourceList), nonwords = edt(gui::getPseudoWordList);
            // One nonword per source word in source order, which the index pairing below relies
            // on.
            assertEquals(3, nonwords.size());
            for (int i = 0; i < 3; i++) {
                List<String> source = HanPseudocharacters.units(sources.get(i)), made = HanPseudocharacters.units(nonwords.get(i));
                List<Integer> changed = new ArrayList<>();
                // Collects every index where source and nonword units differ; exactly one is
                // expected.
                for (int p = 0; p < source.size(); p++) if (!source.get(p).equals(made.get(p))) changed.add(p);
                assertEquals(1, changed.size(), nonwords.get(i));
                var tree = HanComponents.tree(source.get(changed.getFirst()));
                var unit = made.get(changed.getFirst());
                switch (method) {
                    // One component stays in place of the two.
                    case DELETION -> assertTrue(tree.children().stream().anyMatch(c -> c.key().equals(unit)), unit);
                    // Transposition swaps the top-level components, so the new unit's children are
                    // the source tree's children reversed.
                    case TRANSPOSITION -> assertEquals(tree.children().reversed(), HanComponents.parse(unit).children());
                    // Substitution changes exactly one of the first and last children: 氵胡 to 木胡
                    // changes the first only, which gives a sum of 1.
                    default -> {
                        var children = HanComponents.parse(unit).children();
                        assertEquals(1, (children.getFirst().equals(tree.children().getFirst()) ? 0 : 1)
                                + (children.getLast().equals(tree.children().getLast()) ? 0 : 1), unit);
                    }
                }
            }
        }
        // The nonword list draws the composed glyph in place of the description.
        List<String> nonwords = edt(gui::getPseudoWordList);
        JList<?> list = find(gui, JList.class, l -> l.getModel().getSize() == 3 && nonwords.get(0).equals(l.getModel().getElementAt(0)));
        // An icon on the renderer's label for the first nonword shows that a glyph image is drawn.
        assertNotNull(edt(() -> ((JLabel) ((JList<Object>) list).getCellRenderer()
                .getListCellRendererComponent((JList<Object>) list, nonwords.get(0), 0, false, false)).getIcon()));

        // The click is not awaited here; choose then supplies the target name "chinese".
        later(() -> tip(gui, "Save nonwords to a text file").doClick());
        choose(dir.resolve("chinese").toFile());
        Path glyphs = dir.resolve("chinese-glyphs");
        // The export adds ".csv" to the chosen name and writes glyphs into a sibling folder named
        // with "-glyphs".
        waitFor("the export", () -> Files.exists(dir.resolve("chinese.csv")));
        // Only the header and the first data row are compared; glyph paths are relative to the CSV
        // and numbered from 0001 with four digits.
        assertEquals("String,Glyph SVG,Glyph PNG\r\n" + nonwords.get(0) + ",chinese-glyphs/0001.svg,chinese-glyphs/0001.png\r\n",
                Files.readAllLines(dir.resolve("chinese.csv")).subList(0, 2).stream().map(l -> l + "\r\n").reduce("", String::concat));
        // The third glyph's SVG carries its nonword as the title.
        assertTrue(Files.readString(glyphs.resolve("0003.svg")).contains("<title>" + nonwords.get(2) + "</title>"));
        // PNG glyphs are 512 pixels wide.
        assertEquals(512, ImageIO.read(glyphs.resolve("0001.png").toFile()).getWidth());
        assertTrue(Files.readString(glyphs.resolve("ARPHICPL.TXT")).contains("ARPHIC PUBLIC LICENSE"));
    }

    @Test
    void decompositionTreesPartsStrokesAndUnits() {
        // A valid description parses to a key equal to itself, here a three-part left-to-right
        // layout.
        assertEquals("⿲亻丨亻", HanComponents.parse("⿲亻丨亻").key());
        // Too few parts, too many parts, a non-Han part and empty text are all rejected.
        for (String invalid : List.of("⿰亻", "⿰亻尔尔", "⿰a尔", ""))
            assertThrows(IllegalArgumentException.class, () -> HanComponents.parse(invalid), invalid);

        assertEquals("⿰氵胡", HanComponents.tree("湖").key());
        assertEquals(List.of(HanComponents.Position.LEFT, HanComponents.Position.RIGHT),
                HanComponents.parts("湖").stream().map(HanComponents.Part::position).toList());
        // 国 splits as an enclosure, outside first and inside second.
        assertEquals(List.of(HanComponents.Position.OUTSIDE, HanComponents.Position.INSIDE),
                HanComponents.parts("国").stream().map(HanComponents.Part::position).toList());
        // "⿰丨？" is incomplete, so the character stays whole.
        assertEquals(List.of(), HanComponents.tree("⺊").children());
        // A Latin letter has no tree at all, unlike ⺊, which has a tree with no children.
        assertNull(HanComponents.tree("a"));

        // Stroke counts follow child index paths: 氵 at 0 has 3 and 胡 at 1 has 9, while the path 1
        // then 0 yields null.
        assertEquals(3, HanComponents.componentStrokeCount("湖", List.of(0)));
        assertEquals(9, HanComponents.componentStrokeCount("湖", List.of(1)));
        assertNull(HanComponents.componentStrokeCount("湖", List.of(1, 0)));
        assertEquals("氵", HanComponents.radical("湖"));
        assertEquals("氵", HanComponents.semanticComponent("湖"));
        // 湖 gives 氵 as both radical and semantic component; 好 gives no semantic component.
        assertNull(HanComponents.semanticComponent("好"));

        // A description written out to its components is the same character.
        var expanded = HanComponents.parse("⿰氵" + HanComponents.tree("胡").key());
        // Canonical keys compare structure, so the nested and the written-out form match, and the
        // written-out form maps back to 湖.
        assertEquals(HanComponents.canonicalKey(HanComponents.tree("湖")), HanComponents.canonicalKey(expanded));
        assertEquals("湖", HanComponents.characterFor(expanded));
        // The same two parts stacked top to bottom name no known character.
        assertNull(HanComponents.characterFor(HanComponents.parse("⿱氵胡")));

        // Edit units split 湖 into 氵 and 胡, keep "a" and 水 whole, and keep the parts of the
        // written-out ⿰木胡 apart.
        assertEquals(List.of("氵", "胡", "a", "木", "胡", "水"), HanComponents.editUnits("湖a⿰木胡水"));
        assertTrue(HanComponents.isHanInventory(List.of("湖", "水")));
        // One non-Han item, or an empty list, makes the inventory non-Han.
        assertTrue(!HanComponents.isHanInventory(List.of("湖", "ab")) && !HanComponents.isHanInventory(List.of()));
        // Only one of the three is counted.
        assertEquals(1, HanComponents.supportedCount(List.of("湖", "水", "⺊")));
    }

    @Test
    void radicalTablesAndStructuralLexiconMatchUseTheBundledData() throws Exception {
        // The bundled radical table holds 8105 characters.
        assertEquals(8105, HanRadicalAnnotations.size());
        var lake = HanRadicalAnnotations.lookup("湖");
        // 湖 pairs 水 with "4" and sits on the left, while 水 itself has no position.
        assertEquals(new HanRadicalAnnotations.Form("水", "4"), lake.form());
        assertEquals("left", lake.position());
        assertNull(HanRadicalAnnotations.lookup("水").position());

        // The known descriptions make ⿰木胡 the character 楜, so a lexicon holding 楜 rejects it.
        App app = new App();
        // The lexicon file holds the single line 楜.
        app.criteria.loadFileForWords(null, Files.write(dir.resolve("lexicon.txt"), List.of("楜"), StandardCharsets.UTF_8).toFile());
        assertTrue(app.criteria.checkPseudowordInLexicon("⿰木胡"));
        // ⿰木湖 names no character in the lexicon, so it is not rejected.
        assertTrue(!app.criteria.checkPseudowordInLexicon("⿰木湖"));
    }

    @Test
    void reportNamesColumnsByWritingSystemAndReadsIndicRowsFromAksharas() throws Exception {
        // The ONF name gets a suffix for syllable, character or akshara counting, depending on
        // which of the three flags is set.
        assertEquals(List.of("ONF", "ONF_syl", "ONF_char", "ONF_aksh"), List.of(SimilarityReport.onfName(false, false, false),
                SimilarityReport.onfName(true, false, false), SimilarityReport.onfName(false, true, false),
                SimilarityReport.onfName(false, false, true)));
        // Here index 2, the value 15 and the syllable flag yield OLD15_syl.
        assertEquals("OLD15_syl", SimilarityReport.columnName(2, List.of(), 15, true, false, false));

        var grams = new LexicalStatistics.NgramSummary(List.of(), 0, null, null, null);
        var graphemes = new LexicalStatistics.Result(1, 2.0, 5, grams, grams, true, 0, null);
        var aksharas = new LexicalStatistics.Result(3, 1.5, 5, grams, grams, true, 2, null);
        var indic = new SimilarityReport.Row("ਘਰ", graphemes, null, null, null, null, null, 2, 2, null, null, null,
                null, new LexicalStatistics.IndicResult(aksharas, new LexicalStatistics.OrthographicResult(4, 2.5, 5)),
                null, null, null);
        // Columns 1 and 2 of an Indic row come from the akshara result (3 and 1.5), not from the
        // grapheme result (1 and 2.0).
        assertEquals(3, SimilarityReport.value(indic, 1));
        assertEquals(1.5, SimilarityReport.value(indic, 2));
        // A row with no results yields null.
        assertNull(SimilarityReport.value(new SimilarityReport.Row("ਘਰ", null), 1));

        // The visual column names the source and model its rows were scored with.
        var visual = new SimilarityReport.Row("湖水", graphemes, new Old20Visual.Result(0.5, 20, 30), "m1", "font",
                "Probability-weighted", "Unit similarity matrix", 2, null, null, null, null,
                new LexicalStatistics.OrthographicResult(0, null, 5), null, null, null, null);
        // Column 11 takes its name from the rows' visual source and model when a row has them, and
        // is plain OLD20vis otherwise.
        assertEquals("OLD20vis_unit_m1", SimilarityReport.columnName(11, List.of(visual), 20));
        assertEquals("OLD20vis", SimilarityReport.columnName(11, List.of(indic), 20));

        Path csv = dir.resolve("report.csv");
        // Writes UTF-8 CSV with semicolons; the expected header shows character, component,
        // radical, n-gram, visual and provenance columns.
        SimilarityReport.write(csv, List.of(visual), "lexicon.txt", false, () -> false, "source.txt",
                new TabularExport.Options(ExportFormat.CSV, StandardCharsets.UTF_8, ';'),
                20, true, true, false, false, true, false);
        // Empty fields between semicolons are values the row does not have; the radical annotation
        // source is written quoted.
        assertEquals(List.of("String;Grapheme clusters;ONS_char;ONF_char;OLD20_char;ONS_comp;OLD20_comp;ONS_phon_rad;"
                + "ONS_sem_rad;radical_type_np_c1;radical_type_wp_c1;radical_token_np_c1;radical_token_wp_c1;"
                + "radical_type_np_c2;radical_type_wp_c2;radical_token_np_c2;radical_token_wp_c2;Bigram_type_sum;"
                + "Bigram_type_mean;Bigram_token_sum;Bigram_token_mean;Trigram_type_sum;Trigram_type_mean;"
                + "Trigram_token_sum;Trigram_token_mean;OLD20vis_unit_m1;Visual score source;Visual model;"
                + "Visual display font;Visual score method;Lexicon;Source lexicon;N-gram mode;"
                + "Radical annotation source;Radical annotation coverage",
                "湖水;2;1;0;2;0;;;;;;;;;;;;0;;;;0;;;;0.5;Unit similarity matrix;m1;font;Probability-weighted;"
                + "lexicon.txt;source.txt;Any position;\"" + HanRadicalAnnotations.SOURCE + "\";"),
                Files.readAllLines(csv));
    }
}
