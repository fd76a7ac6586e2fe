/*
 * Turns ideographic-description trees and whole words into vector outlines, then into a Swing
 * icon, a raster image or an SVG string. Stroke path strings are read once from a bundled zip by
 * data(), which also derives per-slot component outlines from each character's stroke-to-component
 * matches. compose() prefers a whole character's own strokes, then those per-slot outlines, and
 * otherwise stretches a child's own shape into a box chosen by slot(). shape() memoises composed
 * shapes under the class lock in a bounded access-ordered cache. wordShape() lays units side by
 * side on a 1024-unit grid that image(), svg() and render() scale to their output size.
 */
package pseudo;

import com.squareup.moshi.Moshi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.JLabel;

/// Modified stroke outlines that are composed into pseudocharacters.
final class HanGlyphs {
  /**
   * Volatile so the unlocked first check in data() sees a record fully built by another thread.
   */
  private static volatile Data cached;

  private HanGlyphs() {}

  /**
   * Key for a component outline cut from a real character: the parent's operator code, the child's
   * index under it and the child's key, so one component may have different outlines in different
   * positions.
   */
  private record Slot(int operator, int child, String component) {}

  /**
   * Stroke path strings per character, the per-slot outlines derived from them, and the license
   * text, all from the bundled archive.
   */
  private record Data(
      Map<String, List<String>> strokes,
      Map<Slot, List<String>> parts,
      String license) {}

