/*
 * Fixes the lookup kind to PHONETIC and otherwise delegates everything to HanRadicalStatistics, so
 * single-character tests, indexing and counting behave exactly as they do for radicals.
 */
package pseudo;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/// Tests single words for Han characters sharing the same phonetic component.
final class HanPhoneticStatistics {
  private HanPhoneticStatistics() {}

  static boolean isSingleHan(String text) {
    return HanRadicalStatistics.isSingleHan(text);
  }

  /**
   * The cancelled supplier passes through unchanged, so cancellation works as in radical indexing.
   */
  static HanRadicalStatistics.Index index(
      List<String> words, BooleanSupplier cancelled) throws IOException {
    return HanRadicalStatistics.index(
        words, HanRadicalStatistics.Kind.PHONETIC, cancelled);
  }

  static Integer count(
      String target, List<String> words, BooleanSupplier cancelled) throws IOException {
    return HanRadicalStatistics.count(
        target, words, HanRadicalStatistics.Kind.PHONETIC, cancelled);
  }
}
