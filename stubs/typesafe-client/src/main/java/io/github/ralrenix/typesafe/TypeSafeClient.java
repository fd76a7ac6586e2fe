/*
 * Stand-in for the TypeSafe System One Java client (io.github.ralrenix.typesafe), which no package
 * registry serves. It holds only the types and members that 002_pseudo calls; the calls are not
 * carried out yet and throw UnsupportedOperationException.
 */
package io.github.ralrenix.typesafe;

import io.github.ralrenix.typesafe.http.RetryPolicy;
import io.github.ralrenix.typesafe.systemone.SystemOneRequest;
import io.github.ralrenix.typesafe.systemone.SystemOneResponse;

import java.net.URI;
import java.net.http.HttpClient;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/** Client for the System One decision endpoint. */
public final class TypeSafeClient implements AutoCloseable {

    private TypeSafeClient() {
    }

    public static Builder builder() {
        throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
    }

    public CompletableFuture<SystemOneResponse> systemOneAsync(SystemOneRequest request) {
        throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
    }

    /** Configures a client. */
    public static final class Builder {
        private Builder() {
        }

        public Builder httpClient(HttpClient client) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder apiKey(String key) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder baseUrl(URI url) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder defaultModel(String model) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder logLevel(LogLevel level) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder timeout(Duration timeout) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder retryPolicy(RetryPolicy policy) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public TypeSafeClient build() {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }
    }
}
