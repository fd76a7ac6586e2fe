/*
 * Builds the neighbor lists for a target: lexicon characters sharing its phonetic class or
 * semantic component, and for each target character the lexicon characters sharing its radical
 * form, with and without matching position. calculate builds a member-tracking HanRadicalFrequency
 * index and sums the frequencies of single-character entries for the family lists. It then asks
 * HanRadicalStatistics for each family kind and the frequency index for each character's radical
 * lists. A list that cannot be produced carries a reason string instead of members.
 */
package pseudo;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/** No-position, same-position, phonetic and semantic neighbor lists. */
final class HanRadicalNeighbors {
    private HanRadicalNeighbors() {
    }

    /**
     * unavailable holds a reason or null; detail is display text, and tokens is the matching total
     * where one applies.
     */
    record Matches(List<HanRadicalFrequency.Member> members, String unavailable,
            String detail, BigDecimal tokens) {
        boolean available() {
            return unavailable == null;
        }

        private static Matches unavailable(String reason) {
            return new Matches(List.of(), reason, "", null);
        }
    }

    record CharacterLists(String character, Matches noPosition, Matches withPosition) {
    }

    record Result(Matches phonetic, Matches semantic, List<CharacterLists> characters,
            boolean frequenciesAvailable, HanRadicalFrequency.Coverage coverage) {
    }

    static Result calculate(String target, List<String> words, List<BigDecimal> frequencies,
            BooleanSupplier cancelled) throws IOException {
        HanRadicalFrequency.Index index =
                HanRadicalFrequency.index(words, frequencies, true, cancelled);
        // Keyed by normalized text, so duplicate single-character entries sum their frequencies;
        // the map stays empty when tokens are unavailable, which leaves family member frequencies
        // null.
        Map<String, BigDecimal> wordFrequencies =
                new HashMap<>();
        if (index.hasTokens()) {
            for (int i = 0; i < words.size(); ++i) {
                check(cancelled);
                if (HanRadicalStatistics.isSingleHan(words.get(i))) {
                    wordFrequencies.merge(TextUnits.normalize(words.get(i)),
                            frequencies.get(i), BigDecimal::add);
                }
            }
        }
        // Each family call builds a fresh statistics index over the whole lexicon.
        Matches phonetic = family(target, words, wordFrequencies,
                HanRadicalStatistics.Kind.PHONETIC, cancelled);
        Matches semantic = family(target, words, wordFrequencies,
                HanRadicalStatistics.Kind.SEMANTIC, cancelled);
        List<CharacterLists> characters = new ArrayList<>();
        // Reusing index.calculate keeps the character split and token totals identical to those of
        // the frequency columns.
        HanRadicalFrequency.Result counts = index.calculate(target, cancelled);
        for (HanRadicalFrequency.CharacterResult character : counts.characters()) {
            check(cancelled);
            characters.add(new CharacterLists(character.character(),
                    types(index, character, false, cancelled), types(index, character, true, cancelled)));
        }
        return new Result(phonetic, semantic, List.copyOf(characters),
                index.hasTokens(), counts.coverage());
    }

    private static Matches family(String target, List<String> words,
            Map<String, BigDecimal> frequencies, HanRadicalStatistics.Kind kind,
            BooleanSupplier cancelled) throws IOException {
        // Families are defined only for one-character targets, so longer words get an explanatory
        // reason instead of a list.
        if (!HanRadicalStatistics.isSingleHan(target)) return Matches.unavailable("Available for single-character targets only.");
        List<String> members = HanRadicalStatistics.index(words, kind, cancelled).members(target, cancelled);
        if (members == null) return Matches.unavailable("No " + (kind ==
                HanRadicalStatistics.Kind.PHONETIC ? "phonetic" : "semantic") + " annotation for this target.");
        List<HanRadicalFrequency.Member> rows = new ArrayList<>();
        for (String character : members) {
            check(cancelled);
            // Family rows always report one occurrence; the frequency is the summed frequency of
            // that character's single-character entries, or null when tokens are unavailable
            // because the map is then empty.
            rows.add(new HanRadicalFrequency.Member(character, 1, frequencies.get(character)));
        }
        // Tokens stay null because no family total is computed.
        return new Matches(List.copyOf(rows), null,
                "Single-character lexicon entries · target excluded", null);
    }

    private static Matches types(HanRadicalFrequency.Index index,
            HanRadicalFrequency.CharacterResult character, boolean withPosition, BooleanSupplier cancelled)
            throws IOException {
        // These two guards cover the annotation cases that would otherwise make Index.members
        // return null.
        if (character.annotation() == null) {
            return Matches.unavailable("No radical glyph/stroke annotation for this character.");
        }
        if (withPosition && character.annotation().position() == null) {
            return Matches.unavailable("No unambiguous radical position for this character.");
        }
        String detail = "Radical: " + character.annotation().form().radical()
                + " · " + (withPosition
                ? "Position: " + character.annotation().position()
                : "Any position");
        // The tokens figure is the total from the frequency index, not a sum over the returned
        // rows, and is null when tokens are off.
        return new Matches(index.members(character.character(), withPosition, cancelled),
                null, detail, withPosition ? character.tokenWp() : character.tokenNp());
    }

    private static void check(BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }
}
