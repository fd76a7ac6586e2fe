/*
 * Generates edited variants of an all-syllable Hangul word by working on its decomposed jamo:
 * substituting or deleting a chosen number of jamo at permitted positions, or swapping two jamo of
 * the same role. The constructor decomposes the source and captures the criteria's settings,
 * syllable inventory and per-role replacement alphabets. enumerate picks the method, choose and
 * replace walk position and replacement combinations depth-first, and accept recomposes each
 * candidate, filters it and hands it to output. Candidates come lazily, in shuffled order when a
 * Random is given, and generation stops once stopped reports true or output returns true.
 */
package pseudo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Syllable-grounded Hangul editing without materializing full edit neighborhoods. */
final class HangulEdits {
    private final Criteria criteria;
    private final Criteria.JamoSettings settings;
    private final CreationType method;
    private final List<Integer> source;
    private final Set<String> inventory;
    private final Map<Criteria.JamoRole, List<Integer>> replacementJamo;
    private final BooleanSupplier stopped;
    private final Predicate<String> output;
    private final Random random;
    /**
     * Every word already emitted, so each variant reaches output at most once even when different
     * edits produce it.
     */
    private final Set<String> seen = new HashSet<>();
    /**
     * Set from output's return value; true ends all further generation.
     */
    private boolean finished;

    HangulEdits(Criteria criteria, String source, Random random,
                BooleanSupplier stopped, Predicate<String> output) {
        this.criteria = criteria;
        settings = criteria.jamoSettings();
        method = criteria.getCreationMethod();
        this.source = jamo(source);
        inventory = new HashSet<>(criteria.getCharacterList());
        Map<Criteria.JamoRole, List<Integer>> replacements =
                new EnumMap<>(Criteria.JamoRole.class);
        for (Criteria.JamoRole role : HangulJamoAlphabet.ROLES) {
            replacements.put(role, criteria.jamoAlphabet(role));
        }
        replacementJamo = Map.copyOf(replacements);
        this.random = random;
        this.stopped = stopped;
        this.output = output;
    }

    static boolean isSyllableInventory(List<String> units) {
        return units != null && !units.isEmpty() && units.stream().allMatch(HangulEdits::isSyllable);
    }

    static boolean isSyllable(String unit) {
        // A single char in the precomposed Hangul syllable block U+AC00 to U+D7A3.
        return unit.length() == 1 && unit.charAt(0) >= 0xAC00 && unit.charAt(0) <= 0xD7A3;
    }

    /**
     * NFD splits each precomposed syllable into conjoining jamo; for example 한 becomes U+1112,
     * U+1161, U+11AB.
     */
    static List<Integer> jamo(String word) {
        return Normalizer.normalize(TextUnits.normalize(word), Normalizer.Form.NFD)
                .codePoints().boxed().toList();
    }

    /**
     * The ranges are the modern conjoining leading consonants, vowels and trailing consonants;
     * anything else is ANY, which eligible never accepts.
     */
    private static Criteria.JamoRole role(int cp) {
        if (cp >= 0x1100 && cp <= 0x1112) return Criteria.JamoRole.INITIAL;
        if (cp >= 0x1161 && cp <= 0x1175) return Criteria.JamoRole.MEDIAL;
        if (cp >= 0x11A8 && cp <= 0x11C2) return Criteria.JamoRole.FINAL;
        return Criteria.JamoRole.ANY;
    }

    private boolean done() {
        return finished || stopped.getAsBoolean();
    }

    /**
     * Copies so the caller's list is untouched; without a Random the natural index order is kept,
     * which makes the output deterministic.
     */
    private <T> List<T> ordered(List<T> values) {
        List<T> result = new ArrayList<>(values);
        if (random != null) Collections.shuffle(result, random);
        return result;
    }

    /** Enumerates neighbors of a target made only of Hangul syllables. */
    void enumerate() {
        if (!TextUnits.graphemes(TextUnits.normalize(join(source))).stream().allMatch(HangulEdits::isSyllable)) return;
        if (method == CreationType.TRANSPOSITION) transpose();
        else if (method == CreationType.SUBSTITUTION || method == CreationType.DELETION) {
            // Impossible requests end silently: more edits than there are jamo, or fewer
            // configured positions than edits.
            if (settings.count > source.size() || settings.positions.size() < settings.count) return;
            Set<Integer> required = new HashSet<>();
            // A value of -1 is a free slot; any other value is a 1-based position that must exist,
            // be eligible and be unique, or else nothing is generated.
            for (int position : settings.positions) {
                if (position != -1 && (position < 1 || position > source.size() || !eligible(position - 1)
                        || !required.add(position - 1))) return;
            }
            choose(0, settings.count, new ArrayList<>(), required);
        }
    }

