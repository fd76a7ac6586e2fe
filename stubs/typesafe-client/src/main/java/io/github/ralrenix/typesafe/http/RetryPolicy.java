/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * member 002_pseudo calls; not carried out yet.
 */
package io.github.ralrenix.typesafe.http;

/** When a failed request is sent again. */
public final class RetryPolicy {
    private RetryPolicy() {
    }

    public static RetryPolicy none() {
        throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
    }
}
