/*
 * Counts and lists Hangul jamo per user-visible grapheme by decomposing each grapheme with NFD and
 * sorting its code points into leading, vowel and trailing conjoining ranges plus Hangul
 * compatibility letters. A grapheme counts as a syllable block only when it holds both a leading
 * consonant and a vowel. count and details apply the same tests, so the jamo total equals the
 * number of detail rows and the block total equals the last syllable number. editUnits and
 * isKoreanInventory prepare and check editing units.
 */
package pseudo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Hangul-word diagnostics built from editing units on syllable-block
 * boundaries.
 */
final class HangulStatistics {
	record Counts(int syllableBlocks, int jamo) {}

	record Detail(Integer syllableNumber, String syllable, int jamoNumber,
			String jamo) {}

	private HangulStatistics() {
	}

	/** Whether a user-visible grapheme contains any Hangul script content. */
	static boolean containsHangul(String text) {
		return text.codePoints().anyMatch(cp ->
				Character.UnicodeScript.of(cp) == Character.UnicodeScript.HANGUL);
	}

	/**
	 * Expands only user-visible Hangul graphemes to canonical Jamo while
	 * preserving other graphemes, including precomposed non-Hangul combinations.
	 */
	static List<String> editUnits(String text) {
		List<String> units = new ArrayList<>();
		for (String grapheme : TextUnits.graphemes(text)) {
			// Example: "가a" yields ᄀ, ᅡ and a; the Hangul grapheme splits into single code points
			// and the other grapheme stays whole.
			if (containsHangul(grapheme)) {
				Normalizer.normalize(grapheme, Normalizer.Form.NFD).codePoints()
						.forEach(cp -> units.add(Character.toString(cp)));
			} else {
				units.add(grapheme);
			}
		}
		return List.copyOf(units);
	}

	static boolean isKoreanInventory(List<String> units) {
		if (units == null) {
			return false;
		}
		// Non-letters are ignored, and any letter outside Hangul script rejects the list; an empty
		// or letter-free list also returns false because found stays false.
		boolean found = false;
		for (String unit : units) {
			for (int cp : unit.codePoints().toArray()) {
				if (!Character.isLetter(cp)) {
					continue;
				}
				if (Character.UnicodeScript.of(cp) != Character.UnicodeScript.HANGUL) {
					return false;
				}
				found = true;
			}
		}
		return found;
	}

	static Counts count(String text) {
		int blocks = 0;
		int jamo = 0;
		for (String grapheme : TextUnits.graphemes(text)) {
			// Example: 한 decomposes to three conjoining jamo, adding three jamo and one block; a
			// lone compatibility ㄱ adds one jamo and no block.
			String decomposed = Normalizer.normalize(grapheme, Normalizer.Form.NFD);
			boolean leading = false;
			boolean vowel = false;
			for (int cp : decomposed.codePoints().toArray()) {
				if (leading(cp)) {
					leading = true;
					jamo++;
				} else if (vowel(cp)) {
					vowel = true;
					jamo++;
				} else if (trailing(cp) || compatibility(cp)) {
					jamo++;
				}
			}
			if (leading && vowel) {
				blocks++;
			}
		}
		return new Counts(blocks, jamo);
	}

	static List<Detail> details(String text) {
		List<Detail> rows = new ArrayList<>();
		int syllableNumber = 0;
		for (String grapheme : TextUnits.graphemes(text)) {
			int[] decomposed =
					Normalizer.normalize(grapheme, Normalizer.Form.NFD).codePoints().toArray();
			boolean hasLeading = false;
			boolean hasVowel = false;
			for (int cp : decomposed) {
				hasLeading |= leading(cp);
				hasVowel |= vowel(cp);
			}
			boolean syllable = hasLeading && hasVowel;
			if (syllable) {
				syllableNumber++;
			}
			for (int cp : decomposed) {
				if (leading(cp) || vowel(cp) || trailing(cp) || compatibility(cp)) {
					// Jamo numbers run across the whole text; for a grapheme that is not a block,
					// the syllable number is null and the syllable text is empty.
					rows.add(new Detail(syllable ? syllableNumber : null,
							syllable ? Normalizer.normalize(grapheme, Normalizer.Form.NFC) : "",
							rows.size() + 1, new String(Character.toChars(cp))));
				}
			}
		}
		return List.copyOf(rows);
	}

	private static boolean leading(int cp) {
		return (cp >= 0x1100 && cp <= 0x115F) || (cp >= 0xA960 && cp <= 0xA97C);
	}

	private static boolean vowel(int cp) {
		return (cp >= 0x1160 && cp <= 0x11A7) || (cp >= 0xD7B0 && cp <= 0xD7C6);
	}

	private static boolean trailing(int cp) {
		return (cp >= 0x11A8 && cp <= 0x11FF) || (cp >= 0xD7CB && cp <= 0xD7FB);
	}

	private static boolean compatibility(int cp) {
		// Code points in these ranges count only when they are Hangul-script letters.
		return (cp >= 0x3130 && cp <= 0x318F) || (cp >= 0xFFA0 && cp <= 0xFFDC)
				? Character.UnicodeScript.of(cp) == Character.UnicodeScript.HANGUL
						&& Character.isLetter(cp)
				: false;
	}
}
