/*
 * Splits text into display units, joining grapheme runs that form one complete
 * ideographic-description sequence into a single unit. end() measures a candidate run recursively
 * by operator arity, and isUnit() then confirms it with HanComponents.parse, so only runs the
 * parser accepts become units.
 */
package pseudo;

import java.util.ArrayList;
import java.util.List;

/// Strict CJK ideographic-description grammar for synthetic pseudocharacters.
final class HanPseudocharacters {
  private HanPseudocharacters() {}

  /**
   * The Unicode ideographic description characters U+2FF0 to U+2FFB.
   */
  static boolean operator(int cp) {
    return cp >= 0x2FF0 && cp <= 0x2FFB;
  }

  static boolean isUnit(String text) {
    if (text.isEmpty() || !operator(text.codePointAt(0))) return false;
    try {
      HanComponents.parse(text);
      return true;
    } catch (IllegalArgumentException invalid) {
      return false;
    }
  }

  static boolean contains(String text) {
    if (text.codePoints().noneMatch(HanPseudocharacters::operator)) return false;
    return units(text).stream().anyMatch(HanPseudocharacters::isUnit);
  }

  static List<String> units(String text) {
    var graphemes = TextUnits.graphemes(text);
    var result = new ArrayList<String>();
    // Text with no operator comes back as its plain graphemes.
    if (text.codePoints().noneMatch(HanPseudocharacters::operator)) return graphemes;
    for (int i = 0; i < graphemes.size(); ) {
      int end = end(graphemes, i, 0);
      String candidate =
          end > i + 1 ? String.join("", graphemes.subList(i, end)) : graphemes.get(i);
      // Greedy from each position: an operator grapheme followed by two component graphemes gives
      // end = i + 3 and one unit; otherwise, including end = -1, a single grapheme is emitted and
      // scanning moves on by one.
      if (end > i + 1 && isUnit(candidate)) {
        result.add(candidate);
        i = end;
      } else result.add(graphemes.get(i++));
    }
    return List.copyOf(result);
  }

  /// Returns the index just after one complete IDS expression, or -1.
  private static int end(List<String> parts, int at, int depth) {
    // Depth over 64 stops the recursion on long operator chains.
    if (at >= parts.size() || depth > 64) return -1;
    String unit = parts.get(at);
    int cp = unit.codePointAt(0);
    if (!operator(cp)) return at + 1;
    // An operator grapheme merged with other code points invalidates the sequence.
    if (unit.codePointCount(0, unit.length()) != 1) return -1;
    int next = at + 1;
    // 0x2FF2 and 0x2FF3 take three operands, every other operator two.
    int arity = cp == 0x2FF2 || cp == 0x2FF3 ? 3 : 2;
    for (int i = 0; i < arity; i++) {
      next = end(parts, next, depth + 1);
      if (next < 0) return -1;
    }
    return next;
  }
}
