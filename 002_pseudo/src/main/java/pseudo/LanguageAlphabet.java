/*
 * Loads the bundled tab-separated table of alphabet presets once, at class initialization, and
 * validates each row through the record constructor. Each inventory is split into graphemes that
 * must be distinct letters, optionally followed by combining marks. Vowels and consonants must be
 * disjoint and together equal the full alphabet. The uppercase columns, when present, get the same
 * checks. Any bad row makes loading throw, so class initialization fails rather than yielding a
 * partial list.
 */
package pseudo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Language alphabet presets loaded from a bundled resource. */
record LanguageAlphabet(
		String name,
		String characters,
		String vowels,
		String consonants,
		String uppercaseCharacters,
		String uppercaseVowels,
		String uppercaseConsonants) {
	/**
	 * The preset that load sorts after all others.
	 */
	static final String SIMPSON_2013 = "Custom - Simpson et al. (2013)";

	private static final List<LanguageAlphabet> PRESETS = load();

	LanguageAlphabet {
		if (name.isBlank()) {
			throw new IllegalArgumentException("Invalid language alphabet name");
		}
		validateInventory(name, characters, vowels, consonants, false);
		// An empty uppercase alphabet means the preset has no case, so the uppercase vowel and
		// consonant columns must then be empty too.
		if (uppercaseCharacters.isEmpty()) {
			if (!uppercaseVowels.isEmpty() || !uppercaseConsonants.isEmpty()) {
				throw new IllegalArgumentException("Incomplete uppercase alphabet: " + name);
			}
		} else {
			// && binds tighter than ||, so either a non-empty lowercase vowel group or a non-empty
			// lowercase consonant group without an uppercase counterpart fails.
			if (!vowels.isEmpty() && uppercaseVowels.isEmpty()
					|| !consonants.isEmpty() && uppercaseConsonants.isEmpty()) {
				throw new IllegalArgumentException("Incomplete uppercase alphabet: " + name);
			}
			validateInventory(name, uppercaseCharacters, uppercaseVowels, uppercaseConsonants, true);
		}
	}

	boolean hasUppercase() {
		return !uppercaseCharacters.isEmpty();
	}

	private static void validateInventory(
			String name, String characters, String vowels,
			String consonants, boolean uppercase) {
		var all = letters(characters, uppercase);
		var vowelSet = letters(vowels, uppercase);
		var consonantSet = letters(consonants, uppercase);
		// Example: characters "abc", vowels "a" and consonants "bc" pass. Vowels "ab" with
		// consonants "bc" fail the disjoint test. Vowels "a" with consonants "b" fail coverage.
		if (all.isEmpty() || !Collections.disjoint(vowelSet, consonantSet)) {
			throw new IllegalArgumentException("Invalid language alphabet: " + name);
		}
		vowelSet.addAll(consonantSet);
		if (!all.equals(vowelSet)) {
			throw new IllegalArgumentException(
					"Vowels and consonants must cover the alphabet: " + name);
		}
	}

	static List<LanguageAlphabet> presets() {
		return PRESETS;
	}

	private static Set<String> letters(
			String text, boolean uppercase) {
		var result = new HashSet<String>();
		if (!Normalizer.isNormalized(text, Normalizer.Form.NFC)
				|| !TextUnits.wellFormed(text)
				|| (!uppercase && !text.equals(text.toLowerCase(Locale.ROOT)))) {
			throw new IllegalArgumentException(
					"Alphabet must use well-formed NFC text in the selected case");
		}
		for (var letter : TextUnits.graphemes(text)) {
			int first = letter.codePointAt(0);
			if (!Character.isLetter(first)
					|| (uppercase && Character.isLowerCase(first))
					|| !letter.codePoints().skip(1).allMatch(codePoint -> {
						int type = Character.getType(codePoint);
						return type == Character.NON_SPACING_MARK
								|| type == Character.COMBINING_SPACING_MARK
								|| type == Character.ENCLOSING_MARK;
					})
					|| !result.add(letter)) {
				throw new IllegalArgumentException(
						"Alphabet must contain distinct Unicode letter graphemes");
			}
		}
		return result;
	}

	private static List<LanguageAlphabet> load() {
		InputStream input = LanguageAlphabet.class.getResourceAsStream(
				"/pseudo/language-alphabets.txt");
		if (input == null) {
			throw new IllegalStateException("Missing language-alphabets.txt resource");
		}
		var result = new ArrayList<LanguageAlphabet>();
		var names = new HashSet<String>();
		try (var reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Skips blank lines, comment lines and the header row.
				if (line.isBlank() || line.startsWith("#")
						|| line.startsWith("Language\tCharacters\t")) {
					continue;
				}
				// The -1 limit keeps trailing empty columns, so a row must have exactly seven
				// fields and a name not used before.
				String[] columns = line.split("\t", -1);
				if (columns.length != 7 || !names.add(columns[0])) {
					throw new IllegalArgumentException("Invalid language alphabet row: " + line);
				}
				result.add(new LanguageAlphabet(columns[0], columns[1], columns[2], columns[3],
						upperColumn(columns[4]), upperColumn(columns[5]), upperColumn(columns[6])));
			}
		} catch (IOException exception) {
			throw new UncheckedIOException("Cannot read language alphabets", exception);
		}
		if (result.isEmpty()) {
			throw new IllegalStateException("No language alphabets supplied");
		}
		// false sorts before true, so the Simpson preset comes last; the other presets are ordered
		// by name, ignoring case.
		result.sort(Comparator
				.comparing((LanguageAlphabet alphabet) -> alphabet.name().equals(SIMPSON_2013))
				.thenComparing(LanguageAlphabet::name, String.CASE_INSENSITIVE_ORDER));
		return List.copyOf(result);
	}

	private static String upperColumn(String column) {
		// A lone hyphen in an uppercase column stands for no uppercase letters.
		return column.equals("-") ? "" : column;
	}
}
