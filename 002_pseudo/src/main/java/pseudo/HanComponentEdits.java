/*
 * Generates variant words by editing the component tree of one character of a source word, through
 * substitution, transposition or deletion as the criteria select. The edited tree's key replaces
 * that character, and each result goes to the output predicate. For substitution, replacement
 * components are first gathered from every inventory character, indexed by parent layout and child
 * index. A non-null Random shuffles positions, parts and donors; without one the order is fixed.
 * Enumeration ends when the predicate accepts a result, the stop supplier returns true, or
 * candidates run out.
 */
package pseudo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

final class HanComponentEdits {
    private final Criteria criteria;
    private final List<String> source;
    private final Random random;
    private final BooleanSupplier stopped;
    private final Predicate<String> output;

    HanComponentEdits(Criteria criteria, String source, Random random, BooleanSupplier stopped,
            Predicate<String> output) {
        this.criteria = criteria;
        this.source = criteria.units(source);
        this.random = random;
        this.stopped = stopped;
        this.output = output;
    }

    void enumerate() {
        var settings = criteria.chineseSettings();
        var inventory = new HashSet<>(criteria.getCharacterList());
        // Nothing is generated unless every unit of the source word is in the character inventory.
        if (!inventory.containsAll(source)) {
            return;
        }
        // Donors are keyed by the parent's layout symbol and the child's index, so a component is
        // only offered where it filled the same slot in some inventory character. The inner key
        // joins the component key and stroke count, keeping the first donor for each pair.
        var donors = new LinkedHashMap<Slot, Map<String, Donor>>();
        if (criteria.getCreationMethod() == CreationType.SUBSTITUTION) {
            for (var character : criteria.getCharacterList()) {
                if (stopped.getAsBoolean()) {
                    return;
                }
                var tree = HanComponents.tree(character);
                if (tree == null) {
                    continue;
                }
                for (var part : HanComponents.parts(character)) {
                    var path = part.path();
                    if (path.size() > settings.maxLevel) {
                        continue;
                    }
                    var parent = tree.at(path.subList(0, path.size() - 1));
                    var node = tree.at(path);
                    var slot = new Slot(parent.symbol(), path.getLast());
                    var strokes = HanComponents.componentStrokeCount(character, path);
                    donors.computeIfAbsent(slot, ignored -> new LinkedHashMap<>())
                            .putIfAbsent(node.key() + "\t" + strokes, new Donor(node, strokes));
                }
            }
        }
        var positions = new ArrayList<Integer>();
        for (var i = 0; i < source.size(); i++) {
            // characterPosition is 1-based, and -1 selects every position; position 2 keeps only
            // index 1.
            if (settings.characterPosition == -1 || settings.characterPosition == i + 1) {
                positions.add(i);
            }
        }
        if (random != null) {
            Collections.shuffle(positions, random);
        }
        for (var position : positions) {
            if (stopped.getAsBoolean()) {
                return;
            }
            var character = source.get(position);
            var tree = HanComponents.tree(character);
            if (tree == null) {
                continue;
            }
            var parts = new ArrayList<>(HanComponents.parts(character));
            if (random != null) {
                Collections.shuffle(parts, random);
            }
            var visited = new HashSet<String>();
            for (var part : parts) {
                if (stopped.getAsBoolean()) {
                    return;
                }
                if (part.path().size() > settings.maxLevel) {
                    continue;
                }
                var component = tree.at(part.path());
                // The position filter matches only when a specific position is set; radicalOnly
                // keeps a part only if its key equals the character's radical.
                if ((settings.position != HanComponents.Position.ANY && settings.position != part.position())
                        || (settings.radicalOnly && !component.key().equals(HanComponents.radical(character)))) {
                    continue;
                }
                var parentPath = part.path().subList(0, part.path().size() - 1);
                var parent = tree.at(parentPath);
                var child = part.path().getLast();
                if (criteria.getCreationMethod() == CreationType.SUBSTITUTION) {
                    var replacements = new ArrayList<>(donors
                            .getOrDefault(new Slot(parent.symbol(), child), Map.of()).values());
                    if (random != null) {
                        Collections.shuffle(replacements, random);
                    }
                    var strokes = HanComponents.componentStrokeCount(character, part.path());
                    for (var donor : replacements) {
                        if (stopped.getAsBoolean()) {
                            return;
                        }
                        // Nested components must match the donor's stroke count exactly, and an
                        // unknown count rejects every donor; top-level components (path length 1)
                        // accept donors of any count.
                        if (part.path().size() > 1 && (strokes == null || !strokes.equals(donor.strokes()))) {
                            continue;
                        }
                        var replacement = donor.node();
                        if (!replacement.key().equals(component.key())
                                && emit(tree.replace(part.path(), replacement), position, visited)) {
                            return;
                        }
                    }
                } else if (criteria.getCreationMethod() == CreationType.TRANSPOSITION) {
                    // Each other sibling is swapped into the part's place; siblings equal to the
                    // part itself are skipped, since swapping them changes nothing.
                    for (var sibling = 0; sibling < parent.children().size(); sibling++) {
                        if (stopped.getAsBoolean()) {
                            return;
                        }
                        if (sibling == child || parent.children().get(sibling).equals(component)) {
                            continue;
                        }
                        var children = new ArrayList<>(parent.children());
                        Collections.swap(children, child, sibling);
                        if (emit(tree.replace(parentPath,
                                new HanComponents.Node(parent.symbol(), children)), position, visited)) {
                            return;
                        }
                    }
                } else if (criteria.getCreationMethod() == CreationType.DELETION) {
                    // If one child remains it replaces the parent node outright; otherwise the
                    // remaining children are rebuilt under a two-part layout.
                    var children = new ArrayList<>(parent.children());
                    children.remove(child.intValue());
                    // A three-part layout becomes the matching two-part layout.
                    var reduced = children.size() == 1 ? children.getFirst()
                            : new HanComponents.Node(parent.symbol() == 0x2FF2 ? 0x2FF0 : 0x2FF1, children);
                    if (emit(tree.replace(parentPath, reduced), position, visited)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * One place in a tree where a component can be substituted: the parent's layout symbol and the
     * child's index within it.
     */
    private record Slot(int operator, int index) {
    }

    private record Donor(HanComponents.Node node, Integer strokes) {
    }

    /**
     * visited is per source position, so the same edited tree reached by different edits at one
     * position is sent once. Trees HanGlyphs cannot render are dropped. A true result from the
     * output predicate is passed back so enumerate stops at once.
     */
    private boolean emit(HanComponents.Node tree, int position, Set<String> visited) {
        if (stopped.getAsBoolean() || !visited.add(tree.key()) || !HanGlyphs.canRender(tree)) {
            return false;
        }
        var result = new ArrayList<>(source);
        result.set(position, tree.key());
        return output.test(String.join("", result));
    }
}
