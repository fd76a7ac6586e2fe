/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * member 002_pseudo calls: the policy that never sends a request again.
 */
package io.github.ralrenix.typesafe.http;

/** When a failed request is sent again. */
public final class RetryPolicy {
    private static final RetryPolicy NONE = new RetryPolicy();

    private RetryPolicy() {
    }

    /** A failed request is not sent again. */
    public static RetryPolicy none() {
        return NONE;
    }
}
