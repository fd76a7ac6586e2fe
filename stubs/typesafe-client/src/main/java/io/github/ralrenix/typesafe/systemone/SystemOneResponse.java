/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * member 002_pseudo calls, read from the reply {model, answers:{name:{type, score, confidence,
 * probabilities, legend}}, usage}.
 */
package io.github.ralrenix.typesafe.systemone;

import io.github.ralrenix.typesafe.errors.TypeSafeException;

import java.util.Map;

/** The answers of a System One request. */
public final class SystemOneResponse {
    private final Map<?, ?> answers;

    private SystemOneResponse(Map<?, ?> answers) {
        this.answers = answers;
    }

    /** Reads a reply parsed into maps and lists; anything without an answers object is refused. */
    public static SystemOneResponse fromJson(Object json) {
        if (!(json instanceof Map<?, ?> root) || !(root.get("answers") instanceof Map<?, ?> answers))
            throw new TypeSafeException("The server did not send a System One response.");
        return new SystemOneResponse(answers);
    }

    /** The answer to the score question of this name. */
    public Answer.Score score(String name) {
        if (!(answers.get(name) instanceof Map<?, ?> answer) || !"score".equals(answer.get("type")))
            throw new TypeSafeException("The response has no score answer named \"" + name + "\".");
        return Answer.Score.fromJson(name, answer);
    }
}
