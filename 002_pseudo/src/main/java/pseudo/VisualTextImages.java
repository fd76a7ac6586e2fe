/*
 * Renders two strings into same-sized white tiles with black text, so a model can compare them
 * visually. Input is validated and normalized first. Strings containing Han pseudocharacters are
 * drawn from composed glyph outlines; all others are laid out with TextLayout, with a font chosen
 * for each grapheme. In both paths the two tiles share one scale, derived from the larger of the
 * two strings, so glyph sizes stay comparable. Images.preview joins the two tiles side by side.
 */
package pseudo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.AttributedString;
import java.util.List;

/** Renders a pair of strings into two equally sized images for visual comparison. */
final class VisualTextImages {
    private VisualTextImages() {}

    record Images(BufferedImage first, BufferedImage second) {
        /** Places both images side by side. */
        BufferedImage preview() {
            // Uses the first image's height, which is enough because render makes both tiles
            // tileWidth by tileHeight.
            BufferedImage snapshot = new BufferedImage(first.getWidth() + second.getWidth(), first.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = snapshot.createGraphics();
            try {
                g.drawImage(first, 0, 0, null);
                g.drawImage(second, first.getWidth(), 0, null);
            } finally {
                g.dispose();
            }
            return snapshot;
        }
    }

    /**
     * Throws IllegalArgumentException for blank or malformed input, for a grapheme no font can
     * display, or when a pseudocharacter glyph cannot be composed.
     */
    static Images render(String left, String right, Font font, int tileWidth, int tileHeight) {
        if (left.isBlank() || right.isBlank() || !TextUnits.wellFormed(left) || !TextUnits.wellFormed(right)) {
            throw new IllegalArgumentException("Enter two displayable strings");
        }
        left = TextUnits.normalize(left);
        right = TextUnits.normalize(right);
        if (HanPseudocharacters.contains(left) || HanPseudocharacters.contains(right)) {
            return strokeImages(left, right, tileWidth, tileHeight);
        }
        BufferedImage first = new BufferedImage(tileWidth, tileHeight, BufferedImage.TYPE_INT_RGB);
        BufferedImage second = new BufferedImage(tileWidth, tileHeight, BufferedImage.TYPE_INT_RGB);
        // This Graphics2D serves both as the measuring context for layouts and as the drawing
        // surface for the first tile; the finally block disposes it on every path.
        Graphics2D probe = first.createGraphics();
        try {
            probe.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            float size = 96;
            TextLayout a = layout(left, font.deriveFont(size), probe), b = layout(right, font.deriveFont(size), probe);
            Rectangle2D ab = a.getBounds(), bb = b.getBounds();
            // Takes the widest ink or advance over both strings, so the longer one sets the shared
            // scale.
            double advance = Math.max(Math.max(ab.getWidth(), bb.getWidth()),
                    Math.max(a.getAdvance(), b.getAdvance()));
            double ink = Math.max(ab.getMaxY(), bb.getMaxY()) - Math.min(ab.getMinY(), bb.getMinY());
            // Shrinks only, never enlarges, leaving 40 pixels of horizontal and 30 of vertical
            // margin. For example, with a 240 by 150 tile, advance 400 and ink 100: min(200/400,
            // 120/100) is 0.5, so the text is laid out again at 48 points. Math.max(1, …) avoids
            // dividing by zero for strings with no ink.
            float scale = (float) Math.min(1, Math.min((tileWidth - 40.) / Math.max(1, advance),
                    (tileHeight - 30.) / Math.max(1, ink)));
            // Lays the text out again at the smaller font size rather than scaling the graphics,
            // and refreshes the bounds used for centering.
            if (scale < 1) {
                a = layout(left, font.deriveFont(size * scale), probe);
                b = layout(right, font.deriveFont(size * scale), probe);
                ab = a.getBounds(); bb = b.getBounds();
            }
            // Centers the combined vertical ink of both strings on the tile's middle, and both
            // tiles use this one baseline. For example, with minY -70, maxY 20 and height 150, the
            // baseline is 75 - (-25) = 100.
            float baseline = (float) (tileHeight / 2. - (Math.min(ab.getMinY(), bb.getMinY())
                    + Math.max(ab.getMaxY(), bb.getMaxY())) / 2.);
            draw(probe, first, a, ab, baseline);
            Graphics2D graphics = second.createGraphics();
            try {
                draw(graphics, second, b, bb, baseline);
            } finally {
                graphics.dispose();
            }
            return new Images(first, second);
        } finally {
            probe.dispose();
        }
    }

    /** Scales both composed glyph shapes by the longer word so they share one scale. */
    private static Images strokeImages(String first, String second, int tileWidth, int tileHeight) {
        try {
            Shape left = HanGlyphs.wordShape(first);
            Shape right = HanGlyphs.wordShape(second);
            int units = Math.max(HanPseudocharacters.units(first).size(),
                    HanPseudocharacters.units(second).size());
            // Treats each unit as a 1024-unit square. For example, with 2 units on a 240 by 150
            // tile: min(200/2048, 120/1024) is about 0.098.
            double scale = Math.min((tileWidth - 40.0) / (units * 1024.0), (tileHeight - 30.0) / 1024.0);
            BufferedImage[] images = new BufferedImage[2];
            String[] strings = {first, second};
            Shape[] shapes = {left, right};
            for (int i = 0; i < images.length; i++) {
                images[i] = new BufferedImage(tileWidth, tileHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = images[i].createGraphics();
                try {
                    graphics.setColor(Color.WHITE);
                    graphics.fillRect(0, 0, tileWidth, tileHeight);
                    // Each tile is centered by its own width, but at the shared scale, so a
                    // shorter word appears narrower rather than larger.
                    double width = HanPseudocharacters.units(strings[i]).size() * 1024 * scale;
                    graphics.translate((tileWidth - width) / 2.0, (tileHeight - 1024.0 * scale) / 2.0);
                    graphics.scale(scale, scale);
                    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    graphics.setColor(Color.BLACK);
                    graphics.fill(shapes[i]);
                } finally {
                    graphics.dispose();
                }
            }
            return new Images(images[0], images[1]);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to compose pseudocharacter glyph", e);
        }
    }

    /**
     * Gives each grapheme its own font over that grapheme's UTF-16 range of value, and fails
     * rather than drawing missing-glyph boxes.
     */
    private static TextLayout layout(String value, Font base, Graphics2D measure) {
        List<String> units = TextUnits.graphemes(value);
        AttributedString text = new AttributedString(value);
        int offset = 0;
        for (String unit : units) {
            Font font = GlyphFonts.forText(base, unit);
            if (!GlyphFonts.canRender(font, unit)) {
                throw new IllegalArgumentException("No display glyph for " + GlyphFonts.codePoints(unit));
            }
            text.addAttribute(TextAttribute.FONT, font, offset, offset + unit.length());
            offset += unit.length();
        }
        return new TextLayout(text.getIterator(), measure.getFontRenderContext());
    }

    private static void draw(Graphics2D graphics, BufferedImage image, TextLayout layout, Rectangle2D bounds, float baseline) {
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(Color.BLACK);
        // Centers the ink bounds horizontally rather than the advance, so side bearings do not
        // shift the glyphs.
        layout.draw(graphics, (float) (image.getWidth() / 2. - bounds.getCenterX()), baseline);
    }

}
