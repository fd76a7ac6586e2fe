/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * member 002_pseudo's Models calls; not carried out yet.
 */
package io.github.ralrenix.typesafe.http;

/** Per-request settings. */
public final class RequestOptions {
    private RequestOptions() {
    }

    public static RequestOptions none() {
        throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
    }
}
