/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * members 002_pseudo calls: a score answer, whose JSON keys "0", "1", … become the levels.
 */
package io.github.ralrenix.typesafe.systemone;

import io.github.ralrenix.typesafe.errors.TypeSafeException;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/** Answers of a System One response. */
public final class Answer {
    private Answer() {
    }

    /** The answer to a score question: the expected level and its distribution. */
    public static final class Score {
        private final double score;
        private final Map<Integer, Double> probabilities;
        private final Map<Integer, String> legend;

        private Score(double score, Map<Integer, Double> probabilities, Map<Integer, String> legend) {
            this.score = score;
            this.probabilities = probabilities;
            this.legend = legend;
        }

        static Score fromJson(String name, Map<?, ?> answer) {
            if (!(answer.get("score") instanceof Number score))
                throw new TypeSafeException("The score answer \"" + name + "\" has no score.");
            return new Score(score.doubleValue(),
                    levels(name, answer.get("probabilities"), value -> value instanceof Number n ? n.doubleValue() : null),
                    levels(name, answer.get("legend"), value -> value instanceof String s ? s : null));
        }

        /** An object keyed by level numbers, such as {"0": 0.1, "1": 0.9}; absent is empty. */
        private static <T> Map<Integer, T> levels(String name, Object json, Function<Object, T> value) {
            if (json == null) return Map.of();
            Map<Integer, T> levels = new TreeMap<>();
            if (!(json instanceof Map<?, ?> map))
                throw new TypeSafeException("The score answer \"" + name + "\" is malformed.");
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                T converted = value.apply(entry.getValue());
                try {
                    if (converted == null) throw new NumberFormatException();
                    levels.put(Integer.valueOf(entry.getKey().toString()), converted);
                } catch (NumberFormatException e) {
                    throw new TypeSafeException("The score answer \"" + name + "\" is malformed.");
                }
            }
            return java.util.Collections.unmodifiableMap(levels);
        }

        /** The expected level, on the scale 0 .. levels - 1. */
        public double score() {
            return score;
        }

        public Map<Integer, Double> probabilities() {
            return probabilities;
        }

        public Map<Integer, String> legend() {
            return legend;
        }
    }
}
