/*
 * Enumerates, in a fixed order, every word reachable from a source word by the configured edit
 * kind, and passes each new word to a callback. The constructor splits the source into units and
 * builds a replacement list for each position. enumerate either hands the work to a
 * script-specific editor or walks substitution, deletion, transposition, addition or insertion
 * recursively. Every candidate goes through accept, which drops empty words, the source itself,
 * words already in the shared accepted set, words whose unit split differs and words that fail the
 * app's constraints. Every loop polls stopped, so an interrupt or the stop flag ends the walk
 * early.
 */
package pseudo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Deterministically enumerates the valid edits described by the selected creation method.
 */
final class CandidateEnumerator {
	private final App app;
	private final Criteria criteria;
	private final String source;
	private final List<String> sourceUnits;
	/**
	 * Shared with the caller and used both to filter and to record, so words taken elsewhere are
	 * skipped.
	 */
	private final Set<String> accepted;
	private final Consumer<String> output;
	private final List<String> alphabet;
	private final List<List<String>> replacementAlphabets;

	CandidateEnumerator(App application, String sourceWord, Set<String> takenPseudowords,
		Consumer<String> emit) {
		this.app = application;
		criteria = app.getCriteria();
		source = TextUnits.normalize(sourceWord);
		sourceUnits = criteria.units(sourceWord);
		accepted = takenPseudowords;
		output = emit;
		// LinkedHashSet removes duplicate letters but keeps their first-seen order, which keeps
		// the enumeration order stable.
		alphabet = List.copyOf(new LinkedHashSet<>(!criteria.usesLetterInventory()
			? (criteria.getCharacterList() == null ? List.of() : criteria.getCharacterList())
			: TextUnits.graphemes(app.getAlphabet())));
		replacementAlphabets = new ArrayList<>(sourceUnits.size());
		for (String unit : sourceUnits) {
			// With class preservation, a vowel unit is replaced only by vowels and a consonant
			// only by consonants.
			if (criteria.preservesSubstitutionClass()) {
				String letters = app.isVowel(unit) ? criteria.getVowels() : criteria.getConsonants();
				replacementAlphabets.add(List.copyOf(new LinkedHashSet<>(TextUnits.graphemes(letters))));
			} else {
				replacementAlphabets.add(alphabet);
			}
		}
	}

	/** Emits every valid candidate allowed by the current method and restrictions. */
	void enumerate() {
		if (criteria.indicConstructionScript() != null) {
			// A script-specific editor takes precedence over the creation method; each word it
			// produces is split into units again and filtered by accept.
			new IndicEdits(criteria, source, null, this::stopped, word -> {
				accept(criteria.units(word));
				return false;
			}).enumerate();
			return;
		}
		if (criteria.usesChineseComponents()) {
			new HanComponentEdits(criteria, source, null, this::stopped, word -> {
				accept(criteria.units(word));
				return false;
			}).enumerate();
			return;
		}
		if (criteria.usesJamoConstruction()) {
			new HangulEdits(criteria, source, null, this::stopped, word -> {
				accept(criteria.units(word));
				return false;
			}).enumerate();
			return;
		}
		switch (criteria.getCreationMethod()) {
			case SUBSTITUTION -> selectEdits(criteria.getNumberOfLettersToChange(),
				criteria.getSubstitutionPositions(), false);
			case DELETION -> selectEdits(criteria.getNumberOfLettersToDelete(),
				criteria.getDeletionPositions(), true);
			case TRANSPOSITION -> transpose();
			case ADDITION -> extend(criteria.getNumberOfLettersToAdd(), false);
			case INSERTION -> extend(criteria.getNumberOfLettersToInsert(), true);
			default -> {
			}
		}
	}

	private boolean stopped() {
		return Thread.currentThread().isInterrupted()
			|| (app.gGenerateThread != null && app.gGenerateThread.stopGenerating);
	}

	private void accept(List<String> units) {
		if (stopped()) return;
		String word = TextUnits.normalize(String.join("", units));
		if (word.isEmpty() || word.equals(source) || accepted.contains(word)
			|| !criteria.units(word).equals(units)
			|| app.checkPseudoWordConstraints(null, word)) return;
		if (accepted.add(word)) output.accept(word);
	}

	private void selectEdits(int edits, List<Integer> fixedPositions, boolean deletion) {
		// The edit count is capped at the word length, and too few position settings ends
		// enumeration with nothing emitted.
		edits = Math.min(edits, sourceUnits.size());
		if (edits <= 0 || fixedPositions.size() < edits) return;
		boolean[] fixed = new boolean[sourceUnits.size()];
		for (int i = 0; i < edits; i++) {
			int position = fixedPositions.get(i);
			// -1 leaves the position free
			if (position == -1) continue;
			// A fixed position that is out of range or repeated ends enumeration with nothing
			// emitted.
			if (position < 1 || position > sourceUnits.size() || fixed[position - 1]) return;
			fixed[position - 1] = true;
		}
		// fixedAtOrAfter[i] counts the fixed positions from index i onward; for example fixed =
		// [F,T,F,T] gives [2,2,1,1,0].
		int[] fixedAtOrAfter = new int[fixed.length + 1];
		for (int i = fixed.length - 1; i >= 0; i--) {
			fixedAtOrAfter[i] = fixedAtOrAfter[i + 1] + (fixed[i] ? 1 : 0);
		}
		choosePositions(0, edits, new ArrayList<>(), fixed, fixedAtOrAfter, deletion);
	}

