/*
 * Stand-in for the TypeSafe System One Java client (io.github.ralrenix.typesafe), which no package
 * registry serves. It holds only the types and members that 002_pseudo calls and does their work:
 * a System One request goes to POST {base}/v1/systemone as JSON over the caller's HttpClient, with
 * the key as a bearer token, and the reply's answers come back parsed.
 */
package io.github.ralrenix.typesafe;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.github.ralrenix.typesafe.errors.TypeSafeConnectionException;
import io.github.ralrenix.typesafe.errors.TypeSafeException;
import io.github.ralrenix.typesafe.http.RetryPolicy;
import io.github.ralrenix.typesafe.systemone.SystemOneRequest;
import io.github.ralrenix.typesafe.systemone.SystemOneResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/** Client for the System One decision endpoint. */
public final class TypeSafeClient implements AutoCloseable {
    private static final String SYSTEM_ONE_PATH = "/v1/systemone";
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
    private static final System.Logger LOG = System.getLogger(TypeSafeClient.class.getName());

    private final HttpClient http;
    private final String apiKey;
    private final URI endpoint;
    private final String defaultModel;
    private final LogLevel logLevel;
    private final Duration timeout;

    private TypeSafeClient(Builder builder) {
        if (builder.baseUrl == null) throw new IllegalStateException("baseUrl is required");
        http = builder.http == null ? HttpClient.newHttpClient() : builder.http;
        apiKey = builder.apiKey;
        String base = builder.baseUrl.toString();
        endpoint = URI.create(base.replaceAll("/+$", "") + SYSTEM_ONE_PATH);
        defaultModel = builder.defaultModel;
        logLevel = builder.logLevel;
        timeout = builder.timeout;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sends the request once (the only retry policy, none, never repeats it). A network failure
     * completes the future with a TypeSafeConnectionException; an error status, or a reply that is
     * not a System One response, with a TypeSafeException.
     */
    public CompletableFuture<SystemOneResponse> systemOneAsync(SystemOneRequest request) {
        Map<String, Object> body = request.body();
        body.putIfAbsent("model", defaultModel);
        if (body.get("model") == null) throw new TypeSafeException("No model given for the System One request.");
        HttpRequest.Builder builder = HttpRequest.newBuilder(endpoint)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("User-Agent", SdkVersion.USER_AGENT)
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJson(body)));
        if (apiKey != null) builder.header("Authorization", "Bearer " + apiKey);
        if (timeout != null) builder.timeout(timeout);
        return http.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString())
                .handle((response, error) -> {
                    if (error != null) {
                        Throwable cause = error instanceof CompletionException && error.getCause() != null
                                ? error.getCause() : error;
                        warn("System One request to " + endpoint + " failed: " + cause);
                        if (cause instanceof IOException)
                            throw new TypeSafeConnectionException("Could not reach " + endpoint + ": "
                                    + (cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage()), cause);
                        throw cause instanceof RuntimeException runtime ? runtime : new CompletionException(cause);
                    }
                    return answer(response);
                });
    }

    private SystemOneResponse answer(HttpResponse<String> response) {
        Object json;
        try {
            json = response.body().isBlank() ? null : JSON.fromJson(response.body());
        } catch (IOException | RuntimeException e) {
            json = null;
        }
        if (response.statusCode() / 100 != 2) {
            // Ollama-style servers explain an error in {"error": "..."}.
            Object detail = json instanceof Map<?, ?> map ? map.get("error") : null;
            warn("System One request answered HTTP " + response.statusCode());
            throw new TypeSafeException("The server answered HTTP " + response.statusCode()
                    + (detail == null ? "" : ": " + detail));
        }
        return SystemOneResponse.fromJson(json);
    }

    private void warn(String message) {
        if (logLevel != null) LOG.log(System.Logger.Level.WARNING, message);
    }

    /** Holds nothing of its own to release: a caller's HttpClient stays the caller's to close. */
    @Override
    public void close() {
    }

    /** Configures a client. */
    public static final class Builder {
        private HttpClient http;
        private String apiKey;
        private URI baseUrl;
        private String defaultModel;
        private LogLevel logLevel;
        private Duration timeout;

        private Builder() {
        }

        public Builder httpClient(HttpClient client) {
            http = client;
            return this;
        }

        public Builder apiKey(String key) {
            apiKey = key;
            return this;
        }

        public Builder baseUrl(URI url) {
            baseUrl = url;
            return this;
        }

        public Builder defaultModel(String model) {
            defaultModel = model;
            return this;
        }

        /** Failed requests are logged as warnings. */
        public Builder logLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        /** How long one request may take. */
        public Builder timeout(Duration timeout) {
            this.timeout = timeout;
            return this;
        }

        /** The only policy, {@link RetryPolicy#none()}, sends each request once. */
        public Builder retryPolicy(RetryPolicy policy) {
            return this;
        }

        public TypeSafeClient build() {
            return new TypeSafeClient(this);
        }
    }
}
