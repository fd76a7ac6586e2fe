/*
 * Classifies each unit by testing it against every preset's vowel and consonant graphemes,
 * lowercase and uppercase together. A unit found only as a vowel becomes VOWEL, and one found only
 * as a consonant becomes CONSONANT. A unit found as both, in one preset or across presets, becomes
 * AMBIGUOUS. Units found in no preset stay UNKNOWN. The map keeps the input order, and duplicate
 * units share one entry.
 */
package pseudo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Automatically classifies source-string graphemes using the supported language presets. */
final class SourceUnitClassification {

    enum Kind {
        VOWEL,
        CONSONANT,
        AMBIGUOUS,
        UNKNOWN
    }

    private SourceUnitClassification() {
    }

    static Map<String, Kind> classify(List<String> units) {
        Map<String, Kind> result = new LinkedHashMap<>();
        for (String unit : units) {
            result.put(unit, Kind.UNKNOWN);
        }
        for (LanguageAlphabet alphabet : LanguageAlphabet.presets()) {
            Set<String> vowels = Set.copyOf(TextUnits.graphemes(
                    alphabet.vowels() + alphabet.uppercaseVowels()));
            Set<String> consonants = Set.copyOf(TextUnits.graphemes(
                    alphabet.consonants() + alphabet.uppercaseConsonants()));
            for (String unit : units) {
                Kind prior = result.get(unit);
                boolean vowel = vowels.contains(unit);
                boolean consonant = consonants.contains(unit);
                // Once a unit is AMBIGUOUS, no later branch can change it. For example, a "y" that
                // is a vowel in one preset and a consonant in another ends as AMBIGUOUS.
                if ((vowel && (consonant || prior == Kind.CONSONANT))
                        || (consonant && prior == Kind.VOWEL)) {
                    result.put(unit, Kind.AMBIGUOUS);
                } else if (prior == Kind.UNKNOWN && vowel) {
                    result.put(unit, Kind.VOWEL);
                } else if (prior == Kind.UNKNOWN && consonant) {
                    result.put(unit, Kind.CONSONANT);
                }
            }
        }
        return result;
    }
}
