package io.github.ralrenix.typesafe.models;

import io.github.ralrenix.typesafe.http.RequestOptions;

import java.util.concurrent.CompletableFuture;

/** The {@code models} resource. */
public interface Models {

    String PATH = "/v1/models";

    /** {@code GET /v1/models} — lists the available models. */
    default ListModelsResponse list() {
        // The no-argument overloads pass empty options, so implementations only need to supply the
        // options-taking methods.
        return list(RequestOptions.none());
    }

    ListModelsResponse list(RequestOptions options);

    /** Asynchronous variant of {@link #list()}. */
    default CompletableFuture<ListModelsResponse> listAsync() {
        // Same delegation as list(), with empty options.
        return listAsync(RequestOptions.none());
    }

    CompletableFuture<ListModelsResponse> listAsync(RequestOptions options);
}
