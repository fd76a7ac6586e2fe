/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * members 002_pseudo calls; not carried out yet.
 */
package io.github.ralrenix.typesafe.systemone;

/** A System One request: model, state and named questions. */
public final class SystemOneRequest {
    private SystemOneRequest() {
    }

    public static Builder builder() {
        throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
    }

    /** Builds a request. */
    public static final class Builder {
        private Builder() {
        }

        public Builder model(String model) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder state(String state) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder question(String name, Question question) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public Builder extraBodyField(String name, Object value) {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }

        public SystemOneRequest build() {
            throw new UnsupportedOperationException("TypeSafe client stand-in: not implemented");
        }
    }
}
