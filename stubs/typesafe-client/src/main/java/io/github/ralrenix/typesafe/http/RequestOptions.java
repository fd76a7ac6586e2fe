/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * member 002_pseudo's Models calls: no per-request settings.
 */
package io.github.ralrenix.typesafe.http;

/** Per-request settings. */
public final class RequestOptions {
    private static final RequestOptions NONE = new RequestOptions();

    private RequestOptions() {
    }

    public static RequestOptions none() {
        return NONE;
    }
}
