/*
 * Generates new words from one Indic source word by deleting, replacing, transposing, adding or
 * inserting units; a unit is a whole akshara or, in element mode, one constituent part of an
 * akshara. The constructor splits the source into the parallel lists source and owners and builds
 * the replacement pool from the inventory. enumerate picks a recursive path by creation method,
 * and every candidate ends in acceptEdited and acceptAksharas. Those apply the inventory,
 * re-splitting and Gurmukhi checks, drop repeats through seen, and set finished from the output
 * predicate, which done() checks to stop all recursion.
 */
package pseudo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Edit-based word generation over Indic aksharas.
 */
final class IndicEdits {
	private final Criteria criteria;
	private final IndicOrthography rules;
	private final Criteria.IndicEditSettings settings;
	private final CreationType method;
	private final boolean elements;
	private final String original;
	private final List<String> sourceAksharas;

	/** Linguistic class used by Indian-language editing constraints. */
	enum Role {
		ANY, CONSONANT, INDEPENDENT_VOWEL, VOWEL_SIGN, MARK, VIRAMA
	}

	/**
	 * Editable units of the source word; owners holds, at the same index, the position of the
	 * akshara each unit came from.
	 */
	private final List<String> source = new ArrayList<>();
	private final List<String> pool;
	private final List<Integer> owners = new ArrayList<>();
	private final Set<String> inventory;
	/**
	 * Normalized words already passed to the output, so a word reached by several edits is output
	 * once.
	 */
	private final Set<String> seen = new HashSet<>();
	private final Random random;
	private final BooleanSupplier stopped;
	private final Predicate<String> output;
	/**
	 * Set when the output predicate returns true; done() then ends every loop and recursion.
	 */
	private boolean finished;

	IndicEdits(Criteria criteria, String word, Random random, BooleanSupplier stopped,
			Predicate<String> output) {
		this(criteria, word, random, stopped, output, criteria.getCreationMethod());
	}

	IndicEdits(Criteria criteria, String word, Random random, BooleanSupplier stopped,
			Predicate<String> output, CreationType method) {
		this.criteria = criteria;
		this.rules = criteria.indicConstructionScript();
		this.settings = criteria.indicSettings().mode().methods.get(method);
		this.method = method;
		this.elements = criteria.usesIndicElements();
		this.original = TextUnits.normalize(word);
		this.sourceAksharas = aksharas(original, rules);
		this.inventory = new LinkedHashSet<>(criteria.getCharacterList());
		this.random = random;
		this.stopped = stopped;
		this.output = output;
		Set<String> choices = new LinkedHashSet<>();
		for (String unit : inventory) {
			// In element mode the pool holds the constituent parts of every inventory akshara, so
			// replacements work on parts; when random is set, the pool order is shuffled once.
			choices.addAll(elements ? constituents(unit, rules) : List.of(unit));
		}
		this.pool = ordered(new ArrayList<>(choices));
		for (int i = 0; i < sourceAksharas.size(); i++) {
			List<String> parts = elements ? constituents(sourceAksharas.get(i), rules)
					: List.of(sourceAksharas.get(i));
			for (String part : parts) {
				source.add(part);
				owners.add(i);
			}
		}
	}

	/** Splits one word into authored akshara editing blocks. */
	static List<String> aksharas(String word, IndicOrthography rules) {
		return Aksharas.split(word, rules.script());
	}

	/** Expands an akshara into deletable/replaceable logical parts. */
	static List<String> constituents(String unit, IndicOrthography rules) {
		List<String> result = new ArrayList<>();
		for (int cp : TextUnits.normalize(unit).codePoints().toArray()) {
			// Joiners (0x200C, 0x200D), and a nukta following a part that starts with a letter,
			// are appended to the previous part so they are never edited alone. Example:
			// consonant, nukta and vowel sign give two parts.
			boolean control = cp == 0x200C || cp == 0x200D;
			if (!result.isEmpty()
					&& (control || (cp == rules.nukta()
							&& Character.isLetter(result.getLast().codePointAt(0))))) {
				result.set(result.size() - 1,
						TextUnits.normalize(result.getLast() + Character.toString(cp)));
			} else {
				result.add(Character.toString(cp));
			}
		}
		return List.copyOf(result);
	}

