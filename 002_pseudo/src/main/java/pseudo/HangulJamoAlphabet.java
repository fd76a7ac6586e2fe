/*
 * Maps jamo typed for one syllable role (initial, medial or final) to conjoining code points and
 * back. parse accepts spacing compatibility letters or conjoining letters and converts each by its
 * index in the role's letter string, so that string must list letters in the same order as the
 * conjoining range that begins at first(role). display reverses the same index arithmetic, and
 * fromBlocks keeps only conjoining jamo that fall inside each role's range.
 */
package pseudo;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Role-specific interpretation of compatibility jamo entered by the user.
 */
final class HangulJamoAlphabet {
	/** Canonical role order. */
	static final List<Criteria.JamoRole> ROLES = List.of(Criteria.JamoRole.INITIAL,
			Criteria.JamoRole.MEDIAL, Criteria.JamoRole.FINAL);

	private HangulJamoAlphabet() {
	}

	/**
	 * Letters for each role in index order: index i stands for conjoining code point first(role) +
	 * i, and the string's length also sets how wide the accepted conjoining range is.
	 */
	private static String spacingLetters(Criteria.JamoRole role) {
		return switch (role) {
			case INITIAL -> "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
			case MEDIAL -> "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
			case FINAL -> "ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
			default -> throw new IllegalArgumentException("Select an initial, medial or final jamo role");
		};
	}

	private static int first(Criteria.JamoRole role) {
		return switch (role) {
			case INITIAL -> 0x1100;
			case MEDIAL -> 0x1161;
			case FINAL -> 0x11A8;
			default -> throw new IllegalArgumentException("Select an initial, medial or final jamo role");
		};
	}

	/**
	 * Parses separator-delimited compatibility or conjoining jamo and returns
	 * stable conjoining-code-point order.
	 */
	static List<Integer> parse(String text, Criteria.JamoRole role) {
		if (!TextUnits.wellFormed(text)) {
			throw new IllegalArgumentException("Incomplete Unicode character");
		}
		String spacing = spacingLetters(role);
		int start = first(role);
		// The linked set drops repeated letters and keeps the order in which each was first typed;
		// empty or separator-only text yields an empty list.
		LinkedHashSet<Integer> result = new LinkedHashSet<>();
		for (int cp : text.codePoints().toArray()) {
			if (Character.isWhitespace(cp) || Character.isSpaceChar(cp) || cp == ',' || cp == ';') {
				continue;
			}
			// Example: for INITIAL, spacing letter ㄴ sits at index 2 and becomes 0x1102, while a
			// conjoining letter already in 0x1100..0x1112 is kept as it is.
			int index = spacing.indexOf(cp);
			if (index >= 0) {
				result.add(start + index);
			} else if (cp >= start && cp < start + spacing.length()) {
				result.add(cp);
			} else {
				String position = switch (role) {
					case INITIAL -> "initial consonant";
					case MEDIAL -> "vowel";
					default -> "final consonant";
				};
				throw new IllegalArgumentException("Use modern " + position + " jamo only");
			}
		}
		return List.copyOf(result);
	}

	/**
	 * Formats role jamo as spacing characters in the given order.
	 */
	static String display(List<Integer> jamo, Criteria.JamoRole role) {
		String spacing = spacingLetters(role);
		int start = first(role);
		// Each value must lie in the role's range, as parse returns; any other value makes charAt
		// throw.
		return String.join("", jamo.stream()
				.map(cp -> String.valueOf(spacing.charAt(cp - start)))
				.toList());
	}

	/**
	 * Extracts supported role jamo from selected blocks, preserving modern
	 * Conjoining Jamo order.
	 */
	static Map<Criteria.JamoRole, List<Integer>> fromBlocks(List<String> blocks) {
		EnumMap<Criteria.JamoRole, List<Integer>> result = new EnumMap<>(Criteria.JamoRole.class);
		HashSet<Integer> present = new HashSet<>();
		if (blocks != null) {
			for (String block : blocks) {
				present.addAll(HangulEdits.jamo(block));
			}
		}
		for (Criteria.JamoRole role : ROLES) {
			int start = first(role);
			// Only code points present in the blocks and inside this role's range are kept, in
			// ascending order; null blocks give an empty list for every role.
			int count = spacingLetters(role).length();
			result.put(role, IntStream.range(start, start + count)
					.filter(present::contains)
					.boxed()
					.toList());
		}
		return Map.copyOf(result);
	}
}
