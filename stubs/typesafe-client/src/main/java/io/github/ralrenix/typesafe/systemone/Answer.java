/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * members 002_pseudo calls; not carried out yet.
 */
package io.github.ralrenix.typesafe.systemone;

import java.util.Map;

/** Answers of a System One response. */
public final class Answer {
    private Answer() {
    }

    /** The answer to a score question: the expected level and its distribution. */
    public static final class Score {
        private Score() {
        }

        public double score() {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Map<Integer, Double> probabilities() {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Map<Integer, String> legend() {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }
    }
}
