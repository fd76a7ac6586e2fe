/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * member 002_pseudo calls; not carried out yet.
 */
package io.github.ralrenix.typesafe.systemone;

/** One question of a System One request. */
public final class Question {
    private Question() {
    }

    public static Question score(String instructions, String... levels) {
        throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
    }
}
