package pseudo;

import com.squareup.moshi.Moshi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Han character decompositions from the bundled Make Me a Hanzi dictionary (han-dictionary.zip,
 * entry dictionary.txt): ideographic description trees, their components and positions, the
 * per-stroke component annotations, the radicals and the semantic components.
 */
final class HanComponents {
    /** Where a component sits in its character; ANY matches every place. */
    enum Position {
        ANY, LEFT, RIGHT, TOP, BOTTOM, MIDDLE, OUTSIDE, INSIDE, OVERLAID;

        @Override
        public String toString() {
            return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
        }
    }

    /** An ideographic description tree: an operator with children, or a leaf component. */
    record Node(int symbol, List<Node> children) {
        Node {
            children = List.copyOf(children);
        }

        /** The description in prefix order, e.g. "⿰亻尔"; a leaf is its character. */
        String key() {
            var key = new StringBuilder().appendCodePoint(symbol);
            for (var child : children) key.append(child.key());
            return key.toString();
        }

        Node at(List<Integer> path) {
            var node = this;
            for (int child : path) node = node.children.get(child);
            return node;
        }

        Node replace(List<Integer> path, Node replacement) {
            if (path.isEmpty()) return replacement;
            var replaced = new ArrayList<>(children);
            replaced.set(path.getFirst(),
                    children.get(path.getFirst()).replace(path.subList(1, path.size()), replacement));
            return new Node(symbol, replaced);
        }
    }

    /** A component of a character: where it sits in the tree and in the character. */
    record Part(List<Integer> path, Position position) { }

    /** One component of a stroke breakdown. */
    record Component(String component, String position, Integer strokes) { }

    /** A character's stroke count and its components' stroke counts. */
    record StrokeBreakdown(Integer strokes, List<Component> components) { }

    /** One dictionary row; matches holds, per stroke, the path of its component or null. */
    private record Entry(Node tree, String radical, List<List<Integer>> matches, String semantic) { }

    private record Data(List<String> characters, Map<String, Entry> entries,
            Map<String, String> canonical, Map<String, String> byKey) { }

    /** Written once under the class lock; volatile so the unlocked check sees a complete Data. */
    private static volatile Data cached;

    private HanComponents() {
    }

    /**
     * Parses one complete description: an operator from U+2FF0 to U+2FFB followed by its two or
     * three operands, or a single Han character.
     */
    static Node parse(String ids) {
        int[] codePoints = ids.codePoints().toArray();
        int[] at = {0};
        var node = parse(codePoints, at, 0);
        if (at[0] != codePoints.length) throw new IllegalArgumentException("Unexpected text after " + node.key());
        return node;
    }

    private static Node parse(int[] codePoints, int[] at, int depth) {
        if (at[0] >= codePoints.length || depth > 64)
            throw new IllegalArgumentException("Incomplete ideographic description");
        int symbol = codePoints[at[0]++];
        if (!HanPseudocharacters.operator(symbol)) {
            if (Character.UnicodeScript.of(symbol) != Character.UnicodeScript.HAN)
                throw new IllegalArgumentException("Not a Han component: " + Character.toString(symbol));
            return new Node(symbol, List.of());
        }
        var children = new ArrayList<Node>();
        int arity = symbol == 0x2FF2 || symbol == 0x2FF3 ? 3 : 2;
        for (int i = 0; i < arity; i++) children.add(parse(codePoints, at, depth + 1));
        return new Node(symbol, children);
    }

    /**
     * The dictionary's decomposition of a character, or null for a character it lacks. A
     * character without a complete decomposition is a leaf.
     */
    static Node tree(String character) {
        var entry = data().entries.get(character);
        return entry == null ? null : entry.tree;
    }

    /** Every component below the root, in prefix order, placed by its top-level slot. */
    static List<Part> parts(String character) {
        var tree = tree(character);
        var parts = new ArrayList<Part>();
        if (tree != null) {
            for (int child = 0; child < tree.children.size(); child++) {
                addParts(tree.children.get(child), List.of(child),
                        position(tree.symbol, child, tree.children.size()), parts);
            }
        }
        return List.copyOf(parts);
    }

    private static void addParts(Node node, List<Integer> path, Position position, List<Part> parts) {
        parts.add(new Part(path, position));
        for (int child = 0; child < node.children.size(); child++) {
            var next = new ArrayList<>(path);
            next.add(child);
            addParts(node.children.get(child), List.copyOf(next), position, parts);
        }
    }

