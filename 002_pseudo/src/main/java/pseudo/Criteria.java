/*
 * Holds every setting and data table that pseudoword generation reads: the letter or unit
 * inventory with its per-case vowel and consonant views, the edit counts and position lists for
 * each creation method, separate settings for Korean jamo, Chinese component and Indic
 * construction, n-gram frequency tables with their bounds, and the loaded lexicons. Setters that
 * change the writing system notify listeners later on the Swing event thread, and switching the
 * inventory type or content drops the n-gram tables built for the old units. File commands show a
 * chooser, then load either through the given dialog or on a MyThread, and the loaders install
 * each result in one step at the end. Lexicons are parallel name and word lists guarded by
 * lexiconLock, with side maps keyed by the identity of each word list.
 */
package pseudo;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Criteria {
	
	/**
	 * Assigned by the constructor; supplies the current path, file encoding, lowercase option,
	 * export settings and language-mismatch detection used by the load and save commands.
	 */
	App main = null;
	/**
	 * the 1-gram database: index 0 holds all positions, index n holds position n
	 */
	List<List<StrElement>> monogramList = null;
	/**
	 * the 2-gram database: index 0 holds all positions, index n holds position n
	 */
	List<List<StrElement>> bigramList = null;
	/**
	 * the 3-gram database: index 0 holds all positions, index n holds position n
	 */
	List<List<StrElement>> trigramList = null;
	/**
	 * the words from which the n-gram databases were built
	 */
	List<StrElement> wordList = null;
	// the name of the Xgram file name loaded
		String xgramFileName = null;
		/**
		 * True when the current n-gram tables came from a loaded lexicon instead of a frequency
		 * file; installXgramCollection sets it and clearXgramDatabases resets it to false.
		 */
		boolean xgramFromLexicon;
	/**
	 * Encoding recorded when the n-gram tables were installed; saveXgramFile passes it to the
	 * export options so saved tables can report it.
	 */
	InputEncoding xgramInputEncoding = InputEncoding.NONE;
	
	/**
	 * 	list of units as manually input or loaded via a file, without duplicates
	  */
	List<String> characterList = null;
	/**
	 * Source name of the current unit list, as passed to setCharacterUnits; emptyCharacterDatabase
	 * sets it to null.
	 */
	String characterFileName;
	/**
	 * Import format last passed to setCharacterUnits; selectKoreanWritingSystem reuses it when it
	 * restores a remembered Hangul inventory.
	 */
	UnitImport.Format characterImportFormat =
			UnitImport.Format.CHARACTERS_FROM_WORDS;
	/**
	 * setCharacterUnits resets this to NONE, so the file loaders assign the detected encoding only
	 * after they have called it.
	 */
	InputEncoding characterInputEncoding = InputEncoding.NONE;
	/** Recent unit list for which {@link #tokenizer} was built. */
	private List<String> tokenizerUnits;
	/** Cache keyed by inventory identity; invalidated when the inventory changes. */
	private TextUnits.Tokenizer tokenizer;
	/**
	 * Parallel to lexiconList: the name at index i belongs to the word list at index i. Both lists
	 * stay null until the first lexicon is imported and are changed only under lexiconLock.
	 */
	List<String> lexiconNameList = null;
	/**
	 * Each inner list is also the identity key for the frequency, document-count, encoding,
	 * structural and n-gram maps, so two lexicons with equal words still keep separate entries.
	 */
	List<List<String>> lexiconList = null;
	/** Optional lexicon frequencies keyed by lexicon identity. */
	private final Map<List<String>, List<BigDecimal>> lexiconFrequencies = new IdentityHashMap<>();
	/** Optional lexicon document counts keyed by lexicon identity. */
	private final Map<List<String>, List<BigDecimal>> lexiconDocumentCounts = new IdentityHashMap<>();
	/**
	 * Structural index for each lexicon, built on demand by checkPseudowordInLexicon and rebuilt
	 * when its stored word snapshot no longer matches the live list.
	 */
	private final Map<List<String>, StructuralLexicon> structuralLexicons = new IdentityHashMap<>();
	/**
	 * Encoding detected for each imported lexicon; lexiconInputEncoding looks it up and
	 * removeLexicon drops it.
	 */
	private final Map<Object, InputEncoding> lexiconInputEncodings = new IdentityHashMap<>();

	/**
	 * Returns NONE for an identity with no entry, such as a lexicon that has been removed.
	 */
	final InputEncoding lexiconInputEncoding(Object identity) {
		synchronized(lexiconLock) {
			return this.lexiconInputEncodings.getOrDefault(identity, InputEncoding.NONE);
		}
	}
	/**
	 * final variable for the lock to protect the lexiconList,lexiconNameList,checkLexicons
	 */
	private final Object lexiconLock = new Object();
	/**
	 * Copy-on-write lists let listeners be added or removed on any thread while forEach runs on
	 * the event thread.
	 */
	private final List<Runnable> lexiconListeners = new CopyOnWriteArrayList<>();
	private final List<Runnable> writingSystemListeners = new CopyOnWriteArrayList<>();
	/**
	 * Registered listeners run after any change to the alphabet, letter case, inventory, accent
	 * filter or jamo alphabets.
	 */
	final void addWritingSystemListener(Runnable listener) {
		writingSystemListeners.add(listener);
	}
	final void removeWritingSystemListener(Runnable listener) {
		writingSystemListeners.remove(listener);
	}
	/**
	 * Listeners are deferred to the Swing event thread, so worker threads that load files may call
	 * the setters; nothing is posted when no listener is registered.
	 */
	private void writingSystemChanged() {
		if (!writingSystemListeners.isEmpty()) {
			SwingUtilities.invokeLater(() -> writingSystemListeners.forEach(Runnable::run));
		}
	}
	//================================================================================================
	/**
	 the maximum and current values of the number of substitutions,deletions,additions and insertions
	 */
	int maxNumberOfLettersToChange = 1;
	/**
	 * Each current count starts at 1; the setNumberOfLettersTo... methods for change, delete and
	 * insert also resize the matching position list to that count.
	 */
	int numberOfLettersToChange = 1;
	int maxNumberOfLettersToDelete = 1;
	int numberOfLettersToDelete = 1;
	int  maxNumberOfLettersToAdd = 1;
	int numberOfLettersToAdd = 1;
	int maxNumberOfLettersToInsert = 1;
	int numberOfLettersToInsert = 1;


	//----------------------------------------------------------------------------------------
	/**
	 * A boolean that when true, replaces the vowels in a non-word with another vowel.
	 *
	 */
	boolean replaceVowelsWithVowels = false;
	/** When true, accented letters are excluded from all generated output. */
	private boolean excludeAccentedLetters;
	//----------------------------------------------------------------------------------------
	/**
	 * letter case used for the displayed and Settings alphabet
	 */
	private LetterCase letterCase = LetterCase.LOWERCASE;
	/** User-defined vowel/consonant views. They override language presets. */
	private EnumMap<LetterCase, AlphabetView> customAlphabetViews;
	/** Per-case source features changed by the Settings editor. */
	private EnumMap<LetterCase, Set<Boolean>> customEditedParts;

	/**
	 * One letter case's consonants and vowels, each stored as a string of unique graphemes;
	 * records are replaced, never changed in place.
	 */
	private record AlphabetView(String consonants, String vowels) { }

	/**
	 * locale used to define displayed-character membership before any case conversion
	 */
	private Locale customCaseLocale = Locale.ROOT;
	//----------------------------------------------------------------------------------------
	// these boolean control which checks are used while creating the pseudoword
	boolean checkBigrams = false;
	/**
	 * When true the bigram check looks up each bigram in the table for its own position (index j +
	 * 1); when false it uses the all-positions table at index 0.
	 */
	boolean checkBigramsPosSpecific = false;
	/**
	 * Every frequency bound is -1 when disabled; setXgramsMinMax accepts only -1 or a finite
	 * nonnegative value.
	 */
	double bigramMinTypeFreq = -1;
	double bigramMaxTypeFreq = -1;
	double bigramMinTokenFreq = -1;
	double bigramMaxTokenFreq = -1;
	boolean checkTrigrams = false;
	boolean checkTrigramsPosSpecific = false;
	double trigramMinTypeFreq = -1;
	double trigramMaxTypeFreq = -1;
	double trigramMinTokenFreq = -1;
	double trigramMaxTokenFreq = -1;
	/**
	 * Set to true by importLexiconRows whenever a lexicon is committed.
	 */
	boolean checkLexicons = false;
	/**
	 * Whether the selected writing system is letter-based. Syllabic, logographic and custom
	 * inventories use explicit edit units instead of letter vowel/consonant sets.
	 */
	private boolean usesLetterInventory = true;
	/**
	 * The inventory list for which unitProfile was computed, compared by reference;
	 * setCharacterUnits always stores a fresh list, so any new inventory forces recomputation.
	 */
	private List<String> profileUnits;
	private WritingSystemProfile unitProfile = WritingSystemProfile.UNITS;
	/**
	 * An inventory with its source name and import format, enough for setCharacterUnits to restore
	 * it.
	 */
	private record UnitInventory(List<String> units, String name, UnitImport.Format format) { }
	/**
	 * Last Hangul syllable inventory passed to setCharacterUnits; selectKoreanWritingSystem
	 * returns to it, or to the modern-blocks preset when none was seen.
	 */
	private UnitInventory koreanInventory;
	/**
	 * Defaults restored by resetAlphabet; getAlphabet uses cDefaultAlphabet when neither set was
	 * changed and no preset matches.
	 */
	final String cDefaultAlphabet="abcdefghijklmnopqrstuvwxyz";
	final String cDefaultVowels="aeiouy";
	final String cDefaultConsonants="bcdfghjklmnpqrstvwxz";
	/**
	 * Stored as unique graphemes by setVowels and setCustomAlphabetView; setLetterCase overwrites
	 * both sets from a stored custom view.
	 */
	String cVowels = cDefaultVowels;
	String cConsonants = cDefaultConsonants;
	/**
	 * Compared with preset names in activeAlphabetPreset and caseLocale; setCustomAlphabetView
	 * sets it to "Custom" so no preset matches afterwards.
	 */
	String alphabetLanguage = "English";
	/**
	 * The current creation method.
	 * 
	 */	
	CreationType theCreationMethod;
	/** Select whether Hangul blocks are edited as jamo or as whole syllables. */
	private boolean koreanJamoConstruction;
	/** Custom jamo columns, kept across selected inventories and shared by the three methods. */
	private final EnumMap<JamoRole, List<Integer>> editedJamoAlphabets =
			new EnumMap<>(JamoRole.class);
	/**
	 * Inventory reference for which inventoryJamoAlphabets was inferred; a new list reference
	 * triggers inference again.
	 */
	private List<String> jamoAlphabetUnits;
	/**
	 * Columns inferred from the inventory's blocks; empty until jamoAlphabet first runs.
	 */
	private Map<JamoRole, List<Integer>> inventoryJamoAlphabets = Map.of();
	/**
	 * Creation method used while jamo construction is active, kept apart from theCreationMethod so
	 * switching modes restores each one's own choice.
	 */
	private CreationType jamoCreationMethod = CreationType.SUBSTITUTION;

	enum JamoRole { ANY, INITIAL, MEDIAL, FINAL }

	/**
	 * Per-method jamo edit settings; setCount keeps positions the same length as count, padding
	 * with -1.
	 */
	static final class JamoSettings {
		int count = 1;
		JamoRole role = JamoRole.ANY;
		boolean adjacent;
		final List<Integer> positions = new ArrayList<>(List.of(-1));

		/**
		 * Counts below 1 become 1. Example: from count 1 with positions [-1], setCount(3) gives
		 * [-1, -1, -1]; setCount(0) leaves one entry.
		 */
		void setCount(int value) {
			count = Math.max(1, value);
			while (positions.size() < count) { positions.add(-1); }
			while (positions.size() > count) { positions.removeLast(); }
		}
	}

	/**
	 * Holds only SUBSTITUTION, TRANSPOSITION and DELETION, filled by the constructor, so
	 * setCreationMethod rejects any other method under jamo construction.
	 */
	private final EnumMap<CreationType, JamoSettings> jamoSettings =
			new EnumMap<>(CreationType.class);

	/** Create native hanzi from canonical components rather than selecting random inventory units. */
	private boolean chineseComponentConstruction;
	/** Active global method: component substitution, transposition or deletion. */
	private CreationType chineseCreationMethod = CreationType.SUBSTITUTION;

	/**
	 * Per-method component settings, starting at characterPosition -1, maxLevel 1, radicalOnly
	 * false and position ANY.
	 */
	static final class ChineseSettings {
		int characterPosition = -1;
		int maxLevel = 1;
		boolean radicalOnly;
		HanComponents.Position position = HanComponents.Position.ANY;
	}

	/**
	 * Same three method keys as jamoSettings, filled by the constructor.
	 */
	private final EnumMap<CreationType, ChineseSettings> chineseSettings =
			new EnumMap<>(CreationType.class);

	/**
	 * Per-method Indic edit settings; setCount keeps count and positions in step exactly as
	 * JamoSettings does.
	 */
	static final class IndicEditSettings {
		int count = 1;
		IndicEdits.Role role = IndicEdits.Role.ANY;
		boolean adjacent;
		final List<Integer> positions = new ArrayList<>(List.of(-1));

		void setCount(int value) {
			count = Math.max(1, value);
			while (positions.size() < count) { positions.add(-1); }
			while (positions.size() > count) { positions.removeLast(); }
		}
	}

	/**
	 * The chosen method and the settings for each method allowed in one Indic mode.
	 */
	static final class IndicModeSettings {
		CreationType method = CreationType.SUBSTITUTION;
		final EnumMap<CreationType, IndicEditSettings> methods = new EnumMap<>(CreationType.class);

		/**
		 * Element mode omits ADDITION and INSERTION, so setCreationMethod rejects them there;
		 * transposition starts with two positions.
		 */
		IndicModeSettings(boolean elements) {
			for (CreationType type : CreationType.values()) {
				if (elements && (type == CreationType.ADDITION || type == CreationType.INSERTION)) {
					continue;
				}
				IndicEditSettings settings = new IndicEditSettings();
				if (type == CreationType.TRANSPOSITION) { settings.setCount(2); }
				methods.put(type, settings);
			}
		}
	}

	/** Per-script settings; akshara and element modes remain separate. */
	static final class IndicSettings {
		/**
		 * Selects which of the two mode objects mode() returns; toggled by setIndicElements.
		 */
		boolean elements;
		final IndicModeSettings aksharas = new IndicModeSettings(false);
		final IndicModeSettings constituents = new IndicModeSettings(true);

		IndicModeSettings mode() { return elements ? constituents : aksharas; }
	}

	/**
	 * Created on first use by indicSettings, one per script, so each script keeps its own choices.
	 */
	private final EnumMap<IndicOrthography, IndicSettings> indicSettings =
			new EnumMap<>(IndicOrthography.class);
	/**
	 * Inventory reference for which indicConstruction was decided; compared by identity.
	 */
	private List<String> indicInventory;
	private IndicOrthography indicConstruction;
	/**
	 * Each position list holds one entry per edit, with RANDOM_POSITION (-1) for an unspecified
	 * position.
	 */
	List<Integer> substitutionPositions;
	List<Integer> transpositionPositions;
	List<Integer> deletionPositions;
	List<Integer> additionPositions;
	List<Integer> insertionPositions;
	boolean adjacentTranspositions = false;
	/**
	 * The TYPE_FREQ/TOKEN_FREQ and MIN_FREQ/MAX_FREQ codes are the only values setXgramsMinMax
	 * accepts.
	 */
	final int RANDOM_POSITION = -1;
	final int TYPE_FREQ = 1;
	final int TOKEN_FREQ = 2;
	final int MIN_FREQ = 1;
	final int MAX_FREQ = 2;
	
	/**
	 * 		this contains the character type for the substitution,addition, and insertions
	 */
	TypeOfAlphabet  typeOfSubstitutionAdditionInsertion = TypeOfAlphabet.VOWELS_AND_CONSONANTS;
	
	
	/**
	 * Parented to Pseudo.LOGGER by the static initializer below.
	 */
	static final Logger LOGGER = Logger.getLogger(Criteria.class.getName());
	
	//-----------------------------------------------------	
	/**	Criteria constructor
	 */
	public Criteria(App app) {
		// Jamo and Chinese settings must exist before any getter reads them, since jamoSettings()
		// and chineseSettings() look them up without a null check.
		LOGGER.log(Level.INFO,"Init");
		main = app;
		// Transposition starts with two positions because it moves two units; the other two
		// methods start with one.
		for (CreationType method : List.of(CreationType.SUBSTITUTION,
				CreationType.TRANSPOSITION, CreationType.DELETION)) {
			final JamoSettings settings = new JamoSettings();
			if (method == CreationType.TRANSPOSITION) { settings.setCount(2); }
			jamoSettings.put(method, settings);
			chineseSettings.put(method, new ChineseSettings());
		}

		// Mode Settings
		theCreationMethod = CreationType.SUBSTITUTION;
		// Number of letters: default is 1
		numberOfLettersToChange = 1;
		// Positions: on start-up a random letter is replaced, so all positions are -1
		substitutionPositions = new ArrayList<>();
		// Announce that there is one extra position by default
		substitutionPositions.add(RANDOM_POSITION);
		// Transposition and addition lists start with two entries, while substitution, deletion
		// and insertion start with one.
		transpositionPositions = new ArrayList<>();
		// Announce that there are two extra positions by default
		transpositionPositions.add(RANDOM_POSITION);
		transpositionPositions.add(RANDOM_POSITION);
		adjacentTranspositions = false;
		deletionPositions = new ArrayList<>();
		// Announce that there is one extra position by default
		deletionPositions.add(RANDOM_POSITION);
		additionPositions = new ArrayList<>();
		// Announce that there are two extra positions by default
		additionPositions.add(RANDOM_POSITION);
		additionPositions.add(RANDOM_POSITION);
		insertionPositions = new ArrayList<>();
		// Announce that there is one extra position by default
		insertionPositions.add(RANDOM_POSITION);
	}
	//-----------------------------------------------------
	public final boolean usesLetterInventory() { return usesLetterInventory; }

	/**
	 * True when the current writing-system profile reports itself as alphabetic.
	 */
	public final boolean useAlphabeticScript() {
		return writingSystemProfile().alphabetic();
	}

	/**
	 * Letter inventories always give LETTERS. For unit inventories the profile is cached per list
	 * reference and becomes HANGUL only when HangulEdits recognises the list as syllable blocks,
	 * otherwise UNITS.
	 */
	final WritingSystemProfile writingSystemProfile() {
		if (usesLetterInventory) { return WritingSystemProfile.LETTERS; }
		if (profileUnits != characterList) {
			profileUnits = characterList;
			unitProfile = HangulEdits.isSyllableInventory(characterList)
					? WritingSystemProfile.HANGUL
					: WritingSystemProfile.UNITS;
		}
		return unitProfile;
	}

	/**
	 * True when the current profile reports that it works with explicit units.
	 */
	final boolean usesUnitInventory() {
		return writingSystemProfile().explicitUnits();
	}

	/**
	 * Example: a letter inventory named "Custom" shows "Custom alphabet"; a unit list equal to no
	 * preset shows "Custom / imported units".
	 */
	final String writingSystemName() {
		if (usesLetterInventory()) {
			return alphabetLanguage.equals("Custom") ? "Custom alphabet" : alphabetLanguage;
		}
		if (usesKoreanConstruction()) {
			return characterList.equals(UnitPreset.named("Korean Hangul (modern blocks)").units())
					? "Korean Hangul" : "Custom Hangul syllables";
		}
		return UnitPreset.presets().stream()
				.filter(preset -> preset.units().equals(characterList))
				.map(UnitPreset::name).findFirst().orElse("Custom / imported units");
	}

	/**
	 * Letter mode is turned off first, so setCharacterUnits then sees a unit inventory and drops
	 * the n-gram tables when the list content changes.
	 */
	final void selectKoreanWritingSystem() {
		UnitInventory inventory = koreanInventory;
		if (inventory == null) {
			inventory = new UnitInventory(UnitPreset.named("Korean Hangul (modern blocks)").units(),
					"Korean Hangul (modern blocks)", UnitImport.Format.ONE_UNIT_PER_LINE);
		}
		setLetterInventory(false);
		setCharacterUnits(inventory.units(), inventory.name(), inventory.format());
	}

	/**
	 * Custom views are cleared first so that getVowels and getConsonants go back to the English
	 * preset or the default sets.
	 */
	public final void resetAlphabet() {
		clearCustomAlphabetViews();
		cVowels=cDefaultVowels;
		cConsonants=cDefaultConsonants;
		alphabetLanguage = "English";
		writingSystemChanged();
	}
	/**
	 * The selected case's vowels with accented letters removed when that filter is on.
	 */
	public final String getVowels(){
		return generationCharacters(sourceAlphabetPart(true));
	}
	public final String getSourceVowels(){
		return sourceAlphabetPart(true);
	}

	public final LetterCase getLetterCase() { return letterCase; }

	/**
	 * A stored custom view for the chosen case replaces both stored sets; UNCASED has no view, so
	 * the sets stay as they were.
	 */
	public final void setLetterCase(LetterCase selection) {
		letterCase=Objects.requireNonNull(selection);
		if (customAlphabetViews != null && customAlphabetViews.containsKey(selection)) {
			AlphabetView view = customAlphabetViews.get(selection);
			cConsonants = view.consonants();
			cVowels = view.vowels();
		}
		writingSystemChanged();
	}
	/** Complete user-entered vowels, independent of the chosen display case. */
	public final String getUnfilteredVowels(){
		return cVowels;
	}
	/**
	 * Any direct edit discards all custom case views; the string is reduced to unique graphemes in
	 * first-seen order.
	 */
	public final void setVowels(String s){
		clearCustomAlphabetViews();
		cVowels=uniqueCharacters(s);
		writingSystemChanged();
	}
	/**
	 * With unchanged default sets and no custom views, the matching preset's full character list
	 * (or the default a–z) is returned in the selected case. Otherwise the result is the filtered
	 * vowels followed by the filtered consonants, with duplicates dropped.
	 */
	public final String getAlphabet(){
		if (customAlphabetViews == null && cVowels.equals(cDefaultVowels)
				&& cConsonants.equals(cDefaultConsonants)) {
			LanguageAlphabet alphabet = activeAlphabetPreset();
			return generationCharacters(alphabet == null
					? caseCharacters(cDefaultAlphabet)
					: presetCase(alphabet.characters(), alphabet.uppercaseCharacters(),
							alphabet.hasUppercase()));
		}
		return uniqueCharacters(getVowels() + getConsonants());
	}
	public final String getConsonants(){
		return generationCharacters(sourceAlphabetPart(false));
	}

	/** True for a letter inventory with both vowels and consonants available. */
	final boolean hasVowelAndConsonantSets() {
		// Empty after accent filtering counts as missing, so a set made only of accented letters
		// disables class-based choices.
		return usesLetterInventory() && !getVowels().isEmpty() && !getConsonants().isEmpty();
	}

	/** The user requested class preservation only where the inventory defines classes. */
	final boolean preservesSubstitutionClass() {
		// Vowel-for-vowel replacement applies only when both classes exist; an empty class turns
		// it off without changing the user's setting.
		return replaceVowelsWithVowels && hasVowelAndConsonantSets();
	}

	public final String getSourceConsonants(){
		return sourceAlphabetPart(false);
	}

	/** Customise the selected view; built-in and custom views remain separate. */
	final void setCustomAlphabetView(String consonants, String vowels) {
		// The first custom edit snapshots all three case views from the current source, so each
		// case can be edited separately afterwards. UNCASED has no view and takes no snapshot.
		if (customAlphabetViews == null && letterCase != LetterCase.UNCASED) {
			// The locale is captured before customAlphabetViews is set, because caseLocale returns
			// customCaseLocale from then on.
			Locale locale = caseLocale();
			// letterCase is switched temporarily because sourceAlphabetPart reads it; while views
			// is not yet assigned, each case is read from the preset or stored sets, and the
			// selection is restored afterwards.
			LetterCase selectedCase = letterCase;
			EnumMap<LetterCase, AlphabetView> views = new EnumMap<>(LetterCase.class);
			for (LetterCase item : List.of(LetterCase.LOWERCASE, LetterCase.UPPERCASE,
					LetterCase.BOTH)) {
				letterCase = item;
				views.put(item, new AlphabetView(sourceAlphabetPart(false), sourceAlphabetPart(true)));
			}
			letterCase = selectedCase;
			customAlphabetViews = views;
			customEditedParts = new EnumMap<>(LetterCase.class);
			for (LetterCase item : views.keySet()) {
				customEditedParts.put(item, new HashSet<>());
			}
			customCaseLocale = locale;
		}
		// Null for UNCASED, which has no view; in that case nothing is propagated to the other
		// cases.
		AlphabetView previous = customAlphabetViews == null ? null : customAlphabetViews.get(letterCase);
		cConsonants = uniqueCharacters(consonants);
		cVowels = uniqueCharacters(vowels);
		// Renaming to "Custom" stops activeAlphabetPreset from matching, so sourceAlphabetPart
		// reads views or stored sets from now on.
		alphabetLanguage = "Custom";
		// An UNCASED edit stays in the stored sets and is propagated to no other case.
		if (previous != null) {
			customAlphabetViews.put(letterCase, new AlphabetView(cConsonants, cVowels));
			// Only a part whose text differs from the previous view is marked as edited and
			// propagated.
			if (!cConsonants.equals(previous.consonants())) { updateCustomPart(false, cConsonants); }
			if (!cVowels.equals(previous.vowels())) { updateCustomPart(true, cVowels); }
		}
		writingSystemChanged();
	}

	/** Editing Lowercase updates Uppercase unless that source feature was edited directly. */
	private void updateCustomPart(boolean vowel, String value) {
		customEditedParts.get(letterCase).add(vowel);
		if (letterCase == LetterCase.LOWERCASE) {
			if (!customEditedParts.get(LetterCase.UPPERCASE).contains(vowel)) {
				// caseCharacters converts according to letterCase, so it is set to UPPERCASE for
				// the call and restored straight after.
				LetterCase previous = letterCase;
				letterCase = LetterCase.UPPERCASE;
				String uppercase = caseCharacters(value);
				letterCase = previous;
				setCustomPart(LetterCase.UPPERCASE, vowel, uppercase);
			}
			updateCombinedCustomPart(vowel);
		} else if (letterCase == LetterCase.UPPERCASE) {
			updateCombinedCustomPart(vowel);
		} else if (letterCase == LetterCase.BOTH) {
			for (LetterCase target : List.of(LetterCase.LOWERCASE, LetterCase.UPPERCASE)) {
				if (!customEditedParts.get(target).contains(vowel)) {
					// A unit goes to lowercase unless its first code point is uppercase, and to
					// uppercase unless it is lowercase.
					List<String> units = TextUnits.graphemes(value).stream().filter(unit -> {
						int first = unit.codePointAt(0);
						return target == LetterCase.LOWERCASE
								? !Character.isUpperCase(first) : !Character.isLowerCase(first);
					}).toList();
					setCustomPart(target, vowel, String.join("", units));
				}
			}
		}
	}

	/**
	 * Lowercase followed by uppercase, deduplicated; skipped when BOTH was edited directly.
	 */
	private void updateCombinedCustomPart(boolean vowel) {
		if (customEditedParts.get(LetterCase.BOTH).contains(vowel)) { return; }
		AlphabetView lower = customAlphabetViews.get(LetterCase.LOWERCASE);
		AlphabetView upper = customAlphabetViews.get(LetterCase.UPPERCASE);
		String combined = (vowel ? lower.vowels() : lower.consonants())
				+ (vowel ? upper.vowels() : upper.consonants());
		setCustomPart(LetterCase.BOTH, vowel, uniqueCharacters(combined));
	}

	/**
	 * Rebuilds the record with one part replaced and keeps the other part.
	 */
	private void setCustomPart(LetterCase itemCase, boolean vowel, String value) {
		AlphabetView view = customAlphabetViews.get(itemCase);
		customAlphabetViews.put(itemCase, vowel
				? new AlphabetView(view.consonants(), value)
				: new AlphabetView(value, view.vowels()));
	}

	/**
	 * After this call, getters read presets or the stored sets, and caseLocale goes back to the
	 * language rule.
	 */
	final void clearCustomAlphabetViews() {
		customAlphabetViews = null;
		customEditedParts = null;
	}

	/** Detection is conservative: combining marks alone do not make an alphabet cased. */
	final boolean customAlphabetHasCase() {
		String units = customAlphabetViews == null ? cVowels + cConsonants
				: customAlphabetViews.values().stream()
						.map(view -> view.vowels() + view.consonants()).collect(Collectors.joining());
		return units.codePoints().anyMatch(character -> Character.isLowerCase(character)
				|| Character.isUpperCase(character) || Character.isTitleCase(character));
	}

	/**
	 * Lists the distinct units of the word that the current inventory does not contain.
	 */
	public final List<String> invalidSourceUnits(String word) {
		return sourceValidator().invalidUnits(word);
	}

	/**
	 * Letter mode checks against the selected case's unique vowels and consonants, unit mode
	 * against the unit list (empty if none), and a supported Indic inventory splits words into
	 * aksharas.
	 */
	final SourceValidator sourceValidator() {
		return new SourceValidator(usesLetterInventory,
				usesLetterInventory
						? TextUnits.graphemes(uniqueCharacters(sourceAlphabetPart(true)
								+ sourceAlphabetPart(false)))
						: characterList == null ? List.of() : characterList,
				indicConstructionScript());
	}

	/** The partial unit preset matching the current inventory, if any. */
	final UnitPreset incompleteUnitPreset() {
		// Returns a preset flagged as partial whose units equal the inventory, or null for letter
		// mode, no list or no match.
		if (usesLetterInventory || characterList == null) { return null; }
		return UnitPreset.presets().stream()
				.filter(preset -> preset.partial() && preset.units().equals(characterList))
				.findFirst().orElse(null);
	}

	/**
	 * True only for a unit inventory equal to a preset flagged as Chinese.
	 */
	final boolean usesChinesePreset() {
		if (usesLetterInventory || characterList == null) { return false; }
		return UnitPreset.presets().stream()
				.anyMatch(preset -> preset.chinese() && preset.units().equals(characterList));
	}

	/** The language preset whose name and letter sets match the current alphabet, if any. */
	private LanguageAlphabet activeAlphabetPreset() {
		// A match needs the same name and identical stored sets, so any edit that changes the sets
		// leaves the preset unused.
		return LanguageAlphabet.presets().stream()
				.filter(alphabet -> alphabet.name().equals(alphabetLanguage)
						&& alphabet.vowels().equals(cVowels)
						&& alphabet.consonants().equals(cConsonants))
				.findFirst().orElse(null);
	}

	/** Vowels or consonants in the selected letter case, before accent filtering. */
	private String sourceAlphabetPart(boolean vowel) {
		// Order: custom view for the selected case, then the matching preset in that case, then
		// the stored set converted to the case.
		if (customAlphabetViews != null) {
			AlphabetView view = customAlphabetViews.get(letterCase);
			if (view != null) { return vowel ? view.vowels() : view.consonants(); }
		}
		LanguageAlphabet alphabet = activeAlphabetPreset();
		if (alphabet == null) { return caseCharacters(vowel ? cVowels : cConsonants); }
		return presetCase(vowel ? alphabet.vowels() : alphabet.consonants(),
				vowel ? alphabet.uppercaseVowels() : alphabet.uppercaseConsonants(),
				alphabet.hasUppercase());
	}

	/**
	 * Example: BOTH with lower "ae" and upper "AE" gives "aeAE"; a preset without uppercase always
	 * gives lower.
	 */
	private String presetCase(String lower, String upper, boolean hasUppercase) {
		if (!hasUppercase || letterCase == LetterCase.LOWERCASE
				|| letterCase == LetterCase.UNCASED) {
			return lower;
		}
		return letterCase == LetterCase.UPPERCASE ? upper : uniqueCharacters(lower + upper);
	}

	/** Reports the source units that are not in the inventory. */
	static final class SourceValidator {
		private final Set<String> inventory;
		private final TextUnits.Tokenizer tokenizer;
		private final IndicOrthography indic;

		SourceValidator(boolean letters, List<String> units) {
			this(letters, units, null);
		}

		SourceValidator(boolean letters, List<String> units, IndicOrthography script) {
			// The inventory is copied into a set, so later edits to the given list do not affect
			// this validator.
			inventory = Set.copyOf(units);
			// Only unit inventories need a tokenizer; letter words split into graphemes.
			tokenizer = letters ? null : new TextUnits.Tokenizer(units);
			indic = script;
		}

		List<String> invalidUnits(String word) {
			// A malformed word gives this single message instead of a unit list.
			if (!TextUnits.wellFormed(word)) {
				return List.of("incomplete Unicode character");
			}
			List<String> units = indic != null ? IndicEdits.aksharas(word, indic)
					: tokenizer == null
					? TextUnits.graphemes(word) : tokenizer.split(word);
			// Missing units are listed once each in first-seen order; example: inventory {a, b}
			// and word "abcc" give ["c"].
			return units.stream().filter(unit -> !inventory.contains(unit)).distinct().toList();
		}
	}

	/** Expands the characters to the selected letter case, keeping single graphemes only. */
	final String caseCharacters(String characters) {
		// UNCASED only removes duplicates. Otherwise each unit is lowercased, uppercased or both
		// in the case locale, so BOTH turns "ab" into "aAbB"; addCaseUnit discards any result that
		// is not a single grapheme after normalizing.
		if (letterCase == LetterCase.UNCASED) { return uniqueCharacters(characters); }
		Locale locale = caseLocale();
		LinkedHashSet<String> cased = new LinkedHashSet<>();
		for (String unit : TextUnits.graphemes(characters)) {
			if (letterCase != LetterCase.UPPERCASE) {
				addCaseUnit(cased, unit.toLowerCase(locale));
			}
			if (letterCase != LetterCase.LOWERCASE) {
				// sharp s becomes capital sharp s rather than "SS"
				addCaseUnit(cased, unit.equals("\u00df") ? "\u1e9e" : unit.toUpperCase(locale));
			}
		}
		return String.join("", cased);
	}

	final Locale caseLocale() {
		if (!usesLetterInventory) { return Locale.ROOT; }
		if (customAlphabetViews != null) { return customCaseLocale; }
		if (alphabetLanguage.equals("Turkish")) { return Locale.forLanguageTag("tr"); }
		if (alphabetLanguage.equals("Azerbaijani")) { return Locale.forLanguageTag("az"); }
		return Locale.ROOT;
	}

	/**
	 * Normalizes the unit first so that composed and decomposed forms compare equal in the set.
	 */
	private static void addCaseUnit(Set<String> units, String unit) {
		String normalized = TextUnits.normalize(unit);
		if (TextUnits.graphemes(normalized).size() == 1) { units.add(normalized); }
	}

	/** Complete user-entered consonants, independent of the chosen display case. */
	public final String getUnfilteredConsonants(){
		return cConsonants;
	}
	/**
	 * Same rules as setVowels: custom views are dropped and duplicates removed.
	 */
	public final void setConsonants(String s) {
		clearCustomAlphabetViews();
		cConsonants=uniqueCharacters(s);
		writingSystemChanged();
	}

	/**
	 * Keeps the first occurrence of each grapheme: "abca" becomes "abc".
	 */
	private static String uniqueCharacters(String characters) {
		return String.join("", new LinkedHashSet<>(TextUnits.graphemes(characters)));
	}

	/**
	 * Splitting order: Indic aksharas for a supported Indic inventory, then the inventory
	 * tokenizer, then graphemes in letter mode or when no list exists.
	 */
	public final List<String> units(String word) {
		if (!usesLetterInventory && characterList != null) {
			IndicOrthography script = indicConstructionScript();
			if (script != null) {
				return IndicEdits.aksharas(word, script);
			}
			// Rebuild the cached tokenizer when the inventory changes.
			if (tokenizer == null || tokenizerUnits != characterList) {
				tokenizer = new TextUnits.Tokenizer(characterList);
				tokenizerUnits = characterList;
			}
			return tokenizer.split(word);
		}
		return TextUnits.graphemes(word);
	}

	public final void setLetterInventory(boolean checked) {
		// Selecting the current mode again is a no-op and keeps the n-gram tables.
		if (usesLetterInventory == checked) { return; }
		usesLetterInventory = checked;
		clearXgramDatabases();
		writingSystemChanged();
	}

	/** Units are normalized and deduplicated in their original order. */
	public final void setCharacterUnits(List<String> units, String source,
			UnitImport.Format format) {
		// Units are normalized before deduplication, so precomposed and decomposed forms of one
		// unit collapse to a single entry.
		List<String> replacement = List.copyOf(new LinkedHashSet<>(units.stream()
				.map(TextUnits::normalize).toList()));
		// Tables are dropped only for a different list while unit mode is active; in letter mode
		// the unit list is not used to split words.
		if (!Objects.equals(characterList, replacement) && !usesLetterInventory) {
			clearXgramDatabases();
		}
		characterList = replacement;
		characterFileName = source;
		characterImportFormat = format;
		characterInputEncoding = InputEncoding.NONE;
		// Remembers Hangul syllable inventories so selectKoreanWritingSystem can come back to
		// them.
		if (HangulEdits.isSyllableInventory(replacement)) {
			koreanInventory = new UnitInventory(replacement, source, format);
		}
		writingSystemChanged();
	}

	public final boolean excludesAccentedLetters() { return excludeAccentedLetters; }

	public final void setExcludeAccentedLetters(boolean value) {
		excludeAccentedLetters = value;
		writingSystemChanged();
	}

	/**
	 * Each grapheme is decomposed and dropped if any part is a combining mark: "é" is removed,
	 * while "e" is kept.
	 */
	private String generationCharacters(String source) {
		if (!excludeAccentedLetters) { return source; }
		return TextUnits.graphemes(source).stream()
				.filter(unit -> !Normalizer.normalize(unit, Normalizer.Form.NFD).codePoints()
						.anyMatch(Criteria::isCombiningMark))
				.collect(Collectors.joining());
	}

	private static boolean isCombiningMark(int value) {
		int type = Character.getType(value);
		return type == Character.NON_SPACING_MARK
				|| type == Character.COMBINING_SPACING_MARK
				|| type == Character.ENCLOSING_MARK;
	}

	/**
	 * The construction mode decides where the method is stored, checked in this order: Indic, then
	 * Chinese components, then jamo, then the general method. Each mode keeps its own choice, and
	 * the special modes reject methods they do not support.
	 */
	public final void setCreationMethod(CreationType selectedMethod){
		Objects.requireNonNull(selectedMethod);
		if (indicConstructionScript() != null) {
			IndicModeSettings settings = indicSettings().mode();
			if (!settings.methods.containsKey(selectedMethod)) {
				throw new IllegalArgumentException(
						"Element construction supports substitute, transpose and delete");
			}
			settings.method = selectedMethod;
		} else if (usesChineseComponents()) {
			if (!chineseSettings.containsKey(selectedMethod)) {
				throw new IllegalArgumentException(
						"Component construction supports substitute, transpose and delete");
			}
			chineseCreationMethod = selectedMethod;
		} else if (usesJamoConstruction()) {
			if (!jamoSettings.containsKey(selectedMethod)) {
				throw new IllegalArgumentException(
						"Jamo construction supports substitute, transpose and delete");
			}
			jamoCreationMethod = selectedMethod;
		} else {
			theCreationMethod = selectedMethod;
		}
	}
	/**
	 * Reads the method from the same mode, checked in the same order as setCreationMethod.
	 */
	public final CreationType getCreationMethod(){
		if (indicConstructionScript() != null) {
			return indicSettings().mode().method;
		}
		return usesChineseComponents()
				? chineseCreationMethod : usesJamoConstruction()
				? jamoCreationMethod : theCreationMethod;
	}

	/**
	 * Cached per list reference. A script applies only when Aksharas reports one for the
	 * inventory, the list is not empty, and every unit is complete for that script.
	 */
	final IndicOrthography indicConstructionScript() {
		if (usesLetterInventory || characterList == null) { return null; }
		if (indicInventory != characterList) {
			indicInventory = characterList;
			IndicOrthography script = IndicOrthography.forScript(
					Aksharas.inventoryScript(characterList));
			indicConstruction = script != null && !characterList.isEmpty()
					&& characterList.stream()
							.allMatch(unit -> IndicEdits.complete(unit, script))
					? script : null;
		}
		return indicConstruction;
	}

	/**
	 * Throws when no supported Indic inventory is active, so callers check indicConstructionScript
	 * first.
	 */
	final IndicSettings indicSettings() {
		IndicOrthography script = indicConstructionScript();
		if (script == null) {
			throw new IllegalStateException("No supported Indic construction inventory");
		}
		return indicSettings.computeIfAbsent(script, ignored -> new IndicSettings());
	}

	final boolean usesIndicElements() {
		return indicConstructionScript() != null && indicSettings().elements;
	}

	final void setIndicElements(boolean selected) { indicSettings().elements = selected; }

	/**
	 * Settings for the active method of the active Indic mode.
	 */
	final IndicEditSettings indicEditSettings() {
		IndicModeSettings settings = indicSettings().mode();
		return settings.methods.get(settings.method);
	}

	final boolean usesKoreanConstruction() {
		return writingSystemProfile() == WritingSystemProfile.HANGUL;
	}

	/** True only when jamo construction is selected and the inventory holds Hangul syllables. */
	final boolean usesJamoConstruction() {
		return koreanJamoConstruction && usesKoreanConstruction();
	}

	final void setKoreanJamoConstruction(boolean selected) {
		koreanJamoConstruction = selected;
	}

	/**
	 * Returns the settings for the jamo method; the three supported methods always have an entry.
	 */
	final JamoSettings jamoSettings() { return jamoSettings.get(jamoCreationMethod); }

	/** Returns custom column labels, otherwise inferring them once per inventory. */
	final List<Integer> jamoAlphabet(JamoRole role) {
		if (!HangulJamoAlphabet.ROLES.contains(role)) {
			throw new IllegalArgumentException("Select a jamo role");
		}
		if (editedJamoAlphabets.containsKey(role)) { return editedJamoAlphabets.get(role); }
		if (jamoAlphabetUnits != characterList) {
			jamoAlphabetUnits = characterList;
			inventoryJamoAlphabets = HangulJamoAlphabet.fromBlocks(characterList);
		}
		return inventoryJamoAlphabets.getOrDefault(role, List.of());
	}

	/**
	 * All three strings are parsed before putAll, so this method never stores a partial set of
	 * edited columns.
	 */
	final void setJamoAlphabets(String initials, String medials, String finals) {
		EnumMap<JamoRole, List<Integer>> parsed = new EnumMap<>(JamoRole.class);
		parsed.put(JamoRole.INITIAL, HangulJamoAlphabet.parse(initials, JamoRole.INITIAL));
		parsed.put(JamoRole.MEDIAL, HangulJamoAlphabet.parse(medials, JamoRole.MEDIAL));
		parsed.put(JamoRole.FINAL, HangulJamoAlphabet.parse(finals, JamoRole.FINAL));
		editedJamoAlphabets.putAll(parsed);
		writingSystemChanged();
	}

	/**
	 * Clearing the edits makes jamoAlphabet infer columns from the inventory again.
	 */
	final void resetJamoAlphabets() {
		editedJamoAlphabets.clear();
		writingSystemChanged();
	}

	/**
	 * Requires a unit inventory that HanComponents recognises as Han characters.
	 */
	final boolean usesChineseConstruction() {
		return !usesLetterInventory && HanComponents.isHanInventory(characterList);
	}

	final boolean usesChineseComponents() {
		return chineseComponentConstruction && usesChineseConstruction();
	}

	final void setChineseComponentConstruction(boolean selected) {
		chineseComponentConstruction = selected;
	}

	final ChineseSettings chineseSettings() {
		return chineseSettings.get(chineseCreationMethod);
	}

	public final void setTypeOfSubstitutionAdditionInsertion(TypeOfAlphabet max){
		typeOfSubstitutionAdditionInsertion=max;
	}
	public final TypeOfAlphabet getTypeOfSubstitutionAdditionInsertion(){
		return typeOfSubstitutionAdditionInsertion;
	}
	//We set the maximal number of substitutions possible.
	public final void setMaxNumberOfLettersToChange(int max){
		maxNumberOfLettersToChange=max;
	}
	public final int getMaxNumberOfLettersToChange(){
		return maxNumberOfLettersToChange;
	}

	//The following functions set the number of substitutions, and prepare empty locations for the positions at which substitutions should take place
	public final void setNumberOfLettersToChange(int number){
		
		// The position list is resized from its end: [3, -1] with count 1 becomes [3], and with
		// count 4 becomes [3, -1, -1, -1]; earlier positions are kept, and a count of 0 empties
		// the list.
		numberOfLettersToChange=number;
		// Adjust the substititon positions so there are exactly the same number of array items as substitutions
		if(numberOfLettersToChange>this.substitutionPositions.size()){
			int elementsToAdd=numberOfLettersToChange-this.substitutionPositions.size();
			for(int i=0;i<elementsToAdd;i++)
			{
				// 0-1 is RANDOM_POSITION.
				substitutionPositions.add(0-1);
			}
		}else if(numberOfLettersToChange<this.substitutionPositions.size()){
			int elementsToRemove=this.substitutionPositions.size()-numberOfLettersToChange;
			for(int i=0;i<elementsToRemove;i++)
			{
				int sizeOfPositionsList=substitutionPositions.size();
				substitutionPositions.remove(sizeOfPositionsList-1);
			}
		}
	}
	public final int getNumberOfLettersToChange(){
		return numberOfLettersToChange;
	}
	/**
	 * Stores the caller's list itself; later resizes by setNumberOfLettersToChange change that
	 * same list.
	 */
	public final void setSubstitutionPositions(List<Integer> positions){
		substitutionPositions=positions;
	}
	public final List<Integer> getSubstitutionPositions(){
		return substitutionPositions;
	}
	public final void setTranspositionPositions(List<Integer> positions){
		transpositionPositions=positions;
	}
	public final List<Integer> getTranspositionPositions(){
		return transpositionPositions;
	}
	public final void setAdjacentTransposition(boolean adjacent){
		adjacentTranspositions=adjacent;
	}
	public final boolean getAdjacentTransposition(){
		return adjacentTranspositions;
	}
	public final void setDeletionPositions(List<Integer> positions){
		deletionPositions=positions;
	}
	public final List<Integer> getDeletionPositions(){
		return deletionPositions;
	}
	public final void setNumberOfLettersToDelete(int number){
		
		// Same resizing rule as setNumberOfLettersToChange, applied to the deletion positions.
		numberOfLettersToDelete=number;
		// Adjust the deletion positions so there are exactly the same number of array items as deletions
		if(numberOfLettersToDelete>this.deletionPositions.size()){
			int elementsToAdd=numberOfLettersToDelete-this.deletionPositions.size();
			for(int i=0;i<elementsToAdd;i++)
			{
				deletionPositions.add(0-1);
			}
		}else if(numberOfLettersToDelete<this.deletionPositions.size()){
			int elementsToRemove=this.deletionPositions.size()-numberOfLettersToDelete;
			for(int i=0;i<elementsToRemove;i++)
			{
				int sizeOfPositionsList=deletionPositions.size();
				deletionPositions.remove(sizeOfPositionsList-1);
			}
		}
	}
	public final int getNumberOfLettersToDelete(){
		return numberOfLettersToDelete;
	}
	public final void setAdditionPositions(List<Integer> positions){
		additionPositions=positions;
	}
	public final List<Integer> getAdditionPositions(){
		return additionPositions;
	}
	/**
	 * Resizes the addition positions without changing numberOfLettersToAdd, which
	 * setNumberOfLettersToAdd stores on its own.
	 */
	public final void setAdditionPositions(int numPositions){
		
		if(numPositions>this.additionPositions.size()){
			int elementsToAdd=numPositions-this.additionPositions.size();
			for(int i=0;i<elementsToAdd;i++)
			{
				//The RANDOM POSITION which allows the computer to randomly pick which letter position to change is -1
				additionPositions.add(0-1);
			}
		}else if(numPositions<this.additionPositions.size()){
			int elementsToRemove=this.additionPositions.size()-numPositions;
			for(int i=0;i<elementsToRemove;i++)
			{
				int sizeOfPositionsList=additionPositions.size();
				additionPositions.remove(sizeOfPositionsList-1);
			}
		}
	}
	public final void setNumberOfLettersToAdd(int number){
		numberOfLettersToAdd=number;
	}
	public final int getNumberOfLettersToAdd(){
		return numberOfLettersToAdd;
	}
	public final void setInsertionPositions(List<Integer> positions){
		insertionPositions=positions;
	}
	public final List<Integer> getInsertionPositions(){
		return insertionPositions;
	}
	public final void setNumberOfLettersToInsert(int number){
		
		// Same resizing rule as setNumberOfLettersToChange, applied to the insertion positions.
		numberOfLettersToInsert=number;
		// Adjust the insertion positions so there are exactly the same number of array items as insertions
		if(numberOfLettersToInsert>this.insertionPositions.size()){
			int elementsToAdd=numberOfLettersToInsert-this.insertionPositions.size();
			for(int i=0;i<elementsToAdd;i++)
			{
				//The RANDOM POSITION which allows the computer to randomly pick which letter position to change is -1
				insertionPositions.add(0-1);
			}
		}else if(numberOfLettersToInsert<this.insertionPositions.size()){
			int elementsToRemove=this.insertionPositions.size()-numberOfLettersToInsert;
			for(int i=0;i<elementsToRemove;i++)
			{
				int sizeOfPositionsList=insertionPositions.size();
				insertionPositions.remove(sizeOfPositionsList-1);
			}
		}
	}
	public final int getNumberOfLettersToInsert(){
		return numberOfLettersToInsert;
	}
	public final void resetMinMaxXgrams() {
		// Sets every bound back to -1, the disabled value.
		this.bigramMinTypeFreq = -1;
		this.bigramMaxTypeFreq = -1;
		this.bigramMinTokenFreq = -1;
		this.bigramMaxTokenFreq = -1;	
		this.trigramMinTypeFreq = -1;
		this.trigramMaxTypeFreq = -1;
		this.trigramMinTokenFreq = -1;
		this.trigramMaxTokenFreq = -1;
	}
	/**
	 * @return the 1-gram vector
	 */
	public final List<List<StrElement>> getMonogramList() {
		return this.monogramList;
	}
	/**
	 * @return the 2-gram vector
	 */
	public final List<List<StrElement>> getBigramList() { return this.bigramList; }
	/**
	 * @return the 3-gram vector
	 */
	public final List<List<StrElement>> getTrigramList() { return this.trigramList; }




	/**
	 * Sets an xgram frequency bound; a bound of -1 disables it.
	 * @param type type of database
	 * @param typeOfXgramFreq TYPE_FREQ or TOKEN_FREQ
	 * @param minMaxFreq MIN_FREQ or MAX_FREQ
	 * @param value the bound, or -1 to disable it
	 */
	public final void setXgramsMinMax(XgramType type, int typeOfXgramFreq, int minMaxFreq, double value){
		// Codes and values are checked before anything is stored: 0.5 and -1 are accepted, while
		// -2, NaN and infinity throw, as do codes other than the named constants.
		Objects.requireNonNull(type, "type");
		if (typeOfXgramFreq != TYPE_FREQ && typeOfXgramFreq != TOKEN_FREQ) {
			throw new IllegalArgumentException("Expected TYPE_FREQ or TOKEN_FREQ: " + typeOfXgramFreq);
		}
		if (minMaxFreq != MIN_FREQ && minMaxFreq != MAX_FREQ) {
			throw new IllegalArgumentException("Expected MIN_FREQ or MAX_FREQ: " + minMaxFreq);
		}
		if (!Double.isFinite(value) || (value < 0 && value != -1)) {
			throw new IllegalArgumentException("Frequency bound must be finite and nonnegative, or -1 to disable it: " + value);
		}
		switch(type) {
		case BIGRAMS:
			if(typeOfXgramFreq == TYPE_FREQ) {
				if(minMaxFreq == MIN_FREQ) { this.bigramMinTypeFreq = value; }
				else { this.bigramMaxTypeFreq = value; }
			}else {
				if(minMaxFreq == MIN_FREQ) { this.bigramMinTokenFreq = value; }
				else { this.bigramMaxTokenFreq = value; }
			}
			break;		
		case TRIGRAMS:
			if(typeOfXgramFreq == TYPE_FREQ) {
				if(minMaxFreq == MIN_FREQ) { this.trigramMinTypeFreq = value; }
				else { this.trigramMaxTypeFreq = value; }
			}else {
				if(minMaxFreq == MIN_FREQ) { this.trigramMinTokenFreq = value; }
				else { this.trigramMaxTokenFreq = value; }
			}
			break;
		// Monogram bounds are rejected only after all other checks pass; no field is changed.
		case MONOGRAMS:
			throw new IllegalArgumentException("Frequency bounds are supported only for bigrams and trigrams");
		default: break;
		}
	}


	/**
	 * Any combination without a stored bound, including monograms and unknown codes, returns -1,
	 * the same as a disabled bound.
	 */
	public final double getXgramsMinMax(XgramType type, int typeOfXgramFreq, int minMaxFreq){
		switch(type) {
		case BIGRAMS:
			if(typeOfXgramFreq == TYPE_FREQ) {
				if(minMaxFreq == MIN_FREQ) { return this.bigramMinTypeFreq; }
				if(minMaxFreq == MAX_FREQ) { return this.bigramMaxTypeFreq; }
			}else if(typeOfXgramFreq == TOKEN_FREQ) {
				if(minMaxFreq == MIN_FREQ) { return this.bigramMinTokenFreq; }
				if(minMaxFreq == MAX_FREQ) { return this.bigramMaxTokenFreq; }
			}
			break;	
		case TRIGRAMS:
			if(typeOfXgramFreq == TYPE_FREQ) {
				if(minMaxFreq == MIN_FREQ) { return this.trigramMinTypeFreq; }
				if(minMaxFreq == MAX_FREQ) { return this.trigramMaxTypeFreq; }
			}else if(typeOfXgramFreq == TOKEN_FREQ) {
				if(minMaxFreq == MIN_FREQ) { return this.trigramMinTokenFreq; }
				if(minMaxFreq == MAX_FREQ) { return this.trigramMaxTokenFreq; }
			}
			break;
		default: break;
		}
		return -1;		
	}

	// Shows the file chooser and loads the selected n-gram file
	public final void cmdLoadXgrams(CriteriaGUI dlg) {		
		// The chooser opens at the last path used, and the accessory panel lets the user pick an
		// encoding.
		JFileChooser fc = new JFileChooser(this.main.gCurrentPath);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt");
		fc.setFileFilter(filter);
		JComboBox<String> jc = new JComboBox<>();
		fc.setAccessory(main.addFileEncodingInfoPanel(jc));		
		//	set the dialogue box
		fc.setDialogTitle("Select File...");              
		int returnVal = FileDialogs.showOpen(fc, dlg);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File inputFile = fc.getSelectedFile();
			this.main.gCurrentPath = inputFile.getPath(); // update path in case modified
			// The encoding combo is read only when FileDialogs.usesNative() is false.
			if(!FileDialogs.usesNative()) this.main.gCurrentFileEncoding = TextEncoding.setting((String)jc.getSelectedItem());
			if(dlg != null) {
				// The dialog loads the file with its own progress display.
				dlg.loadCriteriaFiles(List.of(inputFile), true);
			}else {
				// Without a dialog the file loads on a MyThread, so the caller does not wait.
				MyThread thread = new MyThread();
				thread.setCriteriaPointers(this, null);
				thread.setFunction(MyThread.Type.LOAD_FILE_XGRAMS);
				thread.setFile(inputFile);
				thread.start();
			}
		}
	}
	
	public final void loadFileForXgrams(CriteriaGUI dlg, File inputFile) {
		// The length is capped at Integer.MAX_VALUE for the progress display, so a 3 GB file
		// reports 2147483647.
		String fileName = inputFile.getName();
		long fileLength = inputFile.length();   
		try (FileInputStream BigramFileInputStream = new FileInputStream(inputFile)) {
			getXgrams(dlg, fileName, (int)Math.min(Integer.MAX_VALUE, fileLength), BigramFileInputStream);
		} catch (IOException e) {
			// When the file cannot be opened, getXgrams is never reached, so the dialog's import
			// state is closed here instead.
			LOGGER.log(Level.SEVERE, "Error: Unable to load file: {0}", e.toString());
			if(dlg != null) {
				SwingTasks.run(dlg::finishXgramImport);
			}
		}
	}
	
	/**
	 * Steps: read the frequency rows, ask about missing frequencies, check the language, build and
	 * install the tables, then report skipped or duplicate rows. Cancellation at any point leaves
	 * the old tables in place, and finishXgramImport always runs in finally.
	 */
	public final void getXgrams(CriteriaGUI dlg, String fileName, int fileLength, FileInputStream stream) {
		if(dlg != null) {
			SwingTasks.run(dlg::beginXgramImport);
		}
		try (TextEncoding.Scope inputEncoding = TextEncoding.track()) {
			if(dlg != null) {
				SwingTasks.run(() -> dlg.beginXgramReading(fileLength));
			}
			// The one-element array lets the callback update the time of the last report; updates
			// are sent at most once every 50 ms (50,000,000 ns).
			long[] lastReadProgress = new long[] { System.nanoTime() };
			FrequencyImport.Report report =  FrequencyImport.read(stream,
					this.main.gCurrentFileEncoding, this.main.gConvertToLowerCase,
					caseLocale(), charactersRead -> {
				XgramCollection.checkCancelled(() -> dlg != null && dlg.xgramCancellationRequested());
				long now = System.nanoTime();
				if(dlg != null && now - lastReadProgress[0] >= 50_000_000) {
					try {
						// The channel position of the stream stands for the bytes read so far,
						// capped to int.
						int bytesRead = (int) Math.min(Integer.MAX_VALUE, stream.getChannel().position());
						SwingTasks.run(() -> dlg.updateXgramReading(bytesRead));
					} catch(IOException ioException) {
						// IOException cannot leave the callback unchecked, so it is wrapped.
						throw new UncheckedIOException(ioException);
					}
					lastReadProgress[0] = now;
				}
			});
			XgramCollection.checkCancelled(() -> dlg != null && dlg.xgramCancellationRequested());

			// Without a dialog, or when no row lacks a frequency, rows missing a frequency are
			// skipped without asking.
			FrequencyImport.MissingMode missingMode = FrequencyImport.MissingMode.SKIP;
			if(dlg != null && report.missingCount() > 0) {
				missingMode = SwingTasks.call(() -> dlg.xgramCancellationRequested()
						? FrequencyImport.MissingMode.CANCEL
						: dlg.chooseMissingFrequencies(fileName, report));
			}
			if(missingMode == FrequencyImport.MissingMode.CANCEL) { return; }

			List<StrElement> importedWordList = report.words(missingMode,
					() -> dlg != null && dlg.xgramCancellationRequested());
			if(dlg != null) {
				// The user can stop a language-mismatch import; a refusal or a pending
				// cancellation returns before any table changes.
				String intendedLanguage = SwingTasks.call(this.main::selectedLanguageForDetection);
				App.LanguageWarning warning = this.main.detectLanguageMismatch(
						fileName, intendedLanguage, report.detectionWords());
				if(warning != null && !SwingTasks.call(() -> !dlg.xgramCancellationRequested()
						&& AppGUI.resolveLanguageWarning(dlg, this.main, dlg.pseudoGUI, warning))) {
					return;
				}
			}
			// False means the import was cancelled before commit, so the later warnings are
			// skipped.
			if (!collectXgramWords(dlg, fileName, importedWordList, false)) { return; }

			if(report.invalidCount() > 0) {
				LOGGER.log(Level.WARNING, "Skipped {0} invalid frequency rows",
						report.invalidCount());
			}
			if (report.zeroCount() > 0) {
				LOGGER.log(Level.WARNING, "Skipped {0} zero-frequency rows", report.zeroCount());
				if(dlg != null) {
					// wordList was just replaced by installXgramCollection, so this reports the
					// size of the new word list.
					SwingTasks.run(() -> dlg.showZeroFrequencyError(
							fileName, report.zeroCount(), report.zeroLines(),
							wordList.size()));
				}
			}
			if(dlg != null && report.duplicateCount() > 0) {
				SwingTasks.run(() -> dlg.showDuplicateWordsWarning(fileName, report));
			}
		}catch (CancellationException cancellation) {
			LOGGER.log(Level.FINE, "N-gram collection cancelled");
		}catch(IOException ioexception) {
			LOGGER.log(Level.SEVERE, "Error reading frequency file: {0}", ioexception.toString());
		}finally {
			if(dlg != null) {
				SwingTasks.run(dlg::finishXgramImport);
			}
		}
	}
	/**
	 * dlg is used without a null check here, so callers must pass a dialog. A lexicon without
	 * frequencies gives every word weight 1.0.
	 */
	final void collectLexiconXgrams(CriteriaGUI dlg, LexiconSnapshot lexicon) {
		try {
			List<BigDecimal> frequencies = lexicon.frequencies();
			// A frequency counts as missing when it is null, zero or less, or not finite as a
			// double.
			int withoutFrequency = 0;
			if (frequencies != null) {
				for (BigDecimal frequency : frequencies) {
					XgramCollection.checkCancelled(dlg::xgramCancellationRequested);
					if (frequency == null || frequency.doubleValue() <= 0
							|| !Double.isFinite(frequency.doubleValue())) {
						withoutFrequency++;
					}
				}
			}
			// No frequency list means ONE_FOR_ALL; all frequencies valid means SKIP, which then
			// drops nothing; otherwise the user chooses.
			FrequencyImport.MissingMode missingMode = frequencies == null
					? FrequencyImport.MissingMode.ONE_FOR_ALL
					: (withoutFrequency == 0 ? FrequencyImport.MissingMode.SKIP
							: SwingTasks.call(() -> dlg.xgramCancellationRequested()
									? FrequencyImport.MissingMode.CANCEL
									: dlg.chooseLexiconFrequencies(lexicon.name(), lexicon.words().size())));
			if (missingMode == FrequencyImport.MissingMode.CANCEL) { return; }

			List<StrElement> words = new ArrayList<>();
			// In modes other than ONE_FOR_ALL, words with a missing or invalid frequency are left
			// out.
			for (int index = 0; index < lexicon.words().size(); index++) {
				XgramCollection.checkCancelled(dlg::xgramCancellationRequested);
				BigDecimal frequency = frequencies == null ? null : frequencies.get(index);
				if (missingMode == FrequencyImport.MissingMode.ONE_FOR_ALL) {
					words.add(new StrElement(lexicon.words().get(index), 1.0));
				} else if (frequency != null && frequency.doubleValue() > 0
						&& Double.isFinite(frequency.doubleValue())) {
					words.add(new StrElement(lexicon.words().get(index), frequency.doubleValue()));
				}
			}
			// The lexicon's own recorded encoding is installed instead of the currently tracked
			// one.
			collectXgramWords(dlg, lexicon.name(), words, true,
					lexiconInputEncoding(lexicon.identity()));
		} catch (CancellationException cancellation) {
			LOGGER.log(Level.FINE, "N-gram collection cancelled");
		} finally {
			SwingTasks.run(dlg::finishXgramImport);
		}
	}
	private boolean collectXgramWords(CriteriaGUI dlg, String source,
			List<StrElement> words, boolean lexicon) {
		// Uses the encoding tracked by the TextEncoding scope of the running import.
		return collectXgramWords(dlg, source, words, lexicon,
				TextEncoding.currentEncoding());
	}
	private boolean collectXgramWords(CriteriaGUI dlg, String source,
			List<StrElement> words, boolean lexicon, InputEncoding encoding) {
		BooleanSupplier cancelled = () -> dlg != null && dlg.xgramCancellationRequested();
		XgramCollection.checkCancelled(cancelled);
		// A null unit list means letter mode; the copy fixes the inventory the build uses even if
		// characterList is replaced meanwhile.
		List<String> units = usesLetterInventory() || characterList == null
				? null : List.copyOf(characterList);
		int total = words.size();
		if(dlg != null) { SwingTasks.run(() -> dlg.beginXgramCalculation(total)); }
		long[] lastProgressUpdate = new long[] { System.nanoTime() };
		XgramCollection.Data data = XgramCollection.build(words, units, current -> {
			long now = System.nanoTime();
			// The final count is always reported, while intermediate counts are throttled to one
			// every 50 ms.
			if(dlg != null && (current == total || now - lastProgressUpdate[0] >= 50_000_000)) {
				SwingTasks.run(() -> dlg.updateXgramCalculation(current, total));
				lastProgressUpdate[0] = now;
			}
		}, cancelled);
		// Without a dialog nothing can cancel after the build, so the result is installed
		// directly.
		if(dlg == null) {
			installXgramCollection(source, data, lexicon, encoding);
			return true;
		}
		// The last cancellation check and the install run together as one task on the event
		// thread, so a cancel seen there prevents the commit.
		return SwingTasks.call(() -> {
			if(dlg.xgramCancellationRequested()) { return false; }
			installXgramCollection(source, data, lexicon, encoding);
			dlg.xgramCollectionCommitted();
			return true;
		});
	}
	/**
	 * All tables are replaced together; the bigram and trigram checks are turned on, including the
	 * position-specific ones, only when the monogram table is not empty.
	 */
	private void installXgramCollection(String source, XgramCollection.Data data,
			boolean lexicon, InputEncoding encoding) {
		this.xgramInputEncoding = encoding;
		this.xgramFileName = source;
		this.xgramFromLexicon = lexicon;
		this.wordList = new ArrayList<>(data.words());
		this.monogramList = data.monograms();
		this.bigramList = data.bigrams();
		this.trigramList = data.trigrams();
		setXgramChecks(!this.monogramList.isEmpty());
	}
	
	/**
	 * add a 1-gram
	 * @param item the string with the key
	 * @param freq the frequency to add
	 */
	public final void addMonograms(String item, double freq){
		// The target table must exist; these helpers add to whatever tables are currently
		// installed.
		addNgrams (item, freq, 1, this.monogramList);
	}
	
	/**
	 * Add a 2-gram
	 * @param item the string with the key
	 * @param freq the frequency to add
	 */
	public final void addBigrams(String item, double freq){
		// this item may be longer than 2 chars, add all subsets thereof
		addNgrams (item, freq, 2, this.bigramList);
	}
	
	/**
	 * Check to see if the string is in the database of allowed values
	 * It only uses token frequency.
	 * @param pseudo1 the pseudoword in question
	 * @return true if the word passes as okay
	 */
	public final boolean checkPseudowordBigrams(String pseudo1){

		// Only the token-frequency bounds are applied here; type-frequency bounds are not read by
		// this check.
		return checkNgrams(pseudo1, 2, this.bigramList, this.checkBigramsPosSpecific, this.bigramMinTokenFreq,  this.bigramMaxTokenFreq);
	}
	
	public final void cmdSaveXgrams(XgramsGUI dlg, XgramType type){
		JFileChooser fc = new JFileChooser(this.main.gCurrentPath);
		fc.setAcceptAllFileFilterUsed(false);
		this.main.configureExportChooser(fc, type.name().toLowerCase(Locale.ROOT));
		int returnVal = FileDialogs.showSave(fc, dlg);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The export format's extension is applied to the chosen path, which may change the
			// file name.
			File outFile = TabularExport
					.withExtension(fc.getSelectedFile().toPath(), this.main.exportFormat())
					.toFile();
			// Ask before overwriting unless a native dialog already confirmed this exact file.
			if((!FileDialogs.usesNative() || !outFile.equals(fc.getSelectedFile()))
					&& outFile.exists()
					&& JOptionPane.showConfirmDialog(dlg, "Replace " + outFile.getName() + "?",
					"Replace Existing File", JOptionPane.YES_NO_OPTION)
					!= JOptionPane.YES_OPTION) {
				return;
			}
			this.main.gCurrentPath = outFile.getPath(); // update path in case modified
			if (outFile != null) {
				MyThread thread = new MyThread();
				thread.setCriteriaPointerXgrams(this, dlg);
				thread.setFunction(MyThread.Type.SAVE_FILE_XGRAM);
				thread.setFile(outFile);
				thread.setType(type);
				thread.start();
			} else {
				LOGGER.log(Level.SEVERE, "Unable to save Xgram file: {0}", outFile.getName());
			}
		}
	}
	/**
	 * Export failures are logged and, when a dialog exists, shown in a message box on the event
	 * thread.
	 */
	public void saveXgramFile(XgramsGUI dlg, File outFile, XgramType type) {
		try {
			exportXgrams(outFile.toPath(), type, main.exportOptions(xgramInputEncoding));
		} catch (IOException exception) {
			LOGGER.log(Level.SEVERE, "Unable to save n-grams", exception);
			if (dlg != null) {
				SwingTasks.run(() -> JOptionPane.showMessageDialog(dlg,
						LineSpacing.message(exception.getMessage()), "Unable to Save",
						JOptionPane.ERROR_MESSAGE));
			}
		}
	}

	/**
	 * Index 0 is labelled "All positions" and later indexes by number. Each table is copied before
	 * sorting, so the stored order is unchanged; with no table loaded only the header is written.
	 */
	final void exportXgrams(Path file, XgramType type, TabularExport.Options options)
			throws IOException {
		List<List<StrElement>> selected = switch (type) {
			case BIGRAMS -> bigramList;
			case TRIGRAMS -> trigramList;
			case MONOGRAMS -> monogramList;
		};
		TabularExport.write(file, options, "N-gram frequencies",
				List.of("Position", "N-gram", "Type_Frequency", "Token_Frequency"), rows -> {
			if (selected == null) { return; }
			for (int position = 0; position < selected.size(); position++) {
				List<StrElement> entries = new ArrayList<>(selected.get(position));
				entries.sort(new MyStrElementComparator());
				for (StrElement entry : entries) {
					rows.row(List.of(position == 0 ? "All positions" : position,
							entry.getStr(), entry.getCounter(), entry.getFrequency()));
				}
			}
		}, () -> false);
	}
	
	/**
	 * Unlike exportXgrams, these writers sort the stored position lists in place before printing
	 * them.
	 */
	public final void writeMonograms(XgramsGUI dlg, PrintStream saveFileOutputStream) {
		int count=0;
		int j = 0;
		List<StrElement> tmpList;
		ListIterator<StrElement>itr;
		
		ListIterator<List<StrElement>>itr22= this.monogramList.listIterator();
		while(itr22.hasNext()) {
			tmpList = itr22.next();
			if(j == 0) { saveFileOutputStream.println("# All positions\t");
			}else {	saveFileOutputStream.println("# Position: " + j);  }
			// print out the title of columns
			saveFileOutputStream.println("# Unit\tType_Frequency\tToken_Frequency");
			Collections.sort(tmpList, new MyStrElementComparator());
			itr = tmpList.listIterator();
			while(itr.hasNext()) {
				StrElement fm = itr.next();
				saveFileOutputStream.println(fm.toString());  
				count++;
			}
			saveFileOutputStream.println();	
			j++;
		}  
		LOGGER.log(Level.INFO, "Number of monograms saved: {0}", count);
	}

	/**
	 * Same layout as writeMonograms, with bigram headings and a blank line after each position.
	 */
	public final void writeBigrams(XgramsGUI dlg, PrintStream saveFileOutputStream) {
		int count=0;
		int j=0;
		List<StrElement> tmpList;
		ListIterator<StrElement>itr;
		ListIterator<List<StrElement>>itr22= this.bigramList.listIterator();
		while(itr22.hasNext()) {
			tmpList = itr22.next();
			if(j == 0) { saveFileOutputStream.println("All positions "); 
			}else {	saveFileOutputStream.println("Position:\t" + j);  }
			// print out the title of columns
			saveFileOutputStream.println("# Bigram\tType_Frequency\tToken_Frequency");
			Collections.sort(tmpList, new MyStrElementComparator());
			itr = tmpList.listIterator();
			while(itr.hasNext() ) {
				StrElement fm = itr.next();
				saveFileOutputStream.println(fm.toString()); 
				count++;
			}			
			saveFileOutputStream.println();	
			j++;
		}
		LOGGER.log(Level.INFO, "Number of bigrams saved: {0}", count);
	}

	/**
	 * Same layout as writeBigrams for trigram tables.
	 */
	public final void writeTrigrams(XgramsGUI dlg, PrintStream saveFileOutputStream) {
		int count=0;
		int j=0;
		List<StrElement> tmpList;
		ListIterator<StrElement>itr;
		ListIterator<List<StrElement>>itr22= this.trigramList.listIterator();
		while(itr22.hasNext()) {
			tmpList = itr22.next();
			if(j== 0) {	saveFileOutputStream.println("All positions "); 
			}else {	saveFileOutputStream.println("Position:\t" + j);  }
			// print out the title of columns
			saveFileOutputStream.println("# Trigram\tType_Frequency\tToken_Frequency");
			Collections.sort(tmpList, new MyStrElementComparator());
			itr = tmpList.listIterator();
			while(itr.hasNext() ) {
				StrElement fm = itr.next();
				saveFileOutputStream.println(fm.toString()); 
				count++;
			}			
			j++;
		}
		LOGGER.log(Level.INFO, "Number of trigrams saved: {0}", count);
	}
	
	/**
	 *	add a 3-gram
	 * @param item the string with the key
	 * @param freq the frequency to add
	 */
	public final void addTrigrams(String item, double freq){
		addNgrams (item, freq, 3,this.trigramList);
	}
	
	/**
	 * Check to see if the string is in the database of allowed values
	 * It only uses token frequency.
	 * @param pseudo1 the pseudoword in question
	 * @return true if the word passes
	 */
	public final boolean checkPseudowordTrigrams(String pseudo1){
		return checkNgrams(pseudo1, 3, this.trigramList, this.checkTrigramsPosSpecific, this.trigramMinTokenFreq, this.trigramMaxTokenFreq);
	}
	
	/**
	 * Add a 1,2,3,4-gram
	 * @param item the string with the key
	 * @param freq the frequency to add
	 * @param typeOfGram 1 for 1-gram, 2 for 2-gram, 3 for 3-gram, 4 for 4-gram,...
	 * @param tag the database: index 0 for all positions, index n for position n
	 */
	private void addNgrams(String item, double freq, int typeOfGram, List<List<StrElement>> tag){
		// Example for "cat" with n = 2: "ca" is added at index 1 and "at" at index 2, and each is
		// also added at index 0. The table grows with empty lists as needed; a word shorter than n
		// adds nothing.
		String xgramStr;
		int index=0;
		List<String> strItem = this.units(item);
		for (int j=0; j<= strItem.size() - typeOfGram; j++){
			// index to allow for 0 to capture the total 
			index = j + 1;
			xgramStr = String.join("", strItem.subList(j, j+typeOfGram));
			// if array is not big enough just add blanks
			while(tag.size() <= index) tag.add(new ArrayList<>());
			addGram(tag.getFirst(), xgramStr, freq);
			addGram(tag.get(index), xgramStr, freq);
		}
	}
	/**
	 * Finds an existing entry with indexOf and a zero-frequency probe; a new entry starts with
	 * freq, while a repeat adds freq and calls inc. The lookup is a linear scan of the list.
	 */
	private static void addGram(List<StrElement> list, String str, double freq) {
		int index = list.indexOf(new StrElement(str, 0.0));
		if (index < 0) {
			list.add(new StrElement(str, freq));
		} else { // got to increment freq.
			list.get(index).addFrequency(freq);
			list.get(index).inc();
		}
	}
	/**
	 * Check to see if the string is in the database of allowed values
	 * @param pseudo1 the pseudoword in question
	 * @param typeOfGram 1 for 1-gram, 2 for 2-gram, 3 for 3-gram, 4 for 4-gram
	 * @return true or false value
	 */
	private boolean checkNgrams(String pseudo1, int typeOfGram, List<List<StrElement>> tag, boolean posSpecific, double minTokenFreq, double maxTokenFreq){
		// A word shorter than n passes without a lookup; otherwise a missing or empty table fails.
		// Position-specific lookups use index j + 1, so "dog" needs "do" at 1 and "og" at 2, and
		// it fails if the table has no index 2.
		int j, index,indexOfArray=0; 
			List<String> strItem= units(pseudo1);
			// add minor protection against borderline cases
			if (strItem.size() < typeOfGram) { return true; }
			if (tag == null || tag.isEmpty() ) { return false; }
			for (j=0; j<= strItem.size() - typeOfGram; j++){				        	
				// index to allow for 0 to capture the total
				if(posSpecific) { index = j + 1; }
				else { index = 0; }
				if (index >= tag.size() ) { return false; }
				List<StrElement> list = tag.get(index);
				indexOfArray = list.indexOf(new StrElement(String.join("",strItem.subList(j, j+typeOfGram)), 0.0));
				if (indexOfArray < 0){ return false; } // not present, fail it
				double freq = list.get(indexOfArray).getFrequency();
				// A non-finite stored frequency always fails, before the bounds are checked.
				if (!Double.isFinite(freq)) { return false; }
				// Each enabled bound is inclusive: a frequency equal to the minimum or maximum
				// passes.
				if (minTokenFreq != -1 && freq < minTokenFreq ) { return false; }
				if (maxTokenFreq != -1 && freq > maxTokenFreq ) { return false; }
			}  // passed all criteria
			return true;
	}
	
	/**
	 * Discards the loaded n-gram data and turns off the n-gram checks.
	 */
	public final void clearXgramDatabases(){
		// The checks are turned off first, so no check reads the tables after they are set to
		// null.
		setXgramChecks(false);
		xgramFileName = null;
		xgramFromLexicon = false;
		wordList = null;
		monogramList = null;
		bigramList = null;
		trigramList = null;
	}

	/**
	 * One flag drives all four checks, so the position-specific variants are switched on with the
	 * plain ones.
	 */
	private void setXgramChecks(boolean checked) {
		checkBigrams = checked;
		checkTrigrams = checked;
		checkBigramsPosSpecific = checked;
		checkTrigramsPosSpecific = checked;
	}

	public final List<String> getCharacterList(){	return this.characterList; }
	
	/**
	 * Stores an empty list, which in unit mode also drops the n-gram tables if the old list was
	 * not empty.
	 */
	public final void emptyCharacterDatabase(){
		setCharacterUnits(List.of(), null,
				UnitImport.Format.CHARACTERS_FROM_WORDS);
	}

	/** Opens the unit-inventory picker for text, CSV and Excel files. */
	public final void cmdLoadCharacterDatabaseFile(CriteriaGUI dlg) {
		// Accepts text, CSV and Excel inventories; the encoding combo is read as in cmdLoadXgrams.
		JFileChooser fc = new JFileChooser(this.main.gCurrentPath);
		JComboBox<String> jc = new JComboBox<>();
		fc.setAccessory(main.addFileEncodingInfoPanel(jc));
		fc.setDialogTitle("Select Unit Inventory File...");
		fc.setFileFilter(new FileNameExtensionFilter(
				"Unit inventories (text, CSV, Excel)", "txt", "csv", "xlsx"));
		int returnVal = FileDialogs.showOpen(fc, dlg);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File inputFile = fc.getSelectedFile();
			this.main.gCurrentPath = inputFile.getPath(); // update path in case modified
			if(!FileDialogs.usesNative()) this.main.gCurrentFileEncoding = TextEncoding.setting((String)jc.getSelectedItem());
			if (inputFile != null) {
				if(dlg != null) { dlg.loadCharacterFile(inputFile); }
				else{	
					MyThread thread = new MyThread();
					thread.setCriteriaPointers(this,null);
					thread.setFunction(MyThread.Type.LOAD_CHAR_DATABASE);
					thread.setFile(inputFile);
					thread.start();
				}
			} else System.out.println("Error: Unable to open file");
		}	
	}
	
	public final void loadFileForCharacterDB(CriteriaGUI dlg, File inputFile) {
		try {
			// Tabular files are read as one unit per line; plain text is split into characters
			// from words.
			UnitInventoryFiles.Loaded loaded =
					UnitInventoryFiles.read(inputFile.toPath(),
							main.gCurrentFileEncoding, main.exportDelimiter());
			UnitImport.Format format = loaded.tabular()
					? UnitImport.Format.ONE_UNIT_PER_LINE
					: UnitImport.Format.CHARACTERS_FROM_WORDS;
			UnitImport.Report report = UnitImport.parse(loaded.text(), format,
					loaded.tabular(), !loaded.tabular());
			setCharacterUnits(report.units(), inputFile.getName(), format);
			// Assigned after setCharacterUnits, which resets the encoding to NONE.
			characterInputEncoding = loaded.encoding();
			if(dlg != null) { SwingTasks.run(dlg::characterUnitsChanged);	}
			
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Error reading unit inventory file: {0}", e.toString());
		}
		
	}
	
	/**
	 * Always splits the text into characters from words; the encoding tracked during the read is
	 * stored after the units.
	 */
	public final void getCharacters(CriteriaGUI dlg, String fileName, int fileLength, FileInputStream characterFileInputStream) {
		try (TextEncoding.Scope input = TextEncoding.track()) {
			String text = UnitImport.read(characterFileInputStream, this.main.gCurrentFileEncoding);
			UnitImport.Report report = UnitImport.parse(text,
					UnitImport.Format.CHARACTERS_FROM_WORDS, false);
			setCharacterUnits(report.units(), fileName,
					UnitImport.Format.CHARACTERS_FROM_WORDS);
			characterInputEncoding = input.encoding();
			if(dlg != null) { SwingTasks.run(dlg::characterUnitsChanged); }
		}catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Error reading character file: {0}", e.toString());			
		}
	}
		
	/**
	 * Compares the character's one-character string with the units; false when no list is loaded.
	 */
	public final boolean CharacterInList(Character theChar){
		return this.characterList != null && this.characterList.contains(theChar.toString());
	}
	//------------------------------------------------------
	public final List<List<String>> getLexiconList(){
		return this.lexiconList;
	}
	//------------------------------------------------------

	/** @return lexicon names in the same order as {@link #getLexiconList()}. */
	public final List<String> getLexiconNameList(){ return this.lexiconNameList; }
	/**
	 * Null for an index out of range or for a lexicon imported without any parsable frequency.
	 */
	final List<BigDecimal> getLexiconFrequencies(int index) {
		synchronized(lexiconLock) {
			if(this.lexiconList == null || index < 0 || index >= this.lexiconList.size()) {
				return null;
			}
			return this.lexiconFrequencies.get(this.lexiconList.get(index));
		}
	}
	final List<BigDecimal> getLexiconDocumentCounts(int index) {
		synchronized(lexiconLock) {
			if(this.lexiconList == null || index < 0 || index >= this.lexiconList.size()) {
				return null;
			}
			return this.lexiconDocumentCounts.get(this.lexiconList.get(index));
		}
	}
	/**
	 * The identity of the most recently added lexicon, or null when none is loaded.
	 */
	final Object lastLexiconIdentity() {
		synchronized(lexiconLock) {
			return this.lexiconList == null || this.lexiconList.isEmpty()
					? null : this.lexiconList.getLast();
		}
	}
	/**
	 * The snapshot saved with each entry lets lexiconNgrams detect a changed lexicon behind the
	 * same identity.
	 */
	private record CachedNgrams(LexiconSnapshot snapshot, LexiconNgrams ngrams) {}
	private final Map<Object, CachedNgrams> ngramCache = new IdentityHashMap<>();
	/**
	 * Identities whose n-grams are being built; other callers for the same identity wait instead
	 * of building twice.
	 */
	private final Set<Object> ngramsBuilding = Collections.newSetFromMap(new IdentityHashMap<>());

	static {
		LOGGER.setParent(Pseudo.LOGGER);
	}

	/**
	 * Waiters recheck every 100 ms so they can stop on cancellation or interrupt. A cached entry
	 * is used only if its words and frequencies still equal the snapshot's. The build runs outside
	 * the lock, and finally always clears the marker and wakes waiters, even when the build fails.
	 */
	final LexiconNgrams lexiconNgrams(LexiconSnapshot lexicon, BooleanSupplier cancelled) {
		Object identity = lexicon.identity();
		synchronized(ngramCache) {
			while (ngramsBuilding.contains(identity)) {
				if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
					throw new CancellationException();
				}
				try { ngramCache.wait(100); }
				catch (InterruptedException interrupted) {
					Thread.currentThread().interrupt();
					throw new CancellationException();
				}
			}
			CachedNgrams cached = ngramCache.get(identity);
			if (cached != null && cached.snapshot().words().equals(lexicon.words())
					&& Objects.equals(cached.snapshot().frequencies(), lexicon.frequencies())) {
				return cached.ngrams();
			}
			ngramsBuilding.add(identity);
		}
		try {
			LexiconNgrams built = new LexiconNgrams(lexicon.words(), lexicon.frequencies(), cancelled);
			synchronized(ngramCache) {
				ngramCache.put(identity, new CachedNgrams(lexicon, built));
				return built;
			}
		} finally {
			synchronized(ngramCache) {
				ngramsBuilding.remove(identity);
				ngramCache.notifyAll();
			}
		}
	}

	/** Immutable copy for background matching; the identity is the committed lexicon object. */
	record LexiconSnapshot(String name, Object identity, List<String> words,
			List<BigDecimal> frequencies, List<BigDecimal> documentCounts) {
		/**
		 * Leaves documentCounts null.
		 */
		LexiconSnapshot(String name, Object identity, List<String> words,
				List<BigDecimal> frequencies) {
			this(name, identity, words, frequencies, null);
		}
	}
	/** Combo-box item that shows a lexicon name. */
	static final class LexiconChoice {
		private final String name;
		LexiconChoice(String name) { this.name = name; }
		@Override public String toString() { return name; }
	}

	/**
	 * Copies each word list and the frequency and document-count lists, so background matching
	 * reads data that later imports or removals cannot change.
	 */
	final List<LexiconSnapshot> lexiconSnapshots() {
		synchronized(lexiconLock) {
			if(this.lexiconList == null || this.lexiconNameList == null) { return List.of(); }
			List<LexiconSnapshot> snapshots = new ArrayList<>();
			for(int i = 0; i < this.lexiconList.size(); i++) {
				List<String> identity = this.lexiconList.get(i);
				List<BigDecimal> frequencies = this.lexiconFrequencies.get(identity);
				List<BigDecimal> documentCounts = this.lexiconDocumentCounts.get(identity);
				snapshots.add(new LexiconSnapshot(this.lexiconNameList.get(i), identity,
						List.copyOf(identity), frequencies == null ? null
						: Collections.unmodifiableList(new ArrayList<>(frequencies)),
						documentCounts == null ? null
						: Collections.unmodifiableList(new ArrayList<>(documentCounts))));
			}
			return List.copyOf(snapshots);
		}
	}

	final void addLexiconListener(Runnable listener) { this.lexiconListeners.add(listener); }
	final void removeLexiconListener(Runnable listener) {
		this.lexiconListeners.remove(listener);
	}
	/**
	 * Always posted to the event thread, even when no listener is registered.
	 */
	private void notifyLexiconsChanged() {
		SwingUtilities.invokeLater(() -> this.lexiconListeners.forEach(Runnable::run));
	}

	/**
	 * Returns early when the chooser is cancelled; otherwise loads through the dialog or on a
	 * MyThread.
	 */
	public final void cmdLoadLexicon(CriteriaGUI dlg) {
		File inputFile = chooseLexiconFile(dlg);
		if (inputFile == null) { return; }
		if (dlg != null) {
			dlg.loadCriteriaFiles(List.of(inputFile), false);
		} else {
			MyThread thread = new MyThread();
			thread.setCriteriaPointers(this,null);
			thread.setFunction(MyThread.Type.LOAD_LEXICON);
			thread.setFile(inputFile);
			thread.start();
		}
	}

	/**
	 * Returns null when the user cancels or no file is selected; otherwise updates the current
	 * path and, for Swing choosers, the encoding.
	 */
	final File chooseLexiconFile(Component owner) {
		JFileChooser fc = new JFileChooser(this.main.gCurrentPath);
		fc.setFileFilter(new FileNameExtensionFilter(
				"Lexicon files (TXT, CSV, XLSX)", "txt", "csv", "xlsx"));
		JComboBox<String> jc = new JComboBox<>();
		fc.setAccessory(main.addFileEncodingInfoPanel(jc));
		fc.setDialogTitle("Select Lexicon File...");
		if (FileDialogs.showOpen(fc, owner) != JFileChooser.APPROVE_OPTION) { return null; }
		File inputFile = fc.getSelectedFile();
		if (inputFile == null) { return null; }
		this.main.gCurrentPath = inputFile.getPath();
		if (!FileDialogs.usesNative()) {
			this.main.gCurrentFileEncoding = TextEncoding.setting((String) jc.getSelectedItem());
		}
		return inputFile;
	}

	public final void loadFileForWords(CriteriaGUI dlg, File inputFile){
		 loadFileForWords(dlg, dlg, inputFile);
	}

	/**
	 * Tables show the column dialog when they have three or more columns or a header with a
	 * document-count column. Without a dialog, a table wider than three columns fails with a
	 * message asking for the lexicon window; other tables use the default selection.
	 */
	final void loadFileForWords(CriteriaGUI dlg, Component dialogOwner, File inputFile) {
		String fileName = inputFile.getName();
		long fileLength = inputFile.length();
		try {
			try (TextEncoding.Scope inputEncoding = TextEncoding.track()) {
				if (LexiconTableImport.tabular(fileName)) {
					LexiconTableImport.Inspection inspection =
							LexiconTableImport.inspect(inputFile, this.main.gCurrentFileEncoding);
					// Let the user map the columns when the table has auxiliary columns.
					boolean showDialog = inspection.columns() >= 3
							|| (inspection.header()
							&& LexiconTableImport.defaultSelection(inspection).documentCount() >= 0);
					LexiconTableImport.Selection selection;
					if(showDialog && dlg != null && !GraphicsEnvironment.isHeadless()) {
						selection = SwingTasks.call(() -> LexiconColumnDialog.show(
								dialogOwner, fileName, inspection));
						// A null selection means the user closed the column dialog, so nothing is
						// imported.
						if(selection == null) { return; }
					} else {
						if(inspection.columns() > 3) {
							throw new IOException("Select the word, frequency, and document-count "
									+ "columns in the lexicon window.");
						}
						selection = LexiconTableImport.defaultSelection(inspection);
					}
					importLexiconRows(dlg, dialogOwner, fileName,
							(int) Math.min(fileLength, Integer.MAX_VALUE),
							(consume, progress) -> LexiconTableImport.read(inputFile,
									this.main.gCurrentFileEncoding, selection, consume));
				} else {
					try (FileInputStream lexiconFileInputStream = new FileInputStream(inputFile)) {
						getWords(dlg, dialogOwner, fileName,
								(int) Math.min(fileLength, Integer.MAX_VALUE),
								lexiconFileInputStream);
					}
				}
			}
		} catch (IOException exception) {
			LOGGER.log(Level.SEVERE, "Error loading: {0}", exception.toString());
			if (dlg != null && LexiconTableImport.tabular(fileName)) {
				SwingTasks.run(() -> JOptionPane.showMessageDialog(dialogOwner,
						LineSpacing.message("Unable to read " + fileName + ":\n"
								+ exception.getMessage()), "Unable To Import Lexicon",
						JOptionPane.ERROR_MESSAGE));
			}
		}
	}

	public final void getWords(CriteriaGUI dlg, String fileName, int fileLength,
			FileInputStream stream) {
		getWords(dlg, dlg, fileName, fileLength, stream);
	}

	private void getWords(CriteriaGUI dlg, Component dialogOwner, String fileName,
			int fileLength, FileInputStream stream) {
		importLexiconRows(dlg, dialogOwner, fileName, fileLength,
				(consume, progress) -> TextFiles.forEachRow(stream, this.main.gCurrentFileEncoding,
						this.main.gConvertToLowerCase, caseLocale(),
						(line, columns) -> consume.accept(columns), progress));
	}

	private void importLexiconRows(CriteriaGUI dlg, Component dialogOwner, String fileName,
			int fileLength, LexiconRowReader reader){
		// Rows are split into word, optional frequency and optional document count, merged by
		// word, then committed under lexiconLock. A language warning the user declines stops
		// before anything is committed.
		if(dlg != null) { SwingTasks.run(dlg::setWaitCursor); } // set wait cursor
		try {
			try (TextEncoding.Scope inputEncoding = TextEncoding.track()) {
				try (FileProgress progress = new FileProgress(dialogOwner,
						"Reading Lexicon...", fileLength)) {
					// Preserve File order. Duplicate words are consolidated additively.
					Map<String, BigDecimal> wordFrequencies = new LinkedHashMap<>();
					boolean[] hasFrequency = { false };
					boolean[] hasDocumentCount = { false };
					Map<String, BigDecimal> wordDocumentCounts = new LinkedHashMap<>();
					reader.read(pieces -> {
						BigDecimal frequency = null;
						if (pieces.length > 1) {
							// A value that does not parse as a number becomes null instead of
							// failing the row.
							try { frequency = new BigDecimal(pieces[1]); }
							catch (NumberFormatException ignored) { frequency = null; }
						}
						if (frequency != null) { hasFrequency[0] = true; }
						BigDecimal documentCount = null;
						if (pieces.length > 2) {
							try { documentCount = new BigDecimal(pieces[2]); }
							catch (NumberFormatException ignored) { documentCount = null; }
						}
						if (documentCount != null) { hasDocumentCount[0] = true; }
						String word = this.main.gConvertToLowerCase
								? pieces[0].toLowerCase(caseLocale()) : pieces[0];
						word = TextFiles.normalizeWord(word);
						// Repeated words add their frequencies: "cat,2" then "cat,3" gives 5, but
						// any null makes the sum null. Example: "cat,2" then "cat" gives null, and
						// a repeated word always loses its document count.
						if (!wordFrequencies.containsKey(word)) {
							wordFrequencies.put(word, frequency);
							wordDocumentCounts.put(word, documentCount);
						} else {
							BigDecimal existing = wordFrequencies.get(word);
							// A repeated word has no known combined document count.
							wordDocumentCounts.put(word, null);
							wordFrequencies.put(word,
									existing == null || frequency == null ? null : existing.add(frequency));
						}
					}, progress::update);

					// Preserve File order. If there was no Freq column or it failed to parse
					//	replace with null
					List<String> list = new ArrayList<>(wordFrequencies.keySet());
					List<BigDecimal> frequencies = new ArrayList<>(wordFrequencies.values());
					if(dlg != null) {
						String intendedLanguage = SwingTasks.call(this.main::selectedLanguageForDetection);
						App.LanguageWarning warning = this.main.detectLanguageMismatch(
								fileName, intendedLanguage, list);
						if(warning != null && !SwingTasks.call(() -> AppGUI.resolveLanguageWarning(
								dialogOwner, this.main, dlg.pseudoGUI, warning))) {
							return;
						}
					}
					// The new word list becomes the identity key for the encoding, frequency and
					// document-count maps.
					synchronized (lexiconLock) {
						if (this.lexiconList == null) { this.lexiconList = new ArrayList<>(); }
						if (this.lexiconNameList == null) { this.lexiconNameList = new ArrayList<>(); }
						this.lexiconNameList.add(fileName);  // start at position 0		
						this.lexiconList.add(list); 
						this.lexiconInputEncodings.put(list, inputEncoding.encoding());
						// Frequencies are stored when at least one parsed, and may still contain
						// nulls for rows without a value.
						if (hasFrequency[0]) { this.lexiconFrequencies.put(list, frequencies); }
						if(hasDocumentCount[0]) {
							this.lexiconDocumentCounts.put(list, new ArrayList<>(wordDocumentCounts.values()));
						}
						// assume the user loads lexicon in order to use it for criteria
						this.checkLexicons = true;
					}
					notifyLexiconsChanged();
					if(dlg != null) { SwingTasks.run(dlg::lexiconLoaded); }
				}
			}
		}catch (IOException ioexception) {
			LOGGER.log(Level.SEVERE, "Error reading lexicon: {0}", ioexception.toString());
			if (dlg != null && LexiconTableImport.tabular(fileName)) {
				SwingTasks.run(() -> JOptionPane.showMessageDialog(dialogOwner,
						LineSpacing.message("Unable to read " + fileName + ":\n"
								+ ioexception.getMessage()), "Unable To Import Lexicon",
						JOptionPane.ERROR_MESSAGE));
			}
		}finally {
			// The normal cursor returns only when no other file import is running on the dialog.
			if(dlg != null) { SwingTasks.run(() -> {
				if(!dlg.isFileImportRunning()) { dlg.setNormalCursor(); }
			}); }
		}
	}

	@FunctionalInterface
	private interface LexiconRowReader {
		void read(Consumer<String[]> consume, IntConsumer progress) throws IOException;
	}
	
	/**
	 * Check to see if the string is in the lexicons
	 * @param pseudo1 the pseudoword in question
	 * @return true if the word passes as okay
	 */
	public final boolean checkPseudowordInLexicon(String pseudo1){
		// Cancelled when the thread is interrupted, or when it is the App's generate thread and
		// stopGenerating is set.
		BooleanSupplier cancelled = () -> Thread.currentThread().isInterrupted()
				|| (this.main != null && Thread.currentThread() == this.main.gGenerateThread
				&& this.main.gGenerateThread.stopGenerating);
		checkLexiconCancellation(cancelled);
		final List<List<String>> lexicons;
		// Only the outer list is copied under the lock; each word list is then searched outside
		// it.
		synchronized (lexiconLock) {
			if (this.lexiconList == null || this.lexiconList.isEmpty() ) { return false; }
			lexicons = List.copyOf(this.lexiconList);
		}
		for (List<String> lexiconWords : lexicons) {
			for (String word : lexiconWords) {
				checkLexiconCancellation(cancelled);
				if (pseudo1.equals(word)) {
					return true;
				}
			}
		}
		// The structural comparison runs only for Chinese component construction or a word found
		// in HanPseudocharacters.
		if (!usesChineseComponents() && !HanPseudocharacters.contains(pseudo1)) { return false; }

		List<String> candidateKey = HanCharacterDescriptions.wordKey(pseudo1, cancelled);
		for (List<String> lexiconWords : lexicons) {
			StructuralLexicon index;
			synchronized(lexiconLock) {
				index = this.structuralLexicons.get(lexiconWords);
			}
			// The index is rebuilt when missing or when its snapshot differs from the live words,
			// for example after the list was changed.
			if(index == null || !sameLexiconWords(index.words(), lexiconWords, cancelled)) {
				List<String> snapshot;
				synchronized(lexiconLock) {
					// The word list is copied under lexiconLock, while the keys are computed from
					// the copy outside it.
					List<String> copied = new ArrayList<>(lexiconWords.size());
					for(String copiedItem : lexiconWords) {
						checkLexiconCancellation(cancelled);
						copied.add(copiedItem);
					}
					snapshot = List.copyOf(copied);
				}
				Set<List<String>> keys = new HashSet<>();
				for(String snapshotWord : snapshot) {
					checkLexiconCancellation(cancelled);
					keys.add(HanCharacterDescriptions.wordKey(snapshotWord, cancelled));
				}
				checkLexiconCancellation(cancelled);
				index = new StructuralLexicon(snapshot, Set.copyOf(keys));
				synchronized(lexiconLock) {
					this.structuralLexicons.put(lexiconWords, index);
				}
			}
			// A match means some lexicon word has the same structural key as the candidate.
			if(index.keys().contains(candidateKey)) { return true; }
		}
		return false;
	}

	/**
	 * Compares size first, then each word in order, checking for cancellation at each step.
	 */
	private static boolean sameLexiconWords(List<String> snapshot, List<String> live,
			BooleanSupplier cancelled) {
		if (snapshot.size() != live.size()) { return false; }
		Iterator<String> expected = snapshot.iterator();
		for (String actual : live) {
			checkLexiconCancellation(cancelled);
			if (!expected.next().equals(actual)) { return false; }
		}
		return true;
	}

	/**
	 * Turns a cancellation request into a CancellationException that stops the current lexicon
	 * check.
	 */
	private static void checkLexiconCancellation(BooleanSupplier cancelled) {
		if (cancelled.getAsBoolean()) { throw new CancellationException("Lexicon matching cancelled"); }
	}

	/** Immutable structural decomposition for one lexicon snapshot. */
	private record StructuralLexicon(List<String> words, Set<List<String>> keys) { }
	
	/**
	 * lexiconNameList and lexiconList are parallel arrays so we only need to find the location
	 * in the nameList and then we got the lexicon itself.
	 * @param nameOfLexcionToRemove the name of the lexicon to delete from the database list
	 */
	public final void removeLexicon(String nameOfLexcionToRemove){

		// Removes the first lexicon with that name; nothing happens when no name matches. The
		// nested lock in removeLexicon(int) is the same reentrant monitor.
		synchronized(lexiconLock) {
			int index = this.lexiconNameList.indexOf(nameOfLexcionToRemove);
			if (index >= 0) { removeLexicon(index); }
		}
	}

	/**
	 * Every identity-keyed side entry goes with the list; ngramCache is locked inside lexiconLock,
	 * and listeners are notified after both locks are released.
	 */
	final void removeLexicon(int index) {
		synchronized(lexiconLock) {
			this.lexiconNameList.remove(index);
			List<String> removed = this.lexiconList.remove(index);
			this.structuralLexicons.remove(removed);
			this.lexiconFrequencies.remove(removed);
			this.lexiconInputEncodings.remove(removed);
			this.lexiconDocumentCounts.remove(removed);
			synchronized(ngramCache) { ngramCache.remove(removed); }
		}
		notifyLexiconsChanged();
	}
}