    private boolean eligible(int index) {
        Criteria.JamoRole role = role(source.get(index));
        // Deletion is allowed only on a final consonant, since removing an initial or a vowel
        // would leave jamo that cannot recompose into a syllable; substitution needs a known role
        // that matches the configured role unless that is ANY.
        return method == CreationType.DELETION ? role == Criteria.JamoRole.FINAL
                : role != Criteria.JamoRole.ANY && (settings.role == Criteria.JamoRole.ANY || role == settings.role);
    }

    /**
     * Builds ascending index combinations of size count depth-first, each pick coming after the
     * previous one.
     */
    private void choose(int start, int count, List<Integer> chosen, Set<Integer> required) {
        if (done()) return;
        if (count == 0) {
            if (!chosen.containsAll(required)) return;
            if (method == CreationType.DELETION) {
                List<Integer> result = new ArrayList<>(source);
                // Removing from the highest index down keeps the lower chosen indices valid;
                // chosen is ascending because each pick starts after the last.
                for (int i = chosen.size() - 1; i >= 0; i--) result.remove((int) chosen.get(i));
                accept(result);
            } else replace(new ArrayList<>(source), chosen, 0);
            return;
        }
        List<Integer> choices = new ArrayList<>();
        // The bound leaves room for the remaining picks: with 6 jamo and count 2, the first index
        // can go up to 4.
        for (int i = start; i <= source.size() - count; i++) if (eligible(i)) choices.add(i);
        for (int index : ordered(choices)) {
            if (done()) return;
            // Skipping past a required position would leave it unchosen.
            if (required.stream().anyMatch(position -> position >= start && position < index)) continue;
            chosen.add(index);
            choose(index + 1, count - 1, chosen, required);
            chosen.removeLast();
        }
    }

    /**
     * Tries every same-role alternative at each chosen position in turn, mutating one shared list.
     */
    private void replace(List<Integer> word, List<Integer> positions, int step) {
        if (done()) return;
        if (step == positions.size()) { accept(word); return; }
        int index = positions.get(step), original = source.get(index);
        List<Integer> replacements = new ArrayList<>();
        for (int cp : replacementJamo.get(role(original))) if (cp != original) replacements.add(cp);
        for (int replacement : ordered(replacements)) {
            if (done()) return;
            word.set(index, replacement);
            replace(word, positions, step + 1);
        }
        // Restoring the original lets the caller reuse the same list for its next replacement.
        word.set(index, original);
    }

    /**
     * configured is 1-based, or -1 for any position; the results are 0-based eligible indices.
     */
    private List<Integer> positions(int configured) {
        List<Integer> choices = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            if ((configured == -1 ||
                    configured == i + 1) && eligible(i)) choices.add(i);
        }
        return ordered(choices);
    }

    private void transpose() {
        if (settings.positions.size() != 2) return;
        // Maps each jamo to its syllable: the counter rises at each initial, so 한국 gives blocks
        // 0,0,0,1,1,1.
        int[] blocks = new int[source.size()];
        int block = -1;
        for (int i = 0; i < source.size(); i++) {
            if (role(source.get(i)) == Criteria.JamoRole.INITIAL) block++;
            blocks[i] = block;
        }
        // Both orders of a pair can occur when the two configured positions overlap; seen drops
        // the repeated word.
        for (int first : positions(settings.positions.get(0))) for (int second :
                positions(settings.positions.get(1))) {
            if (done()) return;
            // Only same-role jamo are swapped, and when adjacent is set the second must lie in the
            // very next syllable.
            if (first != second && role(source.get(first)) == role(source.get(second)) &&
                    (!settings.adjacent || blocks[second] == blocks[first] + 1)) {
                List<Integer> word = new ArrayList<>(source);
                Collections.swap(word, first, second);
                accept(word);
            }
        }
    }

    private static String join(List<Integer> values) {
        StringBuilder word = new StringBuilder();
        values.forEach(word::appendCodePoint);
        return word.toString();
    }

    private void accept(List<Integer> values) {
        if (done()) return;
        String word = TextUnits.normalize(join(values));
        // The round trip rejects jamo sequences that do not compose back to the same values.
        if (!values.equals(source) && jamo(word).equals(values) &&
                TextUnits.graphemes(word).stream().allMatch(unit -> isSyllable(unit) && inventory.contains(unit))
                && seen.add(word)) finished = output.test(word);
    }
}
