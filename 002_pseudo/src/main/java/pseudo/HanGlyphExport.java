package pseudo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Saves nonwords that hold Han pseudocharacters: the table keeps each word's description and names
 * its composed glyph files, an SVG and a PNG per word, which go to a folder beside the table with
 * the outlines' licence.
 */
final class HanGlyphExport {
    /** PNG height in pixels; each unit is one square. */
    private static final int IMAGE_HEIGHT = 256;

    private HanGlyphExport() {
    }

    /**
     * For "nonwords.csv" the glyphs go to "nonwords-glyphs/0001.svg" and "0001.png", numbered by
     * row. Words without a pseudocharacter keep empty glyph cells.
     */
    static void write(Path path, List<String> words, TabularExport.Options options) throws IOException {
        var name = path.getFileName().toString();
        var folderName = (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + "-glyphs";
        var folder = path.toAbsolutePath().resolveSibling(folderName);
        Files.createDirectories(folder);
        var rows = new ArrayList<List<String>>();
        for (int i = 0; i < words.size(); i++) {
            var word = words.get(i);
            if (!HanPseudocharacters.contains(word)) {
                rows.add(List.of(word, "", ""));
                continue;
            }
            var file = String.format("%04d", i + 1);
            Files.writeString(folder.resolve(file + ".svg"), HanGlyphs.svg(word), StandardCharsets.UTF_8);
            ImageIO.write(HanGlyphs.image(word, IMAGE_HEIGHT), "png", folder.resolve(file + ".png").toFile());
            rows.add(List.of(word, folderName + "/" + file + ".svg", folderName + "/" + file + ".png"));
        }
        Files.writeString(folder.resolve("ARPHICPL.TXT"), HanGlyphs.license(), StandardCharsets.UTF_8);
        TabularExport.write(path, options, "Nonwords", List.of("String", "Glyph SVG", "Glyph PNG"), table -> {
            for (var row : rows) table.row(row);
        }, () -> false);
    }
}
