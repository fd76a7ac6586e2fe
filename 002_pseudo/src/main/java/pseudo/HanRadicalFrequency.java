/*
 * Counts, for each character of a word, how many distinct lexicon Han characters share its radical
 * form, and how many share both form and annotated position, plus optional summed word frequencies
 * for the same two groupings. index makes one pass over the lexicon and fills an Index: four count
 * maps, a coverage record and, on request, per-character Member totals. Index.calculate then
 * splits a word into units and reads those maps, and Index.members lists the lexicon characters
 * behind one lookup. Every loop polls a cancellation supplier and the thread's interrupt flag and
 * aborts with CancellationException.
 */
package pseudo;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/** Character, radical, position and word-frequency calculation. */
final class HanRadicalFrequency {
    private HanRadicalFrequency() {
    }

    /**
     * Column order fixes the meaning of indices 0 to 3 everywhere: even columns ignore position
     * and odd ones require it, while columns 0 and 1 count types and 2 and 3 sum tokens.
     */
    private static final String[] NAMES = {
            "radical_type_np", "radical_type_wp", "radical_token_np", "radical_token_wp",
    };

    static String columnName(int column) {
        return NAMES[column];
    }

    /**
     * A suffix is added only when the word has more than one character; position is zero-based, so
     * column 1 at position 0 of three gives radical_type_wp_c1.
     */
    static String columnName(int column, int position, int positions) {
        return columnName(column) + (positions > 1 ? "_c" + (position + 1) : "");
    }

    /**
     * The text is assembled from the column index alone: column < 2 picks the type wording, and an
     * even column picks the position-independent wording.
     */
    static String tooltip(int column) {
        return columnName(column) + ": "
                + (column < 2 ? "Distinct Han character types"
                        : "Sum of word token frequencies for every matching character occurrence, including repeats") + " in the selected lexicon "
                + "sharing the target character's radical glyph and stroke form" + (column % 2 == 0
                        ? ", irrespective of radical position. " : " in the same annotated structural position. ")
                + "All characters of every word contribute. The target character is included if present. "
                + "Only annotated characters contribute; annotation coverage is included in reports. "
                + (column < 2 ? "Repeated characters count once." : "Unavailable unless all lexicon rows have valid nonnegative frequencies.");
    }

    record CharacterResult(String character, HanRadicalAnnotations.Annotation annotation,
            Long typeNp, Long typeWp, BigDecimal tokenNp, BigDecimal tokenWp) {
        Number value(int column) {
            return switch (column) {
                case 0 -> typeNp;
                case 1 -> typeWp;
                case 2 -> tokenNp;
                case 3 -> tokenWp;
                default -> throw new IndexOutOfBoundsException(column);
            };
        }
    }

    record Coverage(int total, int forms, int positions) {
        String description() {
            return "Distinct lexicon Han characters: forms " + forms + "/" + total
                    + "; positions " + positions + "/" + total;
        }
    }

    record Result(List<CharacterResult> characters, Coverage coverage) {
        /**
         * Positions past the word's last character yield null rather than throwing, so callers can
         * ask for more character columns than a word has.
         */
        Number value(int position, int column) {
            return position < characters.size() ? characters.get(position).value(column) : null;
        }
    }

    /**
     * Map key pairing a radical form with the annotated position string, so positioned counts are
     * kept apart per form.
     */
    private record Positioned(HanRadicalAnnotations.Form form, String position) {
    }

    /** One lexicon member that contributes to a radical/position lookup. */
    record Member(String character, long occurrences, BigDecimal frequency) {
    }

    /**
     * Filled only by index; calculate and members read the totals afterwards.
     */
    static final class Index {
        /**
         * Distinct annotated characters per radical form; each character counts once however often
         * it appears.
         */
        private final Map<HanRadicalAnnotations.Form, Long> types = new HashMap<>();
        /**
         * Like types, but only for characters whose annotation has a position.
         */
        private final Map<Positioned, Long> positionedTypes = new HashMap<>();
        /**
         * Word frequency summed per form over every character occurrence; stays empty when
         * hasTokens is false.
         */
        private final Map<HanRadicalAnnotations.Form, BigDecimal> tokens = new HashMap<>();
        private final Map<Positioned, BigDecimal> positionedTokens = new HashMap<>();
        private final boolean hasTokens;
        /**
         * Insertion-ordered by first encounter in the lexicon, or null when member details were
         * not requested, in which case members() throws.
         */
        private final Map<String, Member> members;
        /**
         * Assigned by index after its build loop.
         */
        private Coverage coverage;

        private Index(boolean hasTokens, boolean includeMembers) {
            this.hasTokens = hasTokens;
            members = includeMembers ? new LinkedHashMap<>() : null;
        }

        boolean hasTokens() {
            return hasTokens;
        }

