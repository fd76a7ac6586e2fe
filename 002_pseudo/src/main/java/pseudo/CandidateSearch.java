/*
 * Searches for a variant of a source word that differs from it by substitution, deletion,
 * transposition, addition at either end, or insertion between units, and returns the first
 * candidate that accept lets through. Each public entry first hands off to a script-specific
 * enumerator when the criteria select one. Otherwise it runs a randomized depth-first search over
 * shuffled positions and symbols. Every generated unit list goes through accept, which shares the
 * attempt counter, the visited set and the limit flag across the whole search. Once the limit is
 * hit, or the thread is interrupted or the generator thread asks to stop, every branch returns
 * null.
 */
package pseudo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CandidateSearch {
  private final App app;
  private final Criteria criteria;
  private final String source;
  private final List<String> sourceUnits;
  private final Set<String> existing;
  /**
   * Candidates already tried in this search, whichever edit path produced them. A repeat is
   * rejected before the constraint check but still uses up an attempt.
   */
  private final Set<String> visited = new HashSet<>();
  private final int attemptLimit;
  private int attempts;
  private boolean limitReached;

  CandidateSearch(App app, String source, List<String> existing) {
    // Uses the global iteration setting as the default limit, raised to 1 so a zero or negative
    // setting still allows one attempt.
    this(app, source, existing, Math.max(1, Pseudo.gMaxIterations));
  }

  CandidateSearch(App app, String source, List<String> existing, int attemptLimit) {
    this.app = app;
    this.criteria = app.getCriteria();
    // The source is normalized the same way accept normalizes candidates, so the equality test
    // there compares like with like.
    this.source = TextUnits.normalize(source);
    // Reference units that every edit starts from and that substitutions restore when
    // backtracking.
    this.sourceUnits = criteria.units(this.source);
    this.existing = new HashSet<>(existing);
    this.attemptLimit = Math.max(1, attemptLimit);
  }

  boolean limitReached() {
    return limitReached;
  }

  // Returns the candidate if it is new and passes all constraints; otherwise counts the attempt.
  private String accept(List<String> units) {
    if (limitReached || Thread.currentThread().isInterrupted()
        || (app.gGenerateThread != null && app.gGenerateThread.stopGenerating)) {
      return null;
    }
    // The counter rises before any rejection test, so empty, unchanged or duplicate candidates
    // consume the budget too.
    attempts++;
    String candidate = TextUnits.normalize(String.join("", units));
    // The units comparison rejects a joined string that splits back into different units, for
    // example when two adjacent units would merge, so the candidate really has the edit that was
    // built.
    if (candidate.isEmpty() || candidate.equals(source)
        || existing.contains(candidate)
        || !criteria.units(candidate).equals(units)
        || !visited.add(candidate)) {
      // The limit is only checked after a rejection; a returned candidate ends the search anyway.
      if (attempts >= attemptLimit) limitReached = true;
      return null;
    }
    if (!app.checkPseudoWordConstraints(null, candidate)) return candidate;
    if (attempts >= attemptLimit) limitReached = true;
    return null;
  }

  private <T> List<T> shuffled(List<T> values) {
    List<T> copy = new ArrayList<>(values);
    Collections.shuffle(copy, app.rnd);
    return copy;
  }

  // -1 means any position; otherwise a 1-based position within size.
  private List<Integer> positions(int configured, int size) {
    List<Integer> result = new ArrayList<>();
    if (configured == -1) {
      for (int i = 0; i < size; i++) result.add(i);
    } else if (configured >= 1 && configured <= size) {
      result.add(configured - 1);
    }
    return shuffled(result);
  }

  /**
   * When the flag is false and the criteria use a letter inventory, the pool is the graphemes of
   * the app alphabet, narrowed at a real position to vowels or consonants matching the source
   * unit. Otherwise it is the criteria's character list, or empty when that list is null. The
   * LinkedHashSet drops duplicate graphemes before shuffling.
   */
  private List<String> alphabet(int position, boolean substitution) {
    Set<String> symbols = new LinkedHashSet<>();
    if (!substitution && criteria.usesLetterInventory()) {
      String source = app.getAlphabet();
      if (position >= 0 && criteria.preservesSubstitutionClass()) {
        source = app.isVowel(sourceUnits.get(position)) ? criteria.getVowels() : criteria.getConsonants();
      }
      symbols.addAll(TextUnits.graphemes(source));
    } else if (criteria.getCharacterList() != null) {
      symbols.addAll(criteria.getCharacterList());
    }
    return shuffled(new ArrayList<>(symbols));
  }

  String substitute(int wantedSubstitutions, boolean additional) {
    if (criteria.indicConstructionScript() != null) return indic(CreationType.SUBSTITUTION);
    if (criteria.usesChineseComponents()) return chineseComponents();
    if (criteria.usesJamoConstruction()) return jamo();
    // Capped at the word length: asking for 3 substitutions on a 2-unit word performs 2.
    // Configured needs at least that many entries because edit reads one entry per operation.
    int count = Math.min(wantedSubstitutions, sourceUnits.size());
    List<Integer> configured = criteria.getSubstitutionPositions();
    if (count <= 0 || configured.size() < count) return null;
    // The flags mark positions already edited on the current path so no position is edited twice.
    return edit(new ArrayList<>(sourceUnits), new boolean[sourceUnits.size()], configured,
        count, 0, false, additional);
  }

  String delete(int wantedDeletions) {
    if (criteria.indicConstructionScript() != null) return indic(CreationType.DELETION);
    if (criteria.usesChineseComponents()) return chineseComponents();
    if (criteria.usesJamoConstruction()) return jamo();
    int count = Math.min(wantedDeletions, sourceUnits.size());
    if (count <= 0 || criteria.getDeletionPositions().size() < count) return null;
    return edit(new ArrayList<>(sourceUnits), new boolean[sourceUnits.size()],
        criteria.getDeletionPositions(), count, 0, true, false);
  }

  /**
   * Recursion depth is the operation index into configured. Substitutions mutate the shared units
   * list in place and undo on the way back. Deletions only set flags, so units keeps its length
   * and indices stay aligned with sourceUnits.
   */
  private String edit(List<String> units, boolean[] changed, List<Integer> configured,
      int perform, int operation, boolean deletion, boolean additional) {
    if (limitReached || Thread.currentThread().isInterrupted()
        || app.gGenerateThread != null && app.gGenerateThread.stopGenerating) return null;
    if (operation == perform) {
      List<String> result = new ArrayList<>();
      for (int i = 0; i < units.size(); i++) {
        // Flagged positions are dropped only here, when all deletions have been chosen.
        if (!deletion || !changed[i]) result.add(units.get(i));
      }
      return accept(result);
    }
    for (int actual : positions(configured.get(operation), sourceUnits.size())) {
      if (changed[actual]) continue;
      changed[actual] = true;
      if (deletion) {
        String result = edit(units, changed, configured, perform, operation + 1, true, false);
        if (result != null) return result;
      } else {
        for (String symbol : alphabet(actual, additional)) {
          if (limitReached || Thread.currentThread().isInterrupted()
              || (app.gGenerateThread != null && app.gGenerateThread.stopGenerating)) return null;
          // Skipping the source's own symbol guarantees each substituted position really changes.
          if (symbol.equals(sourceUnits.get(actual))) continue;
          units.set(actual, symbol);
          String result = edit(units, changed, configured, perform, operation + 1, false, additional);
          if (result != null) return result;
        }
        // Restores the source unit before the flag is cleared, so the next position starts from an
        // unedited word.
        units.set(actual, sourceUnits.get(actual));
      }
      changed[actual] = false;
    }
    return null;
  }

  String transpose() {
    if (criteria.indicConstructionScript() != null) return indic(CreationType.TRANSPOSITION);
    if (criteria.usesChineseComponents()) return chineseComponents();
    if (criteria.usesJamoConstruction()) return jamo();
    List<Integer> configured = criteria.getTranspositionPositions();
    // Two configured entries are read, one for each end of the swap.
    if (sourceUnits.size() < 2 || configured.size() < 2) return null;
    for (int first : positions(configured.get(0), sourceUnits.size())) {
      for (int second : positions(configured.get(1), sourceUnits.size())) {
        if (limitReached || Thread.currentThread().isInterrupted()
            || (app.gGenerateThread != null && app.gGenerateThread.stopGenerating)) return null;
        if (first == second
            || (criteria.getAdjacentTransposition() && second != first + 1)) continue;
        List<String> result = new ArrayList<>(sourceUnits);
        Collections.swap(result, first, second);
        String accepted = accept(result);
        if (accepted != null) return accepted;
      }
    }
    return null;
  }

  String add(int wantedInsertions) {
    if (criteria.indicConstructionScript() != null) return indic(CreationType.ADDITION);
    // Unlike the other entries, add and insert do not delegate in the Chinese component and jamo
    // modes; they return null.
    if (criteria.usesChineseComponents()) return null;
    if (criteria.usesJamoConstruction()) return null;
    if (wantedInsertions <= 0 || criteria.getAdditionPositions().isEmpty()) return null;
    return extend(new ArrayList<>(sourceUnits), wantedInsertions, 0, false);
  }

  String insert(int wantedInsertions) {
    if (criteria.indicConstructionScript() != null) return indic(CreationType.INSERTION);
    if (criteria.usesChineseComponents()) return null;
    if (criteria.usesJamoConstruction()) return null;
    // Interior insertion needs at least two units so that there is a gap between them.
    if (wantedInsertions <= 0 || sourceUnits.size() < 2
        || criteria.getInsertionPositions().isEmpty()) return null;
    return extend(new ArrayList<>(sourceUnits), wantedInsertions, 0, true);
  }

  private String indic(CreationType type) {
    // A one-element array lets the callback store the accepted value; the callback reports whether
    // accept produced one.
    final String[] result = {null};
    new IndicEdits(criteria, source, app.rnd,
        () -> limitReached || Thread.currentThread().isInterrupted()
            || app.gGenerateThread != null && app.gGenerateThread.stopGenerating,
        value -> {
          // Enumerated strings are split into units again so that accept's round-trip check
          // applies to them.
          result[0] = accept(criteria.units(value));
          return result[0] != null;
        } , type).enumerate();
    return result[0];
  }

  private String chineseComponents() {
    final String[] result = {null};
    new HanComponentEdits(criteria, source, app.rnd,
        () -> limitReached || Thread.currentThread().isInterrupted()
            || app.gGenerateThread != null && app.gGenerateThread.stopGenerating,
        value -> {
          result[0] = accept(criteria.units(value));
          return result[0] != null;
        }).enumerate();
    return result[0];
  }

  private String jamo() {
    final String[] result = {null};
    new HangulEdits(criteria, source, app.rnd,
        () -> limitReached || Thread.currentThread().isInterrupted()
            || app.gGenerateThread != null && app.gGenerateThread.stopGenerating,
        value -> {
          result[0] = accept(criteria.units(value));
          return result[0] != null;
        }).enumerate();
    return result[0];
  }

  /**
   * Each level inserts one symbol into a fresh copy, so no undo step is needed. Interior
   * insertions see more gaps as the list grows.
   */
  private String extend(List<String> units, int wanted, int operation, boolean interior) {
    if (limitReached || Thread.currentThread().isInterrupted()
        || app.gGenerateThread != null && app.gGenerateThread.stopGenerating) return null;
    if (operation == wanted) return accept(units);
    List<Integer> configured = interior ? criteria.getInsertionPositions() : criteria.getAdditionPositions();
    // The index is clamped to the last entry, so with configured [-1] and 3 insertions every
    // insertion uses -1.
    int rule = configured.get(Math.min(operation, configured.size() - 1));
    List<Integer> actualPositions;
    // Additions: 0 prepends, 1 appends, -1 tries both.
    if (interior) actualPositions = positions(rule, units.size() - 1);
    else if (rule == -1) actualPositions = shuffled(java.util.List.of(0, 1));
    else if (rule == 0 || rule == 1) actualPositions = java.util.List.of(rule);
    else actualPositions = java.util.List.of();
    for (int value : actualPositions) {
      // Position -1 skips class preservation because no source unit sits at an inserted slot.
      for (String symbol : alphabet(-1, false)) {
        if (limitReached || Thread.currentThread().isInterrupted()
            || (app.gGenerateThread != null && app.gGenerateThread.stopGenerating)) return null;
        int target = interior ? value + 1 : value == 0 ? 0 : units.size();
        List<String> result = new ArrayList<>(units);
        result.add(target, symbol);
        String extended = extend(result, wanted, operation + 1, interior);
        if (extended != null) return extended;
      }
    }
    return null;
  }
}
