package pseudo;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;

/**
 * Picks fonts that can show a text. When a font lacks a glyph, an installed family that has it is
 * used at the same style and size, so every script in the lists and tables stays readable.
 */
final class GlyphFonts {
    /** For each code point the base fonts cannot show, the installed families that can. */
    private static final Map<Integer, List<String>> FAMILIES = new ConcurrentHashMap<>();
    private static volatile List<Font> installed;

    private GlyphFonts() {
    }

    /**
     * Shows Han pseudocharacters as composed glyphs; any other text gets a font that can show it.
     */
    static void render(JLabel label, String text) {
        if (HanGlyphs.render(label, text)) return;
        label.setFont(forText(label.getFont(), text));
    }

    /**
     * The base font when it shows the whole text; else the first installed family that does,
     * else one that shows at least the first missing character, else the base font.
     */
    static Font forText(Font base, String text) {
        if (base == null || text == null) return base;
        int missing = base.canDisplayUpTo(text);
        if (missing < 0) return base;
        List<String> families = FAMILIES.computeIfAbsent(text.codePointAt(missing), GlyphFonts::familiesFor);
        for (String family : families) {
            Font font = new Font(family, base.getStyle(), base.getSize());
            if (canRender(font, text)) return font;
        }
        return families.isEmpty() ? base : new Font(families.getFirst(), base.getStyle(), base.getSize());
    }

    static boolean canRender(Font font, String text) {
        return font.canDisplayUpTo(text) < 0;
    }

    /** The code points of a text in U+ notation, e.g. "U+0061 U+0301". */
    static String codePoints(String text) {
        return text.codePoints().mapToObj(cp -> String.format("U+%04X", cp))
                .collect(Collectors.joining(" "));
    }

    private static List<String> familiesFor(int codePoint) {
        List<Font> fonts = installed;
        if (fonts == null) {
            fonts = Stream.of(GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getAvailableFontFamilyNames()).map(name -> new Font(name, Font.PLAIN, 12)).toList();
            installed = fonts;
        }
        return fonts.stream().filter(font -> font.canDisplay(codePoint)).map(Font::getFamily).toList();
    }
}