        /** Members behind one annotated structural/no-position lookup. */
        List<Member> members(String character, boolean                             withPosition,
                BooleanSupplier cancelled) throws IOException {
            if (members == null) throw new IllegalStateException("Member details were not requested");
            check(cancelled);
            HanRadicalAnnotations.Annotation target =
                    HanRadicalAnnotations.lookup(character);
            // Null means the lookup is undefined: the target has no annotation, or a position is
            // required but the target has none.
            if (target == null || withPosition && target.position() == null) return null;
            List<Member> result = new ArrayList<>();
            for (Member member : members.values()) {
                check(cancelled);
                HanRadicalAnnotations.Annotation annotation =
                        HanRadicalAnnotations.lookup(member.character());
                // A member whose annotation lacks a position fails the equals test, so positioned
                // lists only hold members with the same position as the target.
                if (target.form().equals(annotation.form())
                        && (!withPosition || target.position().equals(annotation.position()))) {
                    result.add(member);
                }
            }
            return List.copyOf(result);
        }

        Result calculate(String word, BooleanSupplier cancelled) throws IOException {
            List<CharacterResult> result = new ArrayList<>();
            // Each unit becomes one CharacterResult in order, so result positions line up with the
            // positions used by Result.value.
            for (String character : HanPseudocharacters.units(word)) {
                check(cancelled);
                var annotation = HanComponents.isHan(character)
                        ? HanRadicalAnnotations.lookup(character) : null;
                // Non-Han and unannotated units keep their place with every value null, which
                // keeps "not applicable" apart from a zero count.
                if (annotation == null) {
                    result.add(new CharacterResult(character, null, null, null, null, null));
                    continue;
                }
                var form = annotation.form();
                Positioned at = annotation.position() == null
                        ? null : new Positioned(form, annotation.position());
                // Type counts default to zero when no lexicon character shares the form;
                // positioned values stay null when the target has no position, and token values
                // stay null unless tokens are enabled.
                result.add(new CharacterResult(character, annotation,
                        types.getOrDefault(form, 0L),
                        at == null ? null : positionedTypes.getOrDefault(at, 0L),
                        hasTokens ? tokens.getOrDefault(form, BigDecimal.ZERO) : null,
                        hasTokens && at != null ? positionedTokens.getOrDefault(at, BigDecimal.ZERO) : null));
            }
            return new Result(List.copyOf(result), coverage);
        }
    }

    /** Build once for an immutable word-list snapshot and its parallel token frequencies. */
    static Index index(List<String> words, List<BigDecimal> frequencies,
            BooleanSupplier cancelled) throws IOException {
        return index(words, frequencies, false, cancelled);
    }

    static Index index(List<String> words, List<BigDecimal> frequencies,
            boolean includeMembers, BooleanSupplier cancelled) throws IOException {
        // Tokens are enabled only if frequencies parallel words one to one and each is non-null
        // and nonnegative; a single bad value disables every token column rather than skipping
        // that word.
        boolean hasTokens = frequencies != null && frequencies.size() == words.size()
                && frequencies.stream().allMatch(f -> f != null && f.signum() >= 0);
        Index result = new Index(hasTokens, includeMembers);
        Set<String> seen = new HashSet<>();
        int forms = 0, positions = 0;
        for (int i = 0; i < words.size(); i++) {
            check(cancelled);
            for (String character : HanPseudocharacters.units(words.get(i))) {
                check(cancelled);
                if (!HanComponents.isHan(character)) continue;
                // Recorded before the annotation lookup, so unannotated Han characters still count
                // in the coverage total but not in forms or positions.
                boolean first = seen.add(character);
                var annotation = HanRadicalAnnotations.lookup(character);
                if (annotation == null) continue;
                var form = annotation.form();
                Positioned at = annotation.position() == null
                        ? null : new Positioned(form, annotation.position());
                // Type and coverage counts move only on a character's first occurrence anywhere in
                // the lexicon.
                if (first) {
                    ++forms;
                    result.types.merge(form, 1L, Long::sum);
                    if (at != null) {
                        ++positions;
                        result.positionedTypes.merge(at, 1L, Long::sum);
                    }
                }
                // Token sums run on every occurrence: a word with frequency 5 that contains the
                // same character twice adds 10 to that form.
                if (hasTokens) {
                    result.tokens.merge(form, frequencies.get(i), BigDecimal::add);
                    if (at != null) {
                        result.positionedTokens.merge(at, frequencies.get(i), BigDecimal::add);
                    }
                }
                // Occurrences and frequency accumulate per character across all words; frequency
                // is null throughout when tokens are off.
                if (result.members != null) {
                    Member previous =
                            result.members.get(character);
                    result.members.put(character, new Member(
                            character,
                            previous == null ? 1L : previous.occurrences() + 1L,
                            !hasTokens ? null : previous == null
                                    ? frequencies.get(i)
                                    : previous.frequency().add(frequencies.get(i))));
                }
            }
        }
        // The total counts every distinct Han character seen, annotated or not; for example 10
        // seen, 8 annotated and 6 positioned gives forms 8/10 and positions 6/10.
        result.coverage = new Coverage(seen.size(), forms, positions);
        return result;
    }

    /**
     * isInterrupted does not clear the interrupt flag, so once the thread is interrupted every
     * later check also throws.
     */
    private static void check(BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }

}
