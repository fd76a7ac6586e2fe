/*
 * Estimates how easily a target string can be confused, by sight, with a lexicon. Words are split
 * into units, each distinct unit pair is rated once through a UnitScorer, and the ratings become
 * substitution costs in an edit distance. The result is the mean distance to the 20 nearest other
 * words. prepare tokenizes the lexicon once so repeated calculate calls reuse it, and cancellation
 * is checked throughout both progress stages.
 */
package pseudo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

final class VisualLexicalStatistics {
  private VisualLexicalStatistics() {}

  record Pair(String first, String second) {
    /**
     * Sorting the two units makes (b, a) and (a, b) share one key in the cost map. The scorer
     * therefore always receives them in sorted order.
     */
    static Pair of(String first, String second) {
      return first.compareTo(second) <= 0 ? new Pair(first, second) : new Pair(second, first);
    }
  }

  record Progress(String stage, long done, long total) {}

  record Result(Double distance, int neighbors, int candidates) {}

  record PreparedLexicon(TextUnits.Tokenizer tokenizer, List<List<String>> words) {}

  @FunctionalInterface
  interface UnitScorer {
    double score(String first, String second) throws Exception;
  }

  static Result calculate(
      String target,
      List<String> words,
      List<String> inventory,
      UnitScorer scorer,
      Consumer<Progress> progress,
      BooleanSupplier cancelled)
      throws Exception {
    return calculate(target, prepare(words, inventory, cancelled), scorer, progress, cancelled);
  }

  static PreparedLexicon prepare(
      List<String> words, List<String> inventory, BooleanSupplier cancelled) {
    TextUnits.Tokenizer tokenizer = new TextUnits.Tokenizer(inventory);
    List<List<String>> tokenized = new ArrayList<>(words.size());
    for (String word : words) {
      checkCancelled(cancelled);
      tokenized.add(tokenizer.split(word));
    }
    return new PreparedLexicon(tokenizer, List.copyOf(tokenized));
  }

  static Result calculate(
      String target,
      PreparedLexicon lexicon,
      UnitScorer scorer,
      Consumer<Progress> progress,
      BooleanSupplier cancelled)
      throws Exception {
    // Words whose units equal the target's are not candidates, so the target is never its own
    // neighbour. If no candidates remain, the distance is null and the counts are zero.
    List<String> source = lexicon.tokenizer().split(target);
    if (source.isEmpty()) throw new IllegalArgumentException("Enter a string");
    Set<String> sourceUnits = new LinkedHashSet<>(source), lexiconUnits = new LinkedHashSet<>();
    int candidates = 0;
    for (List<String> units : lexicon.words()) {
      checkCancelled(cancelled);
      if (source.equals(units)) continue;
      candidates++;
      lexiconUnits.addAll(units);
    }
    if (candidates == 0) return new Result(null, 0, 0);
    long overlap = sourceUnits.stream().filter(lexiconUnits::contains).count();
    // Units found in both sets are scored once per unordered pair and never against themselves
    long totalPairs =
        (long) sourceUnits.size() * lexiconUnits.size() - overlap - overlap * (overlap - 1) / 2;
    Map<Pair, Double> costs = new HashMap<>();
    long done = 0;
    progress.accept(new Progress("Comparing unit pairs", done, totalPairs));
    // The skip test mirrors totalPairs. With source units {a, b} and lexicon units {a, b, c}, a–b,
    // a–c and b–c are scored while a–a, b–b and b–a are skipped, which gives 3.
    for (String a : sourceUnits)
      for (String b : lexiconUnits) {
        checkCancelled(cancelled);
        if (a.equals(b) || (sourceUnits.contains(b) && lexiconUnits.contains(a) && a.compareTo(b) > 0))
          continue;
        Pair pair = Pair.of(a, b);
        double score = scorer.score(pair.first(), pair.second());
        // Scores must lie in 1..7. (7 − score) / 6 maps 7 to 0, 4 to 0.5 and 1 to 1, matching the
        // unit insertion and deletion cost in distance.
        if (!Double.isFinite(score) || score < 1 || score > 7)
          throw new IllegalArgumentException("The model returned an invalid unit similarity score");
        costs.put(pair, (7 - score) / 6);
        progress.accept(new Progress("Comparing unit pairs", ++done, totalPairs));
      }
    // A max-heap of the 20 smallest distances: its head is the largest kept, so a new distance
    // replaces it only when smaller. Distances are cached by unit list, so repeated words are
    // computed once.
    PriorityQueue<Double> nearest = new PriorityQueue<>(Comparator.reverseOrder());
    Map<List<String>, Double> distances = new HashMap<>();
    int examined = 0;
    progress.accept(new Progress("Comparing lexicon words", 0, candidates));
    for (List<String> units : lexicon.words()) {
      checkCancelled(cancelled);
      if (source.equals(units)) continue;
      Double distance = distances.get(units);
      if (distance == null) {
        distance = distance(source, units, costs, cancelled);
        distances.put(units, distance);
      }
      if (nearest.size() < 20) nearest.add(distance);
      else if (distance < nearest.peek()) {
        nearest.remove();
        nearest.add(distance);
      }
      examined++;
      // Reports every 1024 words and at the last one.
      if ((examined & 1023) == 0 || examined == candidates)
        progress.accept(new Progress("Comparing lexicon words", examined, candidates));
    }
    return new Result(
        nearest.stream().mapToDouble(Double::doubleValue).average().orElseThrow(),
        nearest.size(),
        candidates);
  }

  /**
   * Weighted edit distance over units, using two rolling rows. Inserting or deleting a unit costs
   * 1, and a substitution uses the pair cost from calculate, which covers every pair that can meet
   * here. [a, b] against [a, c] with a b–c cost of 0.25 gives 0.25.
   */
  private static double distance(
      List<String> first, List<String> second, Map<Pair, Double> costs, BooleanSupplier cancelled) {
    double[] previous = new double[second.size() + 1], current = new double[second.size() + 1];
    for (int j = 0; j <= second.size(); j++) previous[j] = j;
    for (int i = 1; i <= first.size(); i++) {
      checkCancelled(cancelled);
      current[0] = i;
      for (int j = 1; j <= second.size(); j++) {
        String a = first.get(i - 1), b = second.get(j - 1);
        double cost = a.equals(b) ? 0 : costs.get(Pair.of(a, b));
        current[j] =
            Math.min(
                Math.min(previous[j] + 1, current[j - 1] + 1), previous[j - 1] + cost);
      }
      double[] swap = previous;
      previous = current;
      current = swap;
    }
    return previous[second.size()];
  }

  private static void checkCancelled(BooleanSupplier cancelled) {
    // A set interrupt flag counts as a cancel and is left set.
    if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted())
      throw new CancellationException();
  }
}