	private static String logical(String token) {
		// Joiners are stripped, so two parts that differ only by a joiner compare as equal.
		return token.replace("\u200C", "").replace("\u200D", "");
	}

	private static Role role(String token, IndicOrthography rules) {
		if (token.isEmpty()) {
			return null;
		}
		int cp = token.codePointAt(0);
		if (Aksharas.consonant(cp) && Character.UnicodeScript.of(cp) == rules.script()) {
			return Role.CONSONANT;
		}
		if (Aksharas.independentVowel(cp) && Character.UnicodeScript.of(cp) == rules.script()) {
			return Role.INDEPENDENT_VOWEL;
		}
		if (cp == rules.virama()) {
			return Role.VIRAMA;
		}
		// Rules other than DEVANAGARI use the second set of ranges; a token that falls in no
		// listed class gives null.
		boolean deva = rules == IndicOrthography.DEVANAGARI;
		if ((deva ? cp >= 0x093A && cp <= 0x093B || cp >= 0x093E && cp <= 0x094C
				|| cp >= 0x094E && cp <= 0x094F || cp >= 0x0955 && cp <= 0x0957
				|| cp >= 0x0962 && cp <= 0x0963
				: cp >= 0x0A3E && cp <= 0x0A42 || cp >= 0x0A47 && cp <= 0x0A48
						|| cp >= 0x0A4B && cp <= 0x0A4C)) {
			return Role.VOWEL_SIGN;
		}
		if (deva ? cp >= 0x0900 && cp <= 0x0903 || cp >= 0x0951 && cp <= 0x0954
				: cp >= 0x0A01 && cp <= 0x0A03 || cp == 0x0A51 || cp == 0x0A70 || cp == 0x0A71
						|| cp == 0x0A75) {
			return Role.MARK;
		}
		return null;
	}

	/**
	 * Whether a selected field contains exactly one non-empty, normalized akshara.
	 * The parser is the same boundary used by all sequence-edit generation.
	 */
	static boolean complete(String unit, IndicOrthography rules) {
		if (unit.isEmpty() || !TextUnits.normalize(unit).equals(unit)
				|| !aksharas(unit, rules).equals(List.of(unit))) {
			return false;
		}
		List<String> parts = constituents(unit, rules);
		Role base = role(parts.getFirst(), rules);
		if (base != Role.CONSONANT && base != Role.INDEPENDENT_VOWEL) {
			return false;
		}
		// Walks the parts in order. After a virama only a consonant may follow; otherwise no new
		// consonant or independent vowel may start. A virama needs a consonant base, a consonant
		// just before it and no vowel sign yet. At most one vowel sign is allowed, and only on a
		// consonant base. Each mark may occur once, ignoring joiners.
		Role previous = base;
		boolean vowel = false;
		Set<String> marks = new HashSet<>();
		for (int i = 1; i < parts.size(); i++) {
			Role next = role(parts.get(i), rules);
			if (next == null) {
				return false;
			}
			if (previous == Role.VIRAMA) {
				if (next != Role.CONSONANT) {
					return false;
				}
			} else if (next == Role.CONSONANT || next == Role.INDEPENDENT_VOWEL) {
				return false;
			}
			if (next == Role.VIRAMA && (base != Role.CONSONANT
					|| previous != Role.CONSONANT || vowel)) {
				return false;
			}
			if (next == Role.VOWEL_SIGN) {
				if (base != Role.CONSONANT || vowel) {
					return false;
				}
				vowel = true;
			}
			if (next == Role.MARK && !marks.add(logical(parts.get(i)))) {
				return false;
			}
			if (rules == IndicOrthography.GURMUKHI && vowel
					&& (parts.get(i).codePointAt(0) == 0x0A75
							|| parts.get(i).codePointAt(0) == 0x0A51)) {
				return false;
			}
			previous = next;
		}
		return true;
	}

