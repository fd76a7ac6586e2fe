/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * member 002_pseudo calls; not carried out yet.
 */
package io.github.ralrenix.typesafe.systemone;

/** The answers of a System One request. */
public final class SystemOneResponse {
    private SystemOneResponse() {
    }

    public Answer.Score score(String name) {
        throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
    }
}
