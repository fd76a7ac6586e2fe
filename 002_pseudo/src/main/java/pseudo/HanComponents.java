package pseudo;

import java.util.List;

/**
 * Placeholder for the Han character component decompositions: the members their callers use, not
 * implemented yet.
 */
final class HanComponents {
    enum Position { ANY }

    /** An ideographic description tree: an operator with children, or a leaf component. */
    record Node(int symbol, List<Node> children) {
        String key() { throw new UnsupportedOperationException("Not implemented yet"); }

        Node at(List<Integer> path) { throw new UnsupportedOperationException("Not implemented yet"); }

        Node replace(List<Integer> path, Node replacement) { throw new UnsupportedOperationException("Not implemented yet"); }
    }

    /** A component of a character: where it sits in the tree and in the character. */
    record Part(List<Integer> path, Position position) { }

    /** One component of a stroke breakdown. */
    record Component(String component, String position, Integer strokes) { }

    /** A character's stroke count and its components' stroke counts. */
    record StrokeBreakdown(Integer strokes, List<Component> components) { }

    private HanComponents() {
    }

    static Node parse(String ids) { throw new UnsupportedOperationException("Not implemented yet"); }

    static Node tree(String character) { throw new UnsupportedOperationException("Not implemented yet"); }

    static List<Part> parts(String character) { throw new UnsupportedOperationException("Not implemented yet"); }

    static String canonicalKey(Node tree) { throw new UnsupportedOperationException("Not implemented yet"); }

    static List<String> characters() { throw new UnsupportedOperationException("Not implemented yet"); }

    static String characterFor(Node tree) { throw new UnsupportedOperationException("Not implemented yet"); }

    static List<?> strokeMatches(String character) { throw new UnsupportedOperationException("Not implemented yet"); }

    static Integer componentStrokeCount(String character, List<Integer> path) { throw new UnsupportedOperationException("Not implemented yet"); }

    static String radical(String character) { throw new UnsupportedOperationException("Not implemented yet"); }

    static String semanticComponent(String character) { throw new UnsupportedOperationException("Not implemented yet"); }

    static StrokeBreakdown strokeBreakdown(String character) { throw new UnsupportedOperationException("Not implemented yet"); }

    static boolean isHan(String text) { throw new UnsupportedOperationException("Not implemented yet"); }

    static boolean containsHan(String text) { throw new UnsupportedOperationException("Not implemented yet"); }

    static boolean isHanInventory(List<String> units) { throw new UnsupportedOperationException("Not implemented yet"); }

    static int supportedCount(List<String> units) { throw new UnsupportedOperationException("Not implemented yet"); }

    static List<String> editUnits(String text) { throw new UnsupportedOperationException("Not implemented yet"); }
}