  /**
   * Yields single-letter commands and signed decimals such as -12, 3. or .5; characters between
   * matches, such as spaces or commas, are skipped rather than rejected.
   */
  private static final Pattern TOKENS =
      Pattern.compile("[MLQCZ]|-?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)");
  /**
   * Access-ordered map that drops the least recently used entry once more than 512 shapes are
   * held; it is only touched inside synchronized shape(), which matters because get() reorders
   * entries.
   */
  private static final Map<String, Shape> SHAPES =
      new LinkedHashMap<>(256, .75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Shape> entry) {
          return size() > 512;
        }
      };

  /**
   * The shape built here is cached, so a later render of the same tree reuses it.
   */
  static boolean canRender(HanComponents.Node tree) {
    return shape(tree) != null;
  }

  /**
   * Recursive calls from compose() re-enter the same class lock. A null result is not cached, so a
   * failed composition is retried on every call.
   */
  private static synchronized Shape shape(HanComponents.Node tree) {
    Shape found = SHAPES.get(tree.key());
    if (found != null) return found;
    Shape built = compose(tree);
    if (built != null) SHAPES.put(tree.key(), built);
    return built;
  }

  private static Shape compose(HanComponents.Node tree) {
    var data = data();
    // A leaf's key is looked up directly; for an inner node, characterFor may supply an existing
    // character with this structure, so a real glyph wins over a synthesised one.
    String character =
        tree.children().isEmpty() ? tree.key() : HanComponents.characterFor(tree);
    var original = character == null ? null : data.strokes.get(character);
    if (original != null) return paths(original);
    // A leaf without stroke data cannot be drawn at all.
    if (tree.children().isEmpty()) return null;
    var result = new Path2D.Double();
    for (int i = 0; i < tree.children().size(); i++) {
      var child = tree.children().get(i);
      // First choice is the outline this component has inside a real character at the same
      // operator and position.
      var nativePart = data.parts.get(new Slot(tree.symbol(), i, child.key()));
      Shape part;
      if (nativePart != null) {
        part = paths(nativePart);
      } else {
        // Without a native part, codes from 12276 upward cannot scale their first child, and 12283
        // cannot scale any child, so the whole composition fails.
        if ((tree.symbol() >= 12276 && i == 0) || tree.symbol() == 12283) return null;
        Shape full = shape(child);
        if (full == null) return null;
        // The child's full glyph is stretched into the box from slot(), e.g. child 1 of two under
        // 12272 goes into x 512..944.
        part = fit(full, slot(tree.symbol(), i, tree.children().size()));
      }
      result.append(part, false);
    }
    // An empty bounding box counts as unrenderable rather than as a blank glyph.
    return result.getBounds2D().isEmpty() ? null : result;
  }

  /**
   * Boxes in the 1024-unit cell for stretched children. Codes 12272 and 12274 split the width
   * evenly: with count 2 each column is 928/2 = 464 wide minus a 32 gap, so child 0 spans x
   * 48..480 and child 1 x 512..944, both at y 64..960. 12273 and 12275 split the height the same
   * way; other listed codes get a fixed box, and any other code a centred 544 square.
   */
  private static Rectangle2D slot(int operator, int child, int count) {
    if (operator == 12272 || operator == 12274) {
      return new Rectangle2D.Double(
          48 + child * 928.0 / count, 64, 928.0 / count - 32, 896);
    }
    if (operator == 12273 || operator == 12275) {
      return new Rectangle2D.Double(
          64, 48 + child * 928.0 / count, 896, 928.0 / count - 32);
    }
    return switch (operator) {
      case 12277 -> new Rectangle2D.Double(250, 290, 524, 650);
      case 12278 -> new Rectangle2D.Double(250, 70, 524, 650);
      case 12279 -> new Rectangle2D.Double(300, 200, 650, 624);
      case 12280 -> new Rectangle2D.Double(300, 300, 650, 650);
      case 12281 -> new Rectangle2D.Double(100, 300, 600, 650);
      case 12282 -> new Rectangle2D.Double(300, 80, 600, 600);
      default -> new Rectangle2D.Double(240, 240, 544, 544);
    };
  }

  /**
   * Maps the shape's bounding box exactly onto box, scaling each axis independently, so
   * proportions are not kept. Transforms apply last-to-first: the shape is moved to the origin,
   * then scaled, then placed.
   */
  private static Shape fit(Shape shape, Rectangle2D box) {
    Rectangle2D bounds = shape.getBounds2D();
    var transform = new AffineTransform();
    transform.translate(box.getX(), box.getY());
    transform.scale(box.getWidth() / bounds.getWidth(), box.getHeight() / bounds.getHeight());
    transform.translate(-bounds.getX(), -bounds.getY());
    return transform.createTransformedShape(shape);
  }

  /**
   * Each stroke string becomes one Path2D of absolute M, L, Q, C and Z commands, each command
   * consuming exactly its operand count. The combined outline is flipped with y' = 900 - y, so
   * source y 900 lands at 0 and y 0 at 900, matching Java2D's downward y axis.
   */
  private static Shape paths(List<String> strokes) {
    var result = new Path2D.Double();
    for (String stroke : strokes) {
      List<String> tokens =
          TOKENS.matcher(stroke).results().map(MatchResult::group).toList();
      var path = new Path2D.Double();
      for (int i = 0; i < tokens.size(); ) {
        switch (tokens.get(i++)) {
          case "M" -> {
            path.moveTo(number(tokens, i), number(tokens, i + 1));
            i += 2;
          }
          case "L" -> {
            path.lineTo(number(tokens, i), number(tokens, i + 1));
            i += 2;
          }
          case "Q" -> {
            path.quadTo(
                number(tokens, i),
                number(tokens, i + 1),
                number(tokens, i + 2),
                number(tokens, i + 3));
            i += 4;
          }
          case "C" -> {
            path.curveTo(
                number(tokens, i),
                number(tokens, i + 1),
                number(tokens, i + 2),
                number(tokens, i + 3),
                number(tokens, i + 4),
                number(tokens, i + 5));
            i += 6;
          }
          case "Z" -> path.closePath();
          // A number where a command is expected, such as a surplus operand, rejects the outline.
          default -> throw new IllegalStateException("Invalid pinned Han stroke outline");
        }
      }
      result.append(path, false);
    }
    return new AffineTransform(1, 0, 0, -1, 0, 900).createTransformedShape(result);
  }

  /**
   * Missing trailing operands make get() throw IndexOutOfBoundsException.
   */
  private static double number(List<String> tokens, int index) {
    return Double.parseDouble(tokens.get(index));
  }

  /**
   * Unit i occupies a 1024-wide cell shifted right by i × 1024. Description units are composed,
   * other units with stroke data use it directly, the rest use a font outline; one unit with no
   * glyph throws, so callers get the whole word or nothing.
   */
  static Shape wordShape(String word) throws IOException {
    var result = new Path2D.Double();
    List<String> units = HanPseudocharacters.units(word);
    for (int i = 0; i < units.size(); i++) {
      String unit = units.get(i);
      Shape glyph = null;
      if (HanPseudocharacters.isUnit(unit)) {
        glyph = shape(HanComponents.parse(unit));
      } else if (data().strokes.containsKey(unit)) {
        glyph = paths(data().strokes.get(unit));
      } else {
        // Units without stroke data fall back to the outline of a font glyph.
        var font =
            GlyphFonts.forText(new Font(Font.SANS_SERIF, Font.PLAIN, 900), unit);
        if (GlyphFonts.canRender(font, unit)) {
          // Drawn at size 900 with fractional metrics, then stretched to fill 64..960 on both axes
          // regardless of its own proportions.
          var outline =
              new TextLayout(unit, font, new FontRenderContext(null, true, true)).getOutline(null);
          if (!outline.getBounds2D().isEmpty())
            glyph = fit(outline, new Rectangle2D.Double(64, 64, 896, 896));
        }
      }
      if (glyph == null) throw new IOException("No stroke glyph available for " + unit);
      result.append(
          AffineTransform.getTranslateInstance(i * 1024.0, 0).createTransformedShape(glyph), false);
    }
    return result;
  }

  /// An anti-aliased image, height pixels tall, drawn from the stroke outlines.
  static BufferedImage image(String word, int height) throws IOException {
    // One height-square per unit, matching wordShape's cells. At height 1024 the pixel cap allows
    // at most 16 units (16 × 1024 × 1024 = 16,777,216), though the width cap alone would allow 31.
    int count = HanPseudocharacters.units(word).size();
    // Caps the width and the total pixel count so long words cannot exhaust memory.
    if (height < 1 || count < 1
        || (long) count * height > 32767L
        || (long) count * height * height > 16_777_216L)
      throw new IOException("The glyph image is too large; save a shorter stimulus string");
    var image =
        new BufferedImage(Math.max(1, count * height), height, BufferedImage.TYPE_INT_ARGB);
    var graphics = image.createGraphics();
    try {
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // Maps each 1024-unit cell onto a height-pixel square; height 64 gives a factor of 0.0625.
      graphics.scale(height / 1024.0, height / 1024.0);
      graphics.setColor(Color.BLACK);
      graphics.fill(wordShape(word));
    } finally {
      // Runs even when wordShape throws, so the context is released before the IOException
      // propagates.
      graphics.dispose();
    }
    return image;
  }

  /// A complete SVG document for machine-readable downstream use.
  static String svg(String word) throws IOException {
    // Java2D segment constants 0 to 4 are move, line, quad, cubic and close, so they index "MLQCZ"
    // directly, and each letter is followed by its 2, 4, 6 or 0 coordinates. The outline is
    // already y-down like SVG, with a viewBox of 1024 per unit by 1024.
    var path = new StringBuilder();
    double[] coordinates = new double[6];
    var iterator = wordShape(word).getPathIterator(null);
    while (!iterator.isDone()) {
      int type = iterator.currentSegment(coordinates);
      path.append("MLQCZ".charAt(type));
      int count =
          switch (type) {
            case PathIterator.SEG_MOVETO, PathIterator.SEG_LINETO -> 2;
            case PathIterator.SEG_QUADTO -> 4;
            case PathIterator.SEG_CUBICTO -> 6;
            default -> 0;
          };
      for (int i = 0; i < count; i++) path.append(' ').append(Double.toString(coordinates[i]));
      iterator.next();
    }
    // & is replaced first so the entities added afterwards are not escaped a second time; only &,
    // < and > are escaped in the title.
    return "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 "
        + HanPseudocharacters.units(word).size() * 1024
        + " 1024\"><title>"
        + word.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        + "</title><metadata>Modified glyph composed by Pseudo from Make Me a Hanzi / Arphic PL KaitiM GB and PL UKai. Copyright Arphic Technology Co., Ltd. Arphic Public License; see ARPHICPL.TXT.</metadata><path fill=\"black\" d=\""
        + path
        + "\"/></svg>\n";
  }

  /**
   * The icon is cleared first, so a word that is not a pseudocharacter or fails to build leaves
   * the label's text untouched and returns false. The shape is built once and captured by the
   * icon, which draws it size pixels per unit, at least 24 or the font size plus 6, in the
   * component's foreground colour.
   */
  static boolean render(JLabel label, String word) {
    label.setIcon(null);
    if (!HanPseudocharacters.contains(word)) return false;
    try {
      var shape = wordShape(word);
      int size = Math.max(24, label.getFont().getSize() + 6);
      int count = HanPseudocharacters.units(word).size();
      label.setText("");
      label.setIcon(
          new Icon() {
            @Override
            public int getIconWidth() {
              return size * count;
            }

            @Override
            public int getIconHeight() {
              return size;
            }

            @Override
            public void paintIcon(Component component, Graphics original, int x, int y) {
              // Drawing on a copy keeps the translate, scale and hint changes out of the caller's
              // Graphics.
              var graphics = (Graphics2D) original.create();
              try {
                graphics.translate(x, y);
                graphics.scale(size / 1024.0, size / 1024.0);
                graphics.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.setColor(component.getForeground());
                graphics.fill(shape);
              } finally {
                graphics.dispose();
              }
            }
          });
      label.setToolTipText(
          "Pseudocharacter structure: "
              + word
              + ". Copy/save retains this IDS description; saving also exports SVG/PNG glyphs.");
      return true;
    } catch (IOException e) {
      // The failure reason, such as a unit with no glyph, becomes the tooltip.
      label.setToolTipText(e.getMessage());
      return false;
    }
  }

  /**
   * Triggers the one-time load if needed, which throws UncheckedIOException when the archive is
   * missing or incomplete.
   */
  static String license() {
    return data().license;
  }

  private static Data data() {
    if (cached != null) return cached;
    synchronized (HanGlyphs.class) {
      if (cached != null) return cached;
      Map<String, List<String>> strokes = new HashMap<>();
      String license = null;
      var json = new Moshi.Builder().build().adapter(Object.class);
      try (var input = HanGlyphs.class.getResourceAsStream("han-strokes.zip")) {
        if (input == null) throw new IOException("Missing bundled Han stroke graphics");
        try (var zip = new ZipInputStream(input, StandardCharsets.UTF_8)) {
          for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // The license entry is read whole; only graphics.txt is parsed further, one JSON
            // object per line with a character string and a list of path strings.
            if (entry.getName().equals("ARPHICPL.TXT"))
              license = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            if (!entry.getName().equals("graphics.txt")) continue;
            // Wraps the zip stream, so it reads only the current entry; closing this reader would
            // close the zip and end the entry loop.
            var reader = new BufferedReader(new InputStreamReader(zip, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
              if (!(json.fromJson(line) instanceof Map<?, ?> row)
                  || !(row.get("character") instanceof String character)
                  || !(row.get("strokes") instanceof List<?> paths))
                throw new IOException("Invalid Han graphics row");
              List<String> values = new ArrayList<>();
              for (Object path : paths) {
                if (path instanceof String value) values.add(value);
                else throw new IOException("Invalid Han stroke path");
              }
              // A later line for the same character replaces the earlier one.
              strokes.put(character, List.copyOf(values));
            }
          }
        }
        // Exactly 9574 characters and a license are required; on failure nothing is cached, so the
        // next call loads again.
        if (strokes.size() != 9574 || license == null)
          throw new IOException("Incomplete Han graphics reference");
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      Map<Slot, List<String>> parts = new HashMap<>();
      // Derives per-slot outlines: for each decomposable character whose matches pair one-to-one
      // with its outlines, a stroke goes to child k when its match path starts with k.
      for (String character : HanComponents.characters()) {
        var tree = HanComponents.tree(character);
        var matches = HanComponents.strokeMatches(character);
        var outlines = strokes.get(character);
        if (matches == null
            || outlines == null
            || matches.size() != outlines.size()
            || tree.children().isEmpty()
            || matches.stream().anyMatch(m -> !(m instanceof List<?> p) || p.isEmpty())) continue;
        for (int child = 0; child < tree.children().size(); child++) {
          List<String> assigned = new ArrayList<>();
          for (int i = 0; i < matches.size(); i++) {
            List<?> path = (List<?>) matches.get(i);
            // Only the first element decides the child; a path [1, 0] puts the stroke under child
            // 1.
            if (path.getFirst() instanceof Number n && n.intValue() == child)
              assigned.add(outlines.get(i));
          }
          if (!assigned.isEmpty())
            parts.putIfAbsent(
                new Slot(tree.symbol(), child, tree.children().get(child).key()),
                List.copyOf(assigned));
        }
      }
      // Immutable copies are published through the volatile field only after both maps are
      // complete.
      cached = new Data(Map.copyOf(strokes), Map.copyOf(parts), license);
      return cached;
    }
  }
}
