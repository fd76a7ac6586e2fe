/*
 * Stand-in for a JSON library's object, which 004_app names only by its obfuscated name and no
 * registry serves: put (inherited) and the serialiser a(), handed on to Gson.
 */
package org.b.a;

import com.google.gson.Gson;
import java.util.LinkedHashMap;

public class d extends LinkedHashMap<String, Object> {
    private static final Gson GSON = new Gson();

    /** The object as one line of JSON text, keys in the order they were put. */
    public String a() {
        return GSON.toJson(this);
    }
}