    private static Position position(int operator, int child, int count) {
        return switch (operator) {
            case 0x2FF0, 0x2FF2 -> child == 0 ? Position.LEFT : child == count - 1 ? Position.RIGHT : Position.MIDDLE;
            case 0x2FF1, 0x2FF3 -> child == 0 ? Position.TOP : child == count - 1 ? Position.BOTTOM : Position.MIDDLE;
            case 0x2FFB -> Position.OVERLAID;
            default -> child == 0 ? Position.OUTSIDE : Position.INSIDE;
        };
    }

    /**
     * The key with every component that the dictionary decomposes expanded in turn, so that
     * "⿰氵胡" and "⿰氵⿰古月" give the same key.
     */
    static String canonicalKey(Node tree) {
        if (tree.children.isEmpty()) {
            var key = tree.key();
            return data().canonical.getOrDefault(key, key);
        }
        var key = new StringBuilder().appendCodePoint(tree.symbol);
        for (var child : tree.children) key.append(canonicalKey(child));
        return key.toString();
    }

    static List<String> characters() {
        return data().characters;
    }

    /** The dictionary character with this structure, or null. */
    static String characterFor(Node tree) {
        var data = data();
        var character = data.byKey.get(tree.key());
        return character != null ? character : data.byKey.get(canonicalKey(tree));
    }

    static List<List<Integer>> strokeMatches(String character) {
        var entry = data().entries.get(character);
        return entry == null ? null : entry.matches;
    }

    /**
     * The strokes annotated to the component at path; null when the character is unknown, a
     * stroke is not annotated, or none belongs to that component.
     */
    static Integer componentStrokeCount(String character, List<Integer> path) {
        var matches = strokeMatches(character);
        if (matches == null || matches.contains(null)) return null;
        int count = 0;
        for (var match : matches) {
            if (match.size() >= path.size() && match.subList(0, path.size()).equals(path)) count++;
        }
        return count == 0 ? null : count;
    }

    static String radical(String character) {
        var entry = data().entries.get(character);
        return entry == null ? null : entry.radical;
    }

    /** The semantic component the dictionary's etymology names, or null. */
    static String semanticComponent(String character) {
        var entry = data().entries.get(character);
        return entry == null ? null : entry.semantic;
    }

    /** The character's strokes and its terminal components, each with its place and strokes. */
    static StrokeBreakdown strokeBreakdown(String character) {
        var entry = data().entries.get(character);
        if (entry == null) return new StrokeBreakdown(null, List.of());
        var components = new ArrayList<Component>();
        for (var part : parts(character)) {
            var node = entry.tree.at(part.path());
            if (!node.children.isEmpty()) continue;
            components.add(new Component(node.key(), part.position().toString(),
                    componentStrokeCount(character, part.path())));
        }
        return new StrokeBreakdown(entry.matches.size(), List.copyOf(components));
    }

    /** True for exactly one Han code point. */
    static boolean isHan(String text) {
        return text != null && text.codePointCount(0, text.length()) == 1
                && Character.UnicodeScript.of(text.codePointAt(0)) == Character.UnicodeScript.HAN;
    }

    static boolean containsHan(String text) {
        return text.codePoints().anyMatch(cp -> Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN);
    }

    /** A unit inventory made only of single Han characters. */
    static boolean isHanInventory(List<String> units) {
        return units != null && !units.isEmpty() && units.stream().allMatch(HanComponents::isHan);
    }

    /** How many units the dictionary decomposes completely. */
    static int supportedCount(List<String> units) {
        int count = 0;
        for (var unit : units) {
            var tree = isHan(unit) ? tree(unit) : null;
            if (tree != null && !tree.children.isEmpty()) count++;
        }
        return count;
    }

    /**
     * The text as terminal components in description order; characters without a complete
     * decomposition and non-Han units stay whole.
     */
    static List<String> editUnits(String text) {
        var units = new ArrayList<String>();
        for (var unit : HanPseudocharacters.units(text)) {
            var tree = HanPseudocharacters.isUnit(unit) ? parse(unit) : isHan(unit) ? tree(unit) : null;
            if (tree == null || tree.children.isEmpty()) units.add(unit);
            else addLeaves(tree, units);
        }
        return List.copyOf(units);
    }

