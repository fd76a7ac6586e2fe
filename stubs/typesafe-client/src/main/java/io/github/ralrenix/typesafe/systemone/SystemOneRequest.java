/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * members 002_pseudo calls, and the JSON body they make: {model, state, questions:{name: question},
 * plus each extra field at the top level}.
 */
package io.github.ralrenix.typesafe.systemone;

import java.util.LinkedHashMap;
import java.util.Map;

/** A System One request: model, state and named questions. */
public final class SystemOneRequest {
    private final String model;
    private final String state;
    private final Map<String, Question> questions;
    private final Map<String, Object> extraBody;

    private SystemOneRequest(Builder builder) {
        model = builder.model;
        state = builder.state;
        questions = new LinkedHashMap<>(builder.questions);
        extraBody = new LinkedHashMap<>(builder.extraBody);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The JSON body as a fresh, modifiable map; the model is left out when none was given. */
    public Map<String, Object> body() {
        Map<String, Object> body = new LinkedHashMap<>();
        if (model != null) body.put("model", model);
        body.put("state", state);
        Map<String, Object> asked = new LinkedHashMap<>();
        questions.forEach((name, question) -> asked.put(name, question.body()));
        body.put("questions", asked);
        body.putAll(extraBody);
        return body;
    }

    /** Builds a request. */
    public static final class Builder {
        private String model;
        private String state;
        private final Map<String, Question> questions = new LinkedHashMap<>();
        private final Map<String, Object> extraBody = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder question(String name, Question question) {
            questions.put(name, question);
            return this;
        }

        /** A field sent at the top level of the body beside the request's own fields. */
        public Builder extraBodyField(String name, Object value) {
            extraBody.put(name, value);
            return this;
        }

        public SystemOneRequest build() {
            if (questions.isEmpty()) throw new IllegalStateException("A System One request needs a question");
            return new SystemOneRequest(this);
        }
    }
}