	private void choosePositions(int nextPosition, int remaining, List<Integer> fixedChosen,
		boolean[] fixed, int[] fixedAtOrAfter, boolean deletion) {
		// Prunes the branch when more fixed positions lie ahead than there are edits left to
		// place.
		if (stopped() || fixedAtOrAfter[nextPosition] > remaining) return;
		if (remaining == 0) {
			if (deletion) {
				List<String> result = new ArrayList<>(sourceUnits);
				// Removing from the highest index down keeps the lower indices valid.
				for (int i = fixedChosen.size() - 1; i >= 0; i--)
					result.remove((int) fixedChosen.get(i));
				accept(result);
			} else {
				replace(new ArrayList<>(sourceUnits), fixedChosen, 0);
			}
			return;
		}
		// Leaves room for the remaining edits; for example 5 units with 2 edits left allows a
		// start of at most 3.
		int latestStart = sourceUnits.size() - remaining;
		for (int position = nextPosition; position <= latestStart && !stopped(); position++) {
			// Moving past a fixed position would leave it unchosen, so the scan stops there.
			if (position > nextPosition && fixed[position - 1]) break;
			// When every remaining edit must go to a fixed position, only fixed positions may be
			// chosen.
			if (fixedAtOrAfter[nextPosition] == remaining && !fixed[position]) continue;
			fixedChosen.add(position);
			choosePositions(position + 1, remaining - 1, fixedChosen, fixed, fixedAtOrAfter,
				deletion);
			fixedChosen.removeLast();
		}
	}

	private void replace(List<String> word, List<Integer> positions, int index) {
		if (stopped()) return;
		if (index == positions.size()) {
			accept(word);
			return;
		}
		int position = positions.get(index);
		String original = sourceUnits.get(position);
		for (String replacement : replacementAlphabets.get(position)) {
			if (stopped()) break;
			// Skips a replacement equal to the original unit, so each chosen position really
			// changes.
			if (replacement.equals(original)) continue;
			word.set(position, replacement);
			replace(word, positions, index + 1);
		}
		// Restores the unit so the sibling branches start from the source text again.
		word.set(position, original);
	}

	/**
	 * Turns a 1-based setting into 0-based indices; an out-of-range value gives an empty list.
	 */
	private List<Integer> positions(int value, int length) {
		List<Integer> positions = new ArrayList<>();
		// -1 allows every position
		if (value == -1) {
			for (int i = 0; i < length; i++) positions.add(i);
		} else if (value >= 1 && value <= length) {
			positions.add(value - 1);
		}
		return positions;
	}

	private void transpose() {
		List<Integer> positions = criteria.getTranspositionPositions();
		if (sourceUnits.size() < 2 || positions.size() < 2) return;
		for (int first : positions(positions.get(0), sourceUnits.size())) {
			for (int second : positions(positions.get(1), sourceUnits.size())) {
				if (stopped()) return;
				// When adjacency is required, only a pair whose second index follows the first is
				// swapped. Otherwise both orders of a pair are tried, and accept drops the repeat.
				if (first != second && (!criteria.getAdjacentTransposition()
					|| second == first + 1)) {
					List<String> result = new ArrayList<>(sourceUnits);
					Collections.swap(result, first, second);
					accept(result);
				}
			}
		}
	}

	private void extend(int characters, boolean insertion) {
		List<Integer> positions = insertion ? criteria.getInsertionPositions()
			: criteria.getAdditionPositions();
		if (characters <= 0 || positions.isEmpty() || (insertion && sourceUnits.size() < 2)) return;
		extend(new ArrayList<>(sourceUnits), characters, 0, insertion, positions);
	}

	private void extend(List<String> word, int characters, int index, boolean insertion,
		List<Integer> positionSettings) {
		if (stopped()) return;
		if (index == characters) {
			accept(word);
			return;
		}
		// Uses the setting for the index-th added character; once the settings run out, the last
		// one repeats.
		int configuredPosition = positionSettings.get(Math.min(index, positionSettings.size() - 1));
		List<Integer> positions;
		if (insertion) {
			// Insertion slots are the gaps between units, so a word of n units has n-1 interior
			// slots.
			positions = positions(configuredPosition, word.size() - 1);
		} else if (configuredPosition == -1) {
			// For addition, 0 prepends and 1 appends, -1 tries both, and any other value adds
			// nothing.
			positions = List.of(0, 1);
		} else if (configuredPosition == 0 || configuredPosition == 1) {
			positions = List.of(configuredPosition);
		} else {
			positions = List.of();
		}
		for (int position : positions) {
			for (String character : alphabet) {
				if (stopped()) return;
				// For example, in a 3-unit word, insertion at slot 0 inserts at index 1, and
				// addition with position 1 appends at index 3.
				int offset = insertion ? position + 1 : (position == 0 ? 0 : word.size());
				List<String> nextWord = new ArrayList<>(word);
				nextWord.add(offset, character);
				extend(nextWord, characters, index + 1, insertion, positionSettings);
			}
		}
	}
}