    private static void addLeaves(Node node, List<String> leaves) {
        if (node.children.isEmpty()) leaves.add(node.key());
        for (var child : node.children) addLeaves(child, leaves);
    }

    /**
     * Loads the dictionary once. A read or format problem surfaces as UncheckedIOException with
     * nothing cached, so the next call retries.
     */
    private static Data data() {
        if (cached != null) return cached;
        synchronized (HanComponents.class) {
            if (cached != null) return cached;
            var characters = new ArrayList<String>();
            var entries = new HashMap<String, Entry>();
            var json = new Moshi.Builder().build().adapter(Object.class);
            try (var input = HanComponents.class.getResourceAsStream("han-dictionary.zip")) {
                if (input == null) throw new IOException("Missing bundled Han character dictionary");
                try (var zip = new ZipInputStream(input, StandardCharsets.UTF_8)) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        if (!entry.getName().equals("dictionary.txt")) continue;
                        var reader = new BufferedReader(new InputStreamReader(zip, StandardCharsets.UTF_8));
                        for (String line; (line = reader.readLine()) != null; ) {
                            if (!(json.fromJson(line) instanceof Map<?, ?> row)
                                    || !(row.get("character") instanceof String character)
                                    || !(row.get("decomposition") instanceof String decomposition)
                                    || !(row.get("matches") instanceof List<?> strokes))
                                throw new IOException("Invalid Han dictionary row");
                            characters.add(character);
                            entries.put(character, new Entry(tree(character, decomposition),
                                    row.get("radical") instanceof String radical ? radical : null,
                                    matches(strokes),
                                    row.get("etymology") instanceof Map<?, ?> etymology
                                            && etymology.get("semantic") instanceof String semantic
                                            ? semantic : null));
                        }
                    }
                }
                if (entries.isEmpty()) throw new IOException("Empty Han character dictionary");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            var canonical = new HashMap<String, String>();
            for (var character : characters) expand(character, entries, canonical, 0);
            var byKey = new HashMap<String, String>();
            for (var character : characters) {
                byKey.putIfAbsent(entries.get(character).tree.key(), character);
                byKey.putIfAbsent(canonical.getOrDefault(character, character), character);
            }
            cached = new Data(List.copyOf(characters), Map.copyOf(entries), Map.copyOf(canonical),
                    Map.copyOf(byKey));
            return cached;
        }
    }

    /** A description with an unknown part ("？") or without an operator leaves the character whole. */
    private static Node tree(String character, String decomposition) {
        try {
            var tree = parse(decomposition);
            if (!tree.children.isEmpty()) return tree;
        } catch (IllegalArgumentException incomplete) {
            // Falls through to the leaf.
        }
        return new Node(character.codePointAt(0), List.of());
    }

    private static List<List<Integer>> matches(List<?> strokes) throws IOException {
        var matches = new ArrayList<List<Integer>>();
        for (var stroke : strokes) {
            if (stroke == null) {
                matches.add(null);
                continue;
            }
            if (!(stroke instanceof List<?> path)) throw new IOException("Invalid Han stroke match");
            var indices = new ArrayList<Integer>();
            for (var index : path) {
                // Moshi reads JSON numbers as doubles.
                if (!(index instanceof Number number)) throw new IOException("Invalid Han stroke match");
                indices.add(number.intValue());
            }
            matches.add(List.copyOf(indices));
        }
        return Collections.unmodifiableList(matches);
    }

    /** Fills the fully expanded key of a character; a cycle deeper than 16 stops expanding. */
    private static String expand(String character, Map<String, Entry> entries,
            Map<String, String> canonical, int depth) {
        var known = canonical.get(character);
        if (known != null) return known;
        var entry = entries.get(character);
        if (entry == null || entry.tree.children.isEmpty() || depth > 16) return character;
        var key = expand(entry.tree, entries, canonical, depth);
        canonical.put(character, key);
        return key;
    }

    private static String expand(Node node, Map<String, Entry> entries, Map<String, String> canonical,
            int depth) {
        if (node.children.isEmpty()) return expand(node.key(), entries, canonical, depth + 1);
        var key = new StringBuilder().appendCodePoint(node.symbol);
        for (var child : node.children) key.append(expand(child, entries, canonical, depth));
        return key.toString();
    }
}