	private boolean done() {
		return finished || stopped.getAsBoolean();
	}

	private <T> List<T> ordered(List<T> values) {
		List<T> result = new ArrayList<>(values);
		if (random != null) {
			Collections.shuffle(result, random);
		}
		return result;
	}

	/**
	 * Enumerates every requested edit of the source word, passing each new word
	 * to the output until it asks to stop.
	 */
	void enumerate() {
		// Nothing is produced unless settings exist for this method, the word has units and every
		// source akshara is in the inventory.
		if (settings == null || source.isEmpty() || !inventory.containsAll(sourceAksharas)) {
			return;
		}
		if (method == CreationType.TRANSPOSITION) {
			transpose();
		} else if (method == CreationType.ADDITION || method == CreationType.INSERTION) {
			// Addition and insertion run only in whole-akshara mode.
			if (!elements) {
				extend(new ArrayList<>(sourceAksharas), settings.count, 0,
						method == CreationType.INSERTION);
			}
		} else {
			// Positions are 1-based, with -1 meaning any position. Each fixed position must be in
			// range, eligible and unique, and it becomes a required index. Example: count 2 with
			// positions [3, -1] must choose index 2 as one of the two.
			if (settings.count > source.size() || settings.positions.size() < settings.count) {
				return;
			}
			Set<Integer> required = new HashSet<>();
			for (int position : settings.positions) {
				if (position != -1 && (position < 1 || position > source.size()
						|| !eligible(position - 1) || !required.add(position - 1))) {
					return;
				}
			}
			choose(0, settings.count, new ArrayList<>(), required);
		}
	}

	private boolean eligible(int index) {
		Role actual = role(source.get(index), rules);
		// In whole-akshara mode every index is eligible; in element mode the part must have a
		// role, and that role must match the setting unless the setting is ANY.
		return !elements || actual != null
				&& (settings.role == Role.ANY || settings.role == actual);
	}

	private void choose(int start, int remaining, List<Integer> chosen, Set<Integer> required) {
		if (done()) {
			return;
		}
		if (remaining == 0) {
			if (!chosen.containsAll(required)) {
				return;
			}
			List<String> word = new ArrayList<>(source);
			if (method == CreationType.DELETION) {
				for (int index : chosen) {
					word.set(index, null);
				}
				acceptEdited(word);
			} else {
				replace(word, chosen, 0);
			}
			return;
		}
		List<Integer> choices = new ArrayList<>();
		// The bound leaves room for the picks still needed, and chosen stays ascending.
		for (int i = start; i <= source.size() - remaining; i++) {
			if (eligible(i)) {
				choices.add(i);
			}
		}
		for (int index : ordered(choices)) {
			if (done()) {
				return;
			}
			// Jumping past a required index would leave it unchoosable, so that branch is cut
			// early. Example: with required {2} and start 0, index 3 is skipped.
			if (required.stream().anyMatch(position -> position >= start && position < index)) {
				continue;
			}
			chosen.add(index);
			choose(index + 1, remaining - 1, chosen, required);
			chosen.removeLast();
		}
	}

	private void replace(List<String> word, List<Integer> positions, int step) {
		if (done()) {
			return;
		}
		if (step == positions.size()) {
			acceptEdited(word);
			return;
		}
		int index = positions.get(step);
		for (String replacement : pool) {
			if (done()) {
				return;
			}
			// A replacement equal to the source unit apart from joiners would rebuild the same
			// word; in element mode the role must match as well.
			if (logical(replacement).equals(logical(source.get(index)))) {
				continue;
			}
			if (elements && role(replacement, rules) != role(source.get(index), rules)) {
				continue;
			}
			word.set(index, replacement);
			replace(word, positions, step + 1);
		}
		// Restores the source unit so the shared list is unchanged for the caller's next branch.
		word.set(index, source.get(index));
	}

