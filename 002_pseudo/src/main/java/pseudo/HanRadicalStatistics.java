/*
 * Finds, for a single-character target, the other single-character lexicon entries that share a
 * phonetic class from Unihan or its semantic component. index groups the distinct single-Han
 * entries under each of their family keys. Index.matchingMembers takes the union of the groups for
 * the target's keys and drops the target; count reports the size of that union and members returns
 * it in lexicon order. Every loop polls for cancellation.
 */
package pseudo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

/** Shared phonetic/semantic family-size calculation. */
final class HanRadicalStatistics {
    enum Kind { PHONETIC, SEMANTIC }

    private HanRadicalStatistics() {
    }

    /**
     * The whole normalized string goes to HanComponents.isHan, so multi-character words are passed
     * unsplit.
     */
    static boolean isSingleHan(String text) {
        return HanComponents.isHan(TextUnits.normalize(text));
    }

    /** Phonetic classes or the semantic component of one character. */
    private static Set<String> families(String character, Kind kind) throws IOException {
        // A character may have several phonetic classes but at most one semantic component; an
        // empty set means no annotation.
        if (kind == Kind.PHONETIC) return Unihan.phoneticClasses(character);
        String semantic = HanComponents.semanticComponent(character);
        return semantic == null ? Set.of() : Set.of(semantic);
    }

    /** A reusable exact index for one immutable lexicon and one Kind. */
    static final class Index {
        private final Kind kind;
        /**
         * Maps each family key to the set of distinct single-Han lexicon characters that carry it.
         */
        private final Map<String, Set<String>> families;
        /**
         * Distinct characters in first-seen lexicon order, used only to order the output of
         * members.
         */
        private final List<String> characters;

        private Index(Kind kind, Map<String, Set<String>> families, List<String> characters) {
            this.kind = kind;
            this.families = families;
            this.characters = characters;
        }

        /**
         * Null means the target is not a single Han character or has no family; zero means it is
         * annotated but has no lexicon neighbors.
         */
        Integer count(String target, BooleanSupplier cancelled) throws IOException {
            Set<String> matches = matchingMembers(target, cancelled);
            return matches == null ? null : matches.size();
        }

        private Set<String> matchingMembers(String target, BooleanSupplier cancelled)
                throws IOException {
            check(cancelled);
            if (!isSingleHan(target)) return null;
            String character = TextUnits.normalize(target);
            Set<String> classes = families(character, kind);
            if (classes.isEmpty()) return null;
            // A set, so a character sharing several of the target's classes is counted once:
            // classes A={x,y,t} and B={y,z} for target t give {x,y,z}, size 3.
            Set<String> neighbors = new HashSet<>();
            for (String family : classes) {
                for (String member : families.getOrDefault(family, Set.of())) {
                    check(cancelled);
                    // The target is excluded even when it is itself in the lexicon.
                    if (!member.equals(character)) neighbors.add(member);
                }
            }
            return neighbors;
        }

        /** Unique non-empty lexicon members in stable encounter order, excluding target. */
        List<String> members(String target, BooleanSupplier cancelled) throws IOException {
            Set<String> neighbors = matchingMembers(target, cancelled);
            if (neighbors == null) return null;
            // Walking characters rather than the hash set gives a stable order that matches first
            // appearance in the lexicon.
            ArrayList<String> ordered = new ArrayList<>();
            for (String member : characters) {
                check(cancelled);
                if (neighbors.contains(member)) ordered.add(member);
            }
            return List.copyOf(ordered);
        }
    }

    /** Builds a reusable annotation index in one linear pass. */
    static Index index(List<String> words, Kind kind, BooleanSupplier cancelled) throws IOException {
        Map<String, Set<String>> families = new HashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        for (String word : words) {
            check(cancelled);
            if (!isSingleHan(word)) continue;
            String character = TextUnits.normalize(word);
            // Repeated entries of the same character are indexed once.
            if (!seen.add(character)) continue;
            for (String family : families(character, kind)) {
                families.computeIfAbsent(family, ignored -> new HashSet<>()).add(character);
            }
        }
        return new Index(kind, families, List.copyOf(seen));
    }

    static Integer count(String target, List<String> words, Kind kind,
            BooleanSupplier cancelled) throws IOException {
        check(cancelled);
        // Checked first so that a multi-character target returns null without building an index.
        if (!isSingleHan(target)) return null;
        return index(words, kind, cancelled).count(target, cancelled);
    }

    private static void check(BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }
}
