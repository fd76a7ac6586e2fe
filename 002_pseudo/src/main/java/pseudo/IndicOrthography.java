/*
 * Maps a Unicode script to its Indic orthography and splits text in that script into display
 * units. forScript picks the constant whose script matches, or returns null. aksharas returns
 * syllable clusters with zero-width joiners removed. elements breaks each grapheme into single
 * code points, keeping a letter together with a nukta that follows it. Both methods pass units
 * without this script through unchanged and return unmodifiable lists.
 */
package pseudo;

import java.util.ArrayList;
import java.util.List;

/** Shared orthographic rules for a supported Indic script family. */
enum IndicOrthography {
	DEVANAGARI(Character.UnicodeScript.DEVANAGARI, 0x093c),
	GURMUKHI(Character.UnicodeScript.GURMUKHI, 0x0a3c);

	private final Character.UnicodeScript script;
	private final int nukta;

	Character.UnicodeScript script() {
		return script;
	}

	int nukta() {
		return nukta;
	}

	int virama() {
		return this == DEVANAGARI ? 0x094d : 0x0a4d;
	}

	String displayName() {
		return this == DEVANAGARI ? "Devanagari" : "Gurmukhi";
	}

	IndicOrthography(
			Character.UnicodeScript script,
			int nukta) {
		this.script = script;
		this.nukta = nukta;
	}

	static IndicOrthography forScript(Character.UnicodeScript script) {
		for (IndicOrthography orthography : values()) {
			if (orthography.script == script) {
				return orthography;
			}
		}
		// Any script without a constant yields null, so callers must check the result before using
		// it.
		return null;
	}

	boolean contains(String text) {
		return text.codePoints().anyMatch(
				codePoint -> Character.UnicodeScript.of(codePoint) == script);
	}

	List<String> aksharas(String text) {
		List<String> result = new ArrayList<>();
		for (String aksara : Aksharas.split(text, script)) {
			// Zero-width non-joiners and joiners are stripped only from units that contain this
			// script. A unit made only of joiners becomes empty and is dropped below.
			String displayed = contains(aksara)
					? aksara.replace("\u200c", "").replace("\u200d", "")
					: aksara;
			if (!displayed.isEmpty()) {
				result.add(displayed);
			}
		}
		return List.copyOf(result);
	}

	List<String> elements(String text) {
		List<String> result = new ArrayList<>();
		for (String grapheme : TextUnits.graphemes(text)) {
			if (!contains(grapheme)) {
				result.add(grapheme);
				continue;
			}
			int[] codePoints = grapheme.codePoints().toArray();
			for (int index = 0; index < codePoints.length; index++) {
				int codePoint = codePoints[index];
				if (codePoint == 0x200c || codePoint == 0x200d) {
					continue;
				}
				String element = Character.toString(codePoint);
				// Example: a letter, then a nukta, then a vowel sign gives two elements: the
				// letter-plus-nukta pair, then the vowel sign. A nukta that does not follow a
				// letter stands alone.
				if (Character.isLetter(codePoint)
						&& index + 1 < codePoints.length
						&& codePoints[index + 1] == nukta) {
					index++;
					element += Character.toString(codePoints[index]);
				}
				result.add(TextUnits.normalize(element));
			}
		}
		return List.copyOf(result);
	}
}
