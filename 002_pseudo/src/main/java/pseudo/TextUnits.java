/*
 * Provides NFC normalization, a check that every surrogate is paired, and splitting into extended
 * grapheme clusters via the regex \X. Tokenizer builds a trie over entries made of two or more
 * units, each split by HanPseudocharacters.units, and split walks the input's units greedily,
 * emitting the NFC form of the longest entry that starts at each position; unmatched units pass
 * through one at a time.
 */
package pseudo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/** Shared Unicode NFC, well-formedness, and extended-grapheme rules. */
final class TextUnits {
    private static final Pattern GRAPHEME = Pattern.compile("\\X");

    private TextUnits() {}

    static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    static boolean wellFormed(String text) {
        for (int i = 0; i < text.length(); i++) {
            char unit = text.charAt(i);
            if (Character.isHighSurrogate(unit)) {
                i++;
                if (i == text.length() || !Character.isLowSurrogate(text.charAt(i))) return false;
            } else if (Character.isLowSurrogate(unit)) {
                return false;
            }
        }
        return true;
    }

    static List<String> graphemes(String text) {
        String normalized = normalize(text);
        // Checked after normalizing so an unpaired surrogate is reported instead of becoming its
        // own cluster.
        if (!wellFormed(normalized))
            throw new IllegalArgumentException("Text contains an incomplete Unicode character");
        return GRAPHEME.matcher(normalized).results().map(MatchResult::group).toList();
    }

    static final class Tokenizer {
        private final Node root = new Node();

        Tokenizer(List<String> units) {
            for (String value : units) {
                List<String> clusters = HanPseudocharacters.units(value);
                // Single-unit entries are skipped, since split already returns single units
                // unchanged.
                if (clusters.size() < 2) continue;
                Node node = root;
                for (String cluster : clusters) {
                    node = node.children.computeIfAbsent(cluster, ignored -> new Node());
                }
                node.unit = normalize(value);
            }
        }

        List<String> split(String text) {
            List<String> clusters = HanPseudocharacters.units(text);
            // With no multi-unit entries the units pass through unchanged.
            if (root.children.isEmpty()) return clusters;

            List<String> adapted = new ArrayList<>();
            for (int i = 0; i < clusters.size();) {
                Node node = root;
                int end = i + 1;
                String selected = clusters.get(i);
                // Keeps walking past a matched entry to find a longer one; e.g. with entries ab
                // and abc, input abcd yields abc then d.
                for (int j = i; j < clusters.size(); j++) {
                    node = node.children.get(clusters.get(j));
                    if (node == null) break;
                    if (node.unit != null) {
                        selected = node.unit;
                        end = j + 1;
                    }
                }
                adapted.add(selected);
                i = end;
            }
            return List.copyOf(adapted);
        }

        private static final class Node {
            final Map<String, Node> children = new HashMap<>();
            String unit;
        }
    }
}
