/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves. Only the
 * member 002_pseudo calls: a score question, sent as {"type":"score","instructions":…,"criteria":[…]}.
 */
package io.github.ralrenix.typesafe.systemone;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One question of a System One request. */
public final class Question {
    private final String type;
    private final String instructions;
    private final List<String> criteria;

    private Question(String type, String instructions, List<String> criteria) {
        this.type = type;
        this.instructions = instructions;
        this.criteria = criteria;
    }

    /** A score on the levels 0 .. levels.length - 1, one label per level. */
    public static Question score(String instructions, String... levels) {
        if (levels.length < 2) throw new IllegalArgumentException("A score question needs at least two levels");
        return new Question("score", instructions, List.of(levels));
    }

    Map<String, Object> body() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("type", type);
        body.put("instructions", instructions);
        body.put("criteria", criteria);
        return body;
    }
}
