/*
 * Stand-in for the 3D scene library that 004_app names only by obfuscated names, which
 * no registry serves under them. The maths is handed on to the served javax.vecmath.
 */
package javax.media.j3d;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps which nodes are being moved under which key. The code reaches this type only through a
 * field, never by name, so the name is the stand-in's own.
 */
public class NodeTracker {
    private final Map<Object, Set<fJ>> tracked = new HashMap<>();

    /** Stops tracking node under key. */
    public void a(fJ node, Object key) {
        Set<fJ> nodes = tracked.get(key);
        if (nodes != null) {
            nodes.remove(node);
        }
    }

    /** Starts tracking node under key. */
    public void b(fJ node, Object key) {
        tracked.computeIfAbsent(key, k -> new HashSet<>()).add(node);
    }

    public boolean isTracked(fJ node, Object key) {
        Set<fJ> nodes = tracked.get(key);
        return nodes != null && nodes.contains(node);
    }
}
