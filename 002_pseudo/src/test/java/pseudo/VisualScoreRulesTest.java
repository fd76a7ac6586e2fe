/*
 * Checks the rules under the visual jobs without opening any window. First, UnitScoreMatrix loads
 * pair scores from long, header-less, square and workbook files, saves and reloads them, and
 * refuses scores outside 1 to 7, missing pairs or malformed JSON. Next, stringSimilarity turns
 * unit scores into a score for two strings, with worked numbers. Last, UnitSimilarityService asks
 * a ModelServer on a loopback port for comparisons, and its HTTP 404 and connection failures reach
 * the caller as exceptions.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.github.ralrenix.typesafe.errors.TypeSafeConnectionException;
import io.github.ralrenix.typesafe.errors.TypeSafeException;
import modelserver.ModelServer;

/** The rules under the visual jobs: matrix files, string scores from unit scores, the model server's answers. */
class VisualScoreRulesTest {
    @TempDir Path dir;

    /**
     * Writes the text as UTF-8 into the test's temp directory and loads it back. The second
     * argument of UnitScoreMatrix.load is always passed empty here.
     */
    private UnitScoreMatrix load(String name, String text) throws IOException {
        return UnitScoreMatrix.load(Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8), "");
    }

    @Test
    void matrixFilesLoadInEachFormatAndRefuseBadScores() throws Exception {
        // Long form with a header, semicolons, a pair given one way only and a unit in NFD.
        UnitScoreMatrix semicolons = load("long.csv", "unit1;unit2;score\na;a;7\nb;b;7\ne\u0301;e\u0301;6\n"
                + "a;b;2.5\nb;a;3\na;\u00e9;1\nb;\u00e9;4\n");
        // The decomposed e plus combining accent comes back as the single precomposed é, and the
        // units keep their order of first appearance.
        assertEquals(List.of("a", "b", "\u00e9"), semicolons.units);
        // Scores are directional: a;b gives 2.5 while b;a gives 3.
        assertEquals(2.5, semicolons.score("a", "b"));
        assertEquals(3, semicolons.score("b", "a"));
        // No é;b row exists, so the b;é score of 4 serves for both directions.
        assertEquals(4, semicolons.score("\u00e9", "b"));
        // White-space columns without a header.
        assertEquals(5, load("long.txt", "x x 7\n  y   y 7\nx y 5\n").score("y", "x"));

        Path workbook = dir.resolve("m.xlsx");
        // The same load call reads the workbook back, keeping the units and the directional
        // scores.
        semicolons.export(workbook, new TabularExport.Options(ExportFormat.EXCEL, StandardCharsets.UTF_8, ','));
        UnitScoreMatrix fromExcel = UnitScoreMatrix.load(workbook, "");
        assertEquals(semicolons.units, fromExcel.units);
        assertEquals(3, fromExcel.score("b", "a"));

        Path json = dir.resolve("m.json");
        // Reloading the saved JSON must keep the method description.
        semicolons.save(json);
        assertEquals(semicolons.methodDescription(), UnitScoreMatrix.load(json, "").methodDescription());

        // 8 lies above the 1 to 7 scale, and the error message states that range.
        assertTrue(assertThrows(IOException.class, () -> load("high.csv", "unit1,unit2,score\na,a,8\n"))
                .getMessage().contains("from 1 to 7"));
        // Both diagonal scores exist but neither a-b nor b-a does, so loading fails and names the
        // pair.
        assertTrue(assertThrows(IOException.class, () -> load("gap.csv", "unit1,unit2,score\na,a,7\nb,b,7\n"))
                .getMessage().contains("no score for the units \"a\" and \"b\""));
        // A JSON square that has only one row for two units is refused.
        assertThrows(IOException.class, () -> load("rows.json", "{\"units\":[\"a\",\"b\"],\"scores\":[[7,7]]}"));
    }

    @Test
    void stringSimilarityWeighsEachSubstitutionByItsUnitScoresBothWays() throws Exception {
        // Square form: the header row gives the second unit and each row begins with the first
        // unit. So row b, column a is b -> a = 7, and ch counts as one unit.
        UnitScoreMatrix matrix = load("m.tsv", "\ta\tb\tch\na\t7\t1\t7\nb\t7\t7\t2\nch\t7\t4\t7\n");
        // a -> b scores 1 and b -> a 7, so the substitution costs (7 - 4) / 6.
        assertEquals(7 - 6 * 0.5 / 2, matrix.stringSimilarity("ab", "bb"), 1e-9);
        // Averaging the two directions makes the score symmetric.
        assertEquals(matrix.stringSimilarity("ab", "bb"), matrix.stringSimilarity("bb", "ab"), 1e-9);
        // ch is one unit: cha against ba is one substitution at (7 - 3) / 6.
        assertEquals(7 - 6 * (4 / 6.0) / 2, matrix.stringSimilarity("cha", "ba"), 1e-9);
        // An insertion costs 1: ab against abb.
        assertEquals(7 - 6 * 1.0 / 3, matrix.stringSimilarity("ab", "abb"), 1e-9);
        // Identical strings get the top of the scale, 7.
        assertEquals(7, matrix.stringSimilarity("chab", "chab"));
        // c is not a unit of the matrix, so the comparison throws instead of scoring it.
        assertThrows(UnitScoreMatrix.MissingUnitException.class, () -> matrix.stringSimilarity("abc", "ab"));
        // requireUnits checks a list of units ahead of use and throws the same exception.
        assertThrows(UnitScoreMatrix.MissingUnitException.class, () -> matrix.requireUnits(List.of("a", "c")));
    }

    @Test
    void theModelServerIsAskedThroughTheClientAndItsFailuresReachTheCaller() throws Exception {
        // Port 0 lets the server take a free port, which port() then reports.
        ModelServer server = ModelServer.start(0);
        UnitSimilarityService service = new UnitSimilarityService(
                () -> new VisualModelServer("http://127.0.0.1", server.port()));
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        // Renders each pair of texts into two 240 by 150 images in the same font.
        VisualTextImages.Images same = VisualTextImages.render("O", "O", font, 240, 150);
        VisualTextImages.Images apart = VisualTextImages.render("O", ".", font, 240, 150);
        try {
            assertEquals(List.of(ModelServer.MODEL), service.models());
            // For identical images, WEIGHTED falls strictly between 6 and 7, while MOST_LIKELY
            // gives exactly 7.
            double weighted = service.compare(ModelServer.MODEL, same.first(), same.second(), VisualScoreMethod.WEIGHTED);
            assertTrue(weighted > 6 && weighted < 7, Double.toString(weighted));
            assertEquals(7, service.compare(ModelServer.MODEL, same.first(), same.second(), VisualScoreMethod.MOST_LIKELY));
            // Measured from the images: a ring and a dot share little ink.
            assertTrue(service.compare(ModelServer.MODEL, apart.first(), apart.second(), VisualScoreMethod.MOST_LIKELY) <= 3);
            // An unknown model name brings back the server's HTTP 404 text inside a
            // TypeSafeException.
            Exception unknown = assertThrows(TypeSafeException.class,
                    () -> service.compare("other:latest", same.first(), same.second(), VisualScoreMethod.WEIGHTED));
            assertTrue(unknown.getMessage().contains("HTTP 404: model 'other:latest' not found"), unknown.getMessage());
        } finally {
            // Closing the server in finally also frees the port when an assertion fails.
            server.close();
        }
        // Once the server is closed, the same call cannot connect and fails with
        // TypeSafeConnectionException.
        Exception down = assertThrows(Exception.class,
                () -> service.compare(ModelServer.MODEL, same.first(), same.second(), VisualScoreMethod.WEIGHTED));
        assertInstanceOf(TypeSafeConnectionException.class, down);
    }
}