	private List<Integer> positions(int setting, int size) {
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			// -1 selects every index; a 1-based setting selects just that index, or none when it
			// is out of range.
			if (setting == -1 || setting == i + 1) {
				result.add(i);
			}
		}
		return ordered(result);
	}

	private void transpose() {
		if (settings.positions.size() != 2) {
			return;
		}
		// Both orders of a pair are visited and give the same swap, and seen drops the second.
		for (int first : positions(settings.positions.get(0), source.size())) {
			for (int second : positions(settings.positions.get(1), source.size())) {
				if (done()) {
					return;
				}
				// With adjacent set, element mode requires the second part's akshara to directly
				// follow the first part's akshara, while whole-akshara mode requires neighbouring
				// indices.
				if (first == second || !eligible(first) || !eligible(second)
						|| logical(source.get(first)).equals(logical(source.get(second)))
						|| elements && role(source.get(first), rules) != role(source.get(second), rules)
						|| settings.adjacent
								&& (elements ? owners.get(second) != owners.get(first) + 1
										: second != first + 1)) {
					continue;
				}
				List<String> word = new ArrayList<>(source);
				Collections.swap(word, first, second);
				acceptEdited(word);
			}
		}
	}

	private void extend(List<String> word, int count, int step, boolean insertion) {
		if (done()) {
			return;
		}
		if (step == count) {
			acceptAksharas(word);
			return;
		}
		// Step n uses the n-th position setting, and the last setting is reused for any further
		// steps.
		int setting = settings.positions.get(Math.min(step, settings.positions.size() - 1));
		// Insertion uses only the gaps between units, never the ends: for three aksharas and
		// setting -1 it inserts at indices 1 and 2. Addition prepends for 0, appends for 1, does
		// both for -1 and nothing for other settings.
		List<Integer> choices = insertion ? positions(setting, word.size() - 1)
				: setting == -1 ? ordered(List.of(0, 1))
						: setting == 0 || setting == 1 ? List.of(setting) : List.of();
		for (int position : choices) {
			for (String unit : pool) {
				if (done()) {
					return;
				}
				List<String> next = new ArrayList<>(word);
				next.add(insertion ? position + 1 : position == 0 ? 0 : word.size(), unit);
				extend(next, count, step + 1, insertion);
			}
		}
	}

	private void acceptEdited(List<String> word) {
		if (!elements) {
			// Deleted units are null and are dropped here.
			acceptAksharas(word.stream().filter(Objects::nonNull).toList());
			return;
		}
		// Parts are regrouped by owner into one block per source akshara, and each block is then
		// normalized.
		List<StringBuilder> blocks = new ArrayList<>();
		for (int i = 0; i < sourceAksharas.size(); i++) {
			blocks.add(new StringBuilder());
		}
		for (int i = 0; i < word.size(); i++) {
			if (word.get(i) != null) {
				blocks.get(owners.get(i)).append(word.get(i));
			}
		}
		acceptAksharas(blocks.stream().map(block -> TextUnits.normalize(block.toString())).toList());
	}

	private void acceptAksharas(List<String> blocks) {
		// Rejects an empty word and any word with a block that is not in the inventory.
		if (done() || blocks.isEmpty() || !inventory.containsAll(blocks)) {
			return;
		}
		String word = TextUnits.normalize(String.join("", blocks));
		// The joined word must split back into exactly these blocks, so edits that fuse or break
		// aksharas are dropped, as is the unchanged source word.
		if (word.equals(original) || !aksharas(word, rules).equals(blocks)) {
			return;
		}
		if (rules == IndicOrthography.GURMUKHI) {
			// Addak and adak bindi must be followed by a consonant-initial akshara.
			for (int i = 0; i < blocks.size(); i++) {
				if ((blocks.get(i).contains("\u0a71") || blocks.get(i).contains("\u0a01"))
						&& (i + 1 == blocks.size()
								|| role(constituents(blocks.get(i + 1), rules).getFirst(),
										rules) != Role.CONSONANT)) {
					return;
				}
			}
		}
		// Only a new word reaches the output, and a true result stops the whole enumeration.
		if (seen.add(word)) {
			finished = output.test(word);
		}
	}
}
