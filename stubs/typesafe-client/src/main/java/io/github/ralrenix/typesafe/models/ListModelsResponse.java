/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves: the reply
 * type that 002_pseudo's Models names.
 */
package io.github.ralrenix.typesafe.models;

/** The reply of {@code GET /v1/models}. */
public final class ListModelsResponse {
    private ListModelsResponse() {
    }
}
