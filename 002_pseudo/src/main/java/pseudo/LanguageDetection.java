/*
 * Checks whether sample text looks like the language named by a selected alphabet preset, using
 * the Lingua library's low-accuracy detector over all languages. detect maps the preset name to
 * expected Lingua languages and joins the samples into one space-separated string capped at about
 * 8192 chars. It returns INCONCLUSIVE when the name has no mapping, when too few letters were
 * seen, or when the top language leads the best expected one by only a small margin. The detector
 * sits in a holder class, so it is built only when detection first reaches it.
 */
package pseudo;

import com.github.pemistahl.lingua.api.Language;
import com.github.pemistahl.lingua.api.LanguageDetector;
import com.github.pemistahl.lingua.api.LanguageDetectorBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Sampled language detection; the Lingua detector is built on first use. */
final class LanguageDetection {
	enum Status {
		MATCH,
		MISMATCH,
		INCONCLUSIVE
	}

	record Result(Status status, String detectedLanguage) {
	}

	private static final Result INCONCLUSIVE = new Result(Status.INCONCLUSIVE, "");
	private static final int MIN_LETTERS = 30;
	private static final int MAX_CHARS = 8_192;
	private static final double MIN_SELECTED_GAP = 0.12;

	private static final class DetectorHolder {
		/**
		 * Created when DETECTOR is first accessed; JVM class initialization runs this once, even
		 * across threads.
		 */
		static final LanguageDetector DETECTOR =
				LanguageDetectorBuilder.fromAllLanguages().withLowAccuracyMode().build();
	}

	static Result detect(String selectedName, List<String> samples) {
		var expected = expectedLanguages(selectedName);
		if (expected.isEmpty() || samples == null) {
			return INCONCLUSIVE;
		}

		var builder = new StringBuilder();
		int letters = 0;
		for (String sample : samples) {
			if (sample == null || sample.isBlank()) {
				continue;
			}
			// The cap is checked only before each code point, so a final surrogate pair can leave
			// the text one char past MAX_CHARS. Samples after the cap is reached are dropped.
			for (int i = 0; i < sample.length() && builder.length() < MAX_CHARS; ) {
				int codePoint = sample.codePointAt(i);
				i += Character.charCount(codePoint);
				builder.appendCodePoint(codePoint);
				if (Character.isLetter(codePoint)) {
					letters++;
				}
			}
			if (builder.length() >= MAX_CHARS) {
				break;
			}
			builder.append(' ');
		}
		// Only letters in the appended text count, so all samples together must supply 30 letters;
		// samples of digits or punctuation alone stay inconclusive.
		if (letters < MIN_LETTERS) {
			return INCONCLUSIVE;
		}

		var scores = DetectorHolder.DETECTOR.computeLanguageConfidenceValues(builder.toString());
		if (scores.isEmpty()) {
			return INCONCLUSIVE;
		}
		// Lingua returns the confidence map ordered from highest score down, so its first key is
		// the top-scoring language.
		var detected = scores.firstKey();
		if (expected.contains(detected)) {
			return new Result(Status.MATCH, displayName(detected));
		}
		// An expected language missing from the scores counts as 0.0.
		double expectedScore = expected.stream()
				.mapToDouble(language -> scores.getOrDefault(language, 0.0))
				.max()
				.orElse(0.0);
		// Example: a detected score of 0.55 against a best expected score of 0.47 gives a gap of
		// 0.08. That is below 0.12, so the result is inconclusive instead of a mismatch.
		if (scores.get(detected) - expectedScore < MIN_SELECTED_GAP) {
			return INCONCLUSIVE;
		}
		return new Result(Status.MISMATCH, displayName(detected));
	}

	private static String displayName(Language language) {
		return switch (language) {
		case BOKMAL -> "Norwegian Bokmål";
		case NYNORSK -> "Norwegian Nynorsk";
		default -> {
			var name = language.name().toLowerCase(Locale.ROOT);
			// Other languages get title case from the enum name, e.g. ENGLISH becomes "English".
			yield Character.toUpperCase(name.charAt(0)) + name.substring(1);
		}
		};
	}

	private static Set<Language> expectedLanguages(String selectedName) {
		if (selectedName == null) {
			return Set.of();
		}
		return switch (selectedName) {
		// These preset names, once uppercased, must each equal a Lingua enum constant so that
		// valueOf can resolve them directly.
		case "Afrikaans", "Albanian", "Arabic", "Armenian", "Azerbaijani", "Basque",
				"Belarusian", "Bulgarian", "Catalan", "Croatian", "Czech", "Danish",
				"Dutch", "English", "Estonian", "Finnish", "French", "German", "Greek",
				"Hebrew", "Hungarian", "Icelandic", "Indonesian", "Irish", "Italian",
				"Latvian", "Lithuanian", "Macedonian", "Malay", "Polish", "Portuguese",
				"Romanian", "Russian", "Shona", "Slovak", "Somali", "Spanish", "Swahili",
				"Swedish", "Turkish", "Ukrainian", "Urdu", "Vietnamese", "Welsh", "Xhosa",
				"Zulu" -> Set.of(Language.valueOf(selectedName.toUpperCase(Locale.ROOT)));
		case "Norwegian", "Norwegian (Bokmål, Nynorsk)" ->
				Set.of(Language.BOKMAL, Language.NYNORSK);
		case "Farsi (Persian)", "Dari" -> Set.of(Language.PERSIAN);
		case "Serbian (Cyrillic)", "Serbian (Latin)" -> Set.of(Language.SERBIAN);
		case "Bosnian (Cyrillic)", "Bosnian (Latin)" -> Set.of(Language.BOSNIAN);
		case "Filipino" -> Set.of(Language.TAGALOG);
		case "Georgian (Mkhedruli)" -> Set.of(Language.GEORGIAN);
		case "Japanese hiragana (basic + yoon)", "Japanese katakana (basic + yoon)" ->
				Set.of(Language.JAPANESE);
		case "Korean", "Korean Hangul", "Korean Hangul (modern blocks)" ->
				Set.of(Language.KOREAN);
		case "Chinese Han (mainland Unihan Core 2020)",
				"Chinese Han (Taiwan Unihan Core 2020)" -> Set.of(Language.CHINESE);
		case "Bengali (primary letters)", "Bengali (basic CV units)" -> Set.of(Language.BENGALI);
		case "Tamil (sample)" -> Set.of(Language.TAMIL);
		case "Thai syllables (sample)" -> Set.of(Language.THAI);
		case "Telugu (primary letters)", "Telugu (basic CV units)" -> Set.of(Language.TELUGU);
		case "Gujarati (primary letters)", "Gujarati (basic CV units)" ->
				Set.of(Language.GUJARATI);
		case "Gurmukhi (primary letters)", "Gurmukhi (basic CV units)" ->
				Set.of(Language.PUNJABI);
		// Unlisted presets map to no expected language, which makes detect return INCONCLUSIVE.
		default -> Set.of();
		};
	}

	private LanguageDetection() {
	}
}
