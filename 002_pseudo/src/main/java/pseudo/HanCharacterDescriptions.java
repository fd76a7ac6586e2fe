/*
 * Gives each Han character, and each structural description of one, a shared representative key,
 * so that a word's units compare equal when they describe the same structure. The first call
 * builds a union-find over every character known to HanComponents and every parsable description
 * in the bundled ids.txt. It then flattens that union-find into a map from each key to its root,
 * which a volatile field caches for the rest of the process. wordKey maps each unit of a word
 * through that map. Every stage polls a cancellation supplier and the thread's interrupt flag.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class HanCharacterDescriptions {
    static final String REVISION = "86b4d16159f0079437870408f0ca186e529015db";

    private static volatile Map<String, String> cached;

    private HanCharacterDescriptions() {
    }

    static List<String> wordKey(String word) {
        return wordKey(word, () -> false);
    }

    /**
     * Lookup order per unit: a direct hit in the map wins. A unit HanPseudocharacters does not
     * treat as a unit passes through unchanged. Otherwise the unit is parsed as a description and
     * its canonical key is looked up, falling back to the canonical key itself when no alias is
     * known.
     */
    static List<String> wordKey(String word, BooleanSupplier cancelled) {
        check(cancelled);
        var descriptions = data(cancelled);
        return HanPseudocharacters.units(word).stream()
                .map(unit -> {
                    check(cancelled);
                    var direct = descriptions.get(unit);
                    if (direct != null) {
                        return direct;
                    }
                    if (!HanPseudocharacters.isUnit(unit)) {
                        return unit;
                    }
                    var expanded = HanComponents.canonicalKey(HanComponents.parse(unit));
                    return descriptions.getOrDefault(expanded, expanded);
                })
                .toList();
    }

    /**
     * Double-checked locking on the volatile field: the unsynchronized read serves callers after
     * the first build, and the second read under the class lock stops two threads from both
     * building the map. A cancelled build throws before assignment, so a later call starts over.
     */
    private static Map<String, String> data(BooleanSupplier cancelled) {
        check(cancelled);
        if (cached != null) {
            return cached;
        }
        synchronized (HanCharacterDescriptions.class) {
            check(cancelled);
            if (cached != null) {
                return cached;
            }
            var aliases = new Aliases();
            // Tying each character to both its raw and canonical tree keys lets either form of a
            // description reach the character's group.
            for (var character : HanComponents.characters()) {
                check(cancelled);
                var tree = HanComponents.tree(character);
                aliases.join(character, tree.key());
                aliases.join(character, HanComponents.canonicalKey(tree));
            }
            try (var resource = HanCharacterDescriptions.class.getResourceAsStream("han-known-ids.zip")) {
                if (resource == null) {
                    throw new IOException("Missing known Han character structures");
                }
                try (var zip = new ZipInputStream(resource, StandardCharsets.UTF_8)) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        // Only the first entry named ids.txt is read; the break after its lines
                        // skips any later entries.
                        if (!entry.getName().equals("ids.txt")) {
                            continue;
                        }
                        var reader = new BufferedReader(new InputStreamReader(zip, StandardCharsets.UTF_8));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            check(cancelled);
                            if (line.startsWith("#")) {
                                continue;
                            }
                            // Each line holds tab-separated fields, with the character in the
                            // second and one or more descriptions from the third on; lines with
                            // fewer than three fields or a non-Han character are ignored.
                            var fields = line.split("\t");
                            if (fields.length < 3
                                    || !HanComponents.isHan(TextUnits.normalize(fields[1]))) {
                                continue;
                            }
                            var character = TextUnits.normalize(fields[1]);
                            for (var i = 2; i < fields.length; i++) {
                                check(cancelled);
                                // Bracketed uppercase tags are stripped before parsing, so "X[AB]"
                                // parses as "X".
                                var ids = fields[i].replaceAll("\\[[A-Z]+\\]", "");
                                try {
                                    var tree = HanComponents.parse(ids);
                                    aliases.join(character, tree.key());
                                    aliases.join(character, HanComponents.canonicalKey(tree));
                                } catch (IllegalArgumentException ignored) {
                                    // Descriptions that cannot be parsed are skipped.
                                }
                            }
                        }
                        break;
                    }
                }
                // Fewer than 60,000 distinct keys is treated as a damaged or truncated resource,
                // and loading fails with an UncheckedIOException.
                if (aliases.parents.size() < 60_000) {
                    throw new IOException("Incomplete Han character description reference");
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Every key is resolved to its root once here, so lookups later need no union-find
            // walks.
            var descriptions = new HashMap<String, String>();
            for (var key : aliases.parents.keySet()) {
                check(cancelled);
                descriptions.put(key, aliases.root(key));
            }
            check(cancelled);
            // Published only after the map is complete, as an unmodifiable view that nothing else
            // holds. Short descriptions share many String hash codes, which Map.copyOf's probing
            // table handles slowly.
            cached = Collections.unmodifiableMap(descriptions);
            return cached;
        }
    }

    private static void check(BooleanSupplier cancelled) {
        // The interrupt flag is only read, not cleared, so callers further up still see the
        // interrupt.
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Han character reference preparation cancelled");
        }
    }

    /**
     * A union-find over string keys, with union by size and path compression; keys absent from
     * parents are their own roots.
     */
    private static final class Aliases {
        private final Map<String, String> parents = new HashMap<>();
        private final Map<String, Integer> sizes = new HashMap<>();

        /**
         * The first loop walks parent links to the root. The second points every key on that path
         * straight at the root, using the old parent that put returns as the next step. A key
         * never seen before is registered as its own root.
         */
        String root(String key) {
            parents.putIfAbsent(key, key);
            var root = key;
            while (!parents.get(root).equals(root)) {
                root = parents.get(root);
            }
            while (!key.equals(root)) {
                var next = parents.put(key, root);
                key = next;
            }
            return root;
        }

        void join(String first, String second) {
            var a = root(first);
            var b = root(second);
            if (a.equals(b)) {
                return;
            }
            // Missing sizes count as 1. The smaller tree is hung under the larger: joining a root
            // of size 3 with one of size 1 makes the second a child of the first, whose size
            // becomes 4, and the absorbed root's entry is dropped.
            if (sizes.getOrDefault(a, 1) < sizes.getOrDefault(b, 1)) {
                var swap = a;
                a = b;
                b = swap;
            }
            parents.put(b, a);
            sizes.put(a, sizes.getOrDefault(a, 1) + sizes.getOrDefault(b, 1));
            sizes.remove(b);
        }
    }
}
