/*
 * A Swing panel that edits how new words are constructed. It shows the current writing system and
 * editing unit, and offers a construction mode where one applies (Korean syllable blocks or jamo,
 * Chinese whole characters or components, Indic aksharas or elements). It also offers a method,
 * and swaps a CardLayout card of controls for that method or mode. Control listeners write
 * straight into the shared Criteria, most also run the changed callback, and then call refresh.
 * Refresh rebuilds labels, visibility, the method list, the shown card and the summary from
 * Criteria. The refreshing flag keeps listeners from writing back while refresh sets control
 * values, and editingEnabled blocks all edits.
 */
package pseudo;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

final class ConstructionEditor extends JPanel {
	private final Criteria criteria;
	private final AppGUI app;
	private final Runnable changed;
	private final JLabel writingSystem = new JLabel();

	private final JLabel editingUnit = new JLabel();
	private final JComboBox<String> method = new JComboBox<>();

	private final JComboBox<String> koreanMode = new JComboBox<>(
			new String[] { "Syllable blocks", "Jamo" });
	private final JPanel koreanRow;

	private final JComboBox<String> chineseMode = new JComboBox<>(
			new String[] { "Whole characters", "Components" });
	private final JPanel chineseRow;
	private final JComboBox<String> indicMode = new JComboBox<>(
			new String[] { "Aksharas", "Elements" });
	private final JLabel indicHeading = new JLabel();
	private final JPanel indicRow;
	private final JSpinner indicCount = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
	private final JLabel indicNumberLabel = new JLabel();
	/**
	 * Field initializers run in textual order, so this row can only be built after
	 * indicNumberLabel and indicCount are assigned. Moved above them, it would receive nulls.
	 */
	private final JPanel indicNumberRow = row(indicNumberLabel, indicCount);
	private final JComboBox<String> indicRole = new JComboBox<>(new String[] { "Any", "Consonants",
			"Independent vowels", "Vowel signs", "Other marks", "Virama" });
	private final JPanel indicRoleRow = row(new JLabel("Element type:"), indicRole);
	private final JPanel indicPositions = new JPanel();
	private final JCheckBox indicAdjacent = new JCheckBox("In adjacent aksharas");
	private final JComboBox<String> chineseCharacterPosition = new JComboBox<>();
	private final JComboBox<String> componentTarget = new JComboBox<>(
			new String[] { "Any component", "Radical only" });
	private final JComboBox<HanComponents.Position> componentPosition = new JComboBox<>(
			HanComponents.Position.values());
	/**
	 * Allowed manipulation levels are 1 to 3. The value is copied to and from the maxLevel field
	 * of the Chinese settings.
	 */
	private final JSpinner componentDepth = new JSpinner(new SpinnerNumberModel(1, 1, 3, 1));
	private final JLabel componentCoverage = new JLabel();
	/**
	 * The inventory list whose decomposition coverage was last counted. It is compared by
	 * reference in refreshChinese.
	 */
	private List<String> coverageInventory;
	// Sized to the visible card rather than the largest one.
	private final JPanel cards = new JPanel(new CardLayout()) {
		@Override
		public Dimension getPreferredSize() {
			// CardLayout shows one child at a time, so the first visible child is the shown card.
			// Before any card is shown, the default (largest) size is used.
			for (var child : getComponents())
				if (child.isVisible())
					return child.getPreferredSize();
			return super.getPreferredSize();
		}
	};
	private final JPanel alphabetOptions;
	private final JLabel optionsHeading = new JLabel();
	private final JLabel scriptHelp = new JLabel();
	private final JLabel summary = new JLabel();
	private final JLabel unitHelp;
	/**
	 * Labels owned by the method editors. They are filled in refresh from a four-entry array
	 * (change, delete, add, insert), so there must be no more than four.
	 */
	private final JLabel[] counts;
	private final JLabel[] positions;
	private final JSpinner jamoCount = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
	private final JComboBox<String> jamoRole = new JComboBox<>(
			new String[] { "Any", "Initial consonant", "Medial vowel", "Final consonant" });
	private final JPanel jamoNumberRow = row(new JLabel("Number of jamo:"), jamoCount);
	private final JPanel jamoRoleRow = row(new JLabel("Jamo type:"), jamoRole);
	private final JPanel jamoPositions = new JPanel();
	private final JCheckBox jamoAdjacent = new JCheckBox("In adjacent syllable blocks");
	/**
	 * True only while refresh runs. Every listener checks it so that programmatic setSelectedIndex
	 * or setValue calls neither write back into Criteria nor start another refresh.
	 */
	private boolean refreshing;
	/**
	 * When false, listeners ignore user changes, and rebuilt position boxes are created disabled.
	 */
	private boolean editingEnabled = true;

	/**
	 * editors is indexed by CreationType ordinal. alphabetOptions must hold at least two children,
	 * because refresh toggles the second one.
	 */
	ConstructionEditor(Criteria criteria, AppGUI app, JPanel[] editors, JPanel alphabetOptions,
			JLabel[] counts, JLabel[] positions, JLabel unitHelp, Runnable changed,
			Runnable changeWritingSystem) {
		this.criteria = criteria;
		this.app = app;
		this.changed = changed;
		this.alphabetOptions = alphabetOptions;
		this.counts = counts;
		this.positions = positions;
		this.unitHelp = unitHelp;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(12, 14, 12, 14));
		var change = new JButton("Change writing system…");
		change.addActionListener(event -> changeWritingSystem.run());
		// writingSystem and editingUnit sit inside rows, so their text can change without
		// rebuilding the layout.
		addRow(row(writingSystem));
		addRow(row(editingUnit, change));
		koreanRow = row(new JLabel("Korean construction:"), koreanMode);
		addRow(koreanRow);
		chineseRow = row(new JLabel("Chinese construction:"), chineseMode);
		addRow(chineseRow);
		indicRow = row(indicHeading, indicMode);
		addRow(indicRow);
		addRow(row(new JLabel("Method:"), method));
		// Each method editor card is named by its CreationType name, which refresh uses to show
		// it. The JAMO, CHINESE and INDIC card names below must not clash with those names.
		for (var type : CreationType.values())
			cards.add(editors[type.ordinal()], type.name());
		jamoPositions.setLayout(new BoxLayout(jamoPositions, BoxLayout.Y_AXIS));
		var jamo = new JPanel();
		jamo.setLayout(new BoxLayout(jamo, BoxLayout.Y_AXIS));
		for (var panel : List.of(jamoNumberRow, jamoRoleRow, jamoPositions,
				row(jamoAdjacent))) {
			panel.setAlignmentX(LEFT_ALIGNMENT);
			jamo.add(panel);
		}
		cards.add(jamo, "JAMO");
		var components = new JPanel();
		components.setLayout(new BoxLayout(components, BoxLayout.Y_AXIS));
		for (var panel : List.of(
				row(new JLabel("Character position:"), chineseCharacterPosition),
				row(new JLabel("Target:"), componentTarget),
				row(new JLabel("Component position:"), componentPosition),
				row(new JLabel("Maximum manipulation level:"), componentDepth),
				row(componentCoverage))) {
			panel.setAlignmentX(LEFT_ALIGNMENT);
			components.add(panel);
		}
		cards.add(components, "CHINESE");
		componentDepth.setToolTipText(
				"Level 1 edits immediate components; levels 2–3 allow nested edits. "
						+ "Deeper substitutions require matching annotated stroke counts.");
		componentDepth.addChangeListener(event -> {
			if (!refreshing && editingEnabled) {
				// Listeners set the value and refresh re-reads it. A depth change therefore also
				// updates the summary's level text.
				criteria.chineseSettings().maxLevel = (Integer) componentDepth.getValue();
				changed.run();
				refresh();
			}
		});
		indicPositions.setLayout(new BoxLayout(indicPositions, BoxLayout.Y_AXIS));
		var indic = new JPanel();
		indic.setLayout(new BoxLayout(indic, BoxLayout.Y_AXIS));
		for (var panel : List.of(indicNumberRow, indicRoleRow, indicPositions,
				row(indicAdjacent))) {
			panel.setAlignmentX(LEFT_ALIGNMENT);
			indic.add(panel);
		}
		cards.add(indic, "INDIC");
		indicMode.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				// Index 1 is "Elements", and index 0 means whole aksharas.
				criteria.setIndicElements(indicMode.getSelectedIndex() == 1);
				changed.run();
				refresh();
			}
		});
		indicCount.addChangeListener(event -> {
			if (!refreshing && editingEnabled) {
				criteria.indicEditSettings().setCount((Integer) indicCount.getValue());
				changed.run();
				refresh();
			}
		});
		indicRole.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				// Indic element roles map by index into the role enum, as noted at the field.
				criteria.indicEditSettings().role = IndicEdits.Role.values()[indicRole
						.getSelectedIndex()];
				changed.run();
				refresh();
			}
		});
		indicAdjacent.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				criteria.indicEditSettings().adjacent = indicAdjacent.isSelected();
				changed.run();
				refresh();
			}
		});
		componentTarget.setToolTipText(
				"Radical only targets components matching the source character's dictionary radical, including its positional form.");
		componentPosition.setToolTipText(
				"The component's position in its immediate group, at any explicitly described level.");
		addRow(cards);
		addRow(new JSeparator());
		addRow(row(optionsHeading));
		// Rows are added in display order: the card, a separator, the options heading and alphabet
		// options, then the help texts and the summary last.
		addRow(alphabetOptions);
		addRow(row(scriptHelp));
		addRow(row(unitHelp));
		addRow(row(summary));
		method.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				// The combo's item order is mapped by index to CreationType.values(). With the
				// three-item list, indices 0 to 2 map to the first three enum constants.
				criteria.setCreationMethod(CreationType.values()[method.getSelectedIndex()]);
				changed.run();
				refresh();
			}
		});
		koreanMode.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				// Index 1 is "Jamo"; index 0 keeps whole syllable blocks.
				criteria.setKoreanJamoConstruction(koreanMode.getSelectedIndex() == 1);
				changed.run();
				refresh();
			}
		});
		chineseMode.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				criteria.setChineseComponentConstruction(chineseMode.getSelectedIndex() == 1);
				changed.run();
				refresh();
			}
		});
		chineseCharacterPosition.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				// Index 0 ("Random") stores -1, and any other item is parsed from its label. For
				// example, choosing "3" stores 3.
				criteria.chineseSettings().characterPosition = chineseCharacterPosition
						.getSelectedIndex() == 0 ? -1
								: Integer
										.parseInt((String) chineseCharacterPosition.getSelectedItem());
				refresh();
			}
		});
		componentTarget.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				// Index 1 is "Radical only".
				criteria.chineseSettings().radicalOnly = componentTarget.getSelectedIndex() == 1;
				refresh();
			}
		});
		componentPosition.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				criteria.chineseSettings().position = (HanComponents.Position) componentPosition
						.getSelectedItem();
				refresh();
			}
		});
		jamoCount.addChangeListener(event -> {
			if (!refreshing && editingEnabled) {
				// The jamo settings hold their own count, separate from the per-method letter
				// counts used by the alphabetic editors.
				criteria.jamoSettings().setCount((Integer) jamoCount.getValue());
				refresh();
			}
		});
		jamoRole.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				criteria.jamoSettings().role = Criteria.JamoRole.values()[jamoRole
						.getSelectedIndex()];
				refresh();
			}
		});
		jamoAdjacent.addActionListener(event -> {
			if (!refreshing && editingEnabled) {
				criteria.jamoSettings().adjacent = jamoAdjacent.isSelected();
				refresh();
			}
		});
	}

	private void addRow(JComponent panel) {
		// In a vertical BoxLayout, children with different X alignments are offset from each
		// other, so every row is left aligned.
		panel.setAlignmentX(LEFT_ALIGNMENT);
		add(panel);
	}

	private static JPanel row(Component... components) {
		// Leading flow alignment, with 6-pixel horizontal and 4-pixel vertical gaps between
		// components.
		var panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 6, 4));
		for (var component : components)
			panel.add(component);
		return panel;
	}

	void setEditingEnabled(boolean enabled) {
		editingEnabled = enabled;
		// Sets the flag first, so that any events fired by disabling controls are already ignored.
		enable(this, enabled);
		changed.run();
		// Refresh recreates the jamo and Indic position boxes, and they take their enabled state
		// from the flag rather than from this recursion.
		refresh();
	}

	/**
	 * Container.setEnabled does not reach children, so the whole tree is walked and each
	 * descendant is set.
	 */
	private static void enable(Container parent, boolean enabled) {
		for (var component : parent.getComponents()) {
			component.setEnabled(enabled);
			if (component instanceof Container child)
				enable(child, enabled);
		}
	}

	void refresh() {
		// Guards against re-entry, since setting control values here can fire listeners that would
		// call refresh again.
		if (refreshing)
			return;
		refreshing = true;
		try {
			boolean korean = criteria.usesKoreanConstruction();
			boolean jamo = criteria.usesJamoConstruction();
			boolean alphabetic = criteria.usesLetterInventory();
			boolean chinese = criteria.usesChineseConstruction();
			boolean components = criteria.usesChineseComponents();
			var indic = criteria.indicConstructionScript();
			boolean elements = indic != null && criteria.usesIndicElements();
			// Unit precedence is Indic first, then components, jamo, Korean blocks, Han characters
			// and letters. For example, with no Indic script, components off and jamo on, the unit
			// is "jamo".
			var unit = indic != null ? elements ? "elements" : "aksharas"
					: components ? "components"
							: jamo ? "jamo" : korean ? "syllable blocks" : chinese ? "Han characters"
									: alphabetic ? "letters" : "units";
			// Alphabetic systems are named by their language. Other systems take the first preset
			// whose unit list equals the current character list, or else a custom label.
			var name = alphabetic ? criteria.alphabetLanguage
					: UnitPreset.presets().stream()
							.filter(preset -> preset.units().equals(criteria.getCharacterList()))
							.map(UnitPreset::name).findFirst()
							.orElse(indic != null ? "Custom " + indic.displayName() + " aksharas"
									: korean ? "Custom Hangul syllables" : "Custom / imported units");
			writingSystem.setText("Writing system: " + name);
			editingUnit.setText("Editing unit: " + unit);
			koreanRow.setVisible(korean);
			// These setSelectedIndex calls fire the mode listeners, but the refreshing flag makes
			// them return at once.
			koreanMode.setSelectedIndex(jamo ? 1 : 0);
			chineseRow.setVisible(chinese);
			chineseMode.setSelectedIndex(components ? 1 : 0);
			indicRow.setVisible(indic != null);
			indicHeading.setText(
					indic == null ? "Indic construction:" : indic.displayName() + " construction:");
			indicMode.setSelectedIndex(elements ? 1 : 0);
			// Sub-unit construction modes offer no Add or Insert.
			var methods = jamo || components || elements
					? new String[] { "Substitute", "Transpose", "Delete" }
					: new String[] { "Substitute", "Transpose", "Delete", "Add", "Insert" };
			// The model is replaced only when switching between the three-item and five-item
			// lists, so an unchanged list keeps its model.
			if (method.getItemCount() != methods.length)
				method.setModel(new DefaultComboBoxModel<>(methods));
			method.setSelectedIndex(criteria.getCreationMethod().ordinal());
			((CardLayout) cards.getLayout()).show(cards,
					indic != null ? "INDIC"
							: components ? "CHINESE"
									: jamo ? "JAMO" : criteria.getCreationMethod().name());
			// Order matches the counts labels. A count of 1 gives the singular, so 1 with
			// "letters" shows "letter".
			int[] numbers = { criteria.getNumberOfLettersToChange(),
					criteria.getNumberOfLettersToDelete(), criteria.getNumberOfLettersToAdd(),
					criteria.getNumberOfLettersToInsert() };
			for (int i = 0; i < counts.length; i++)
				counts[i].setText(numbers[i] == 1 ? singular(unit) : unit);
			for (var label : positions)
				label.setText((korean ? "Syllable" : chinese ? "Character" : alphabetic ? "Letter" : "Unit")
						+ " position:");
			optionsHeading.setText(indic != null ? indic.displayName() + " options"
					: alphabetic ? "Alphabetic options"
							: korean ? "Korean options" : chinese ? "Chinese options" : "Unit options");
			// Substitution, addition and insertion bring units in from the inventory. Only these
			// show the alphabet options, and for alphabetic systems the options heading is hidden
			// otherwise.
			boolean replaces = criteria.getCreationMethod() == CreationType.SUBSTITUTION
					|| criteria.getCreationMethod() == CreationType.ADDITION
					|| criteria.getCreationMethod() == CreationType.INSERTION;
			alphabetOptions.setVisible(alphabetic && replaces);
			optionsHeading.getParent().setVisible(!alphabetic || replaces);
			// The free-form unit help appears only for custom units that belong to no alphabetic,
			// Korean, Chinese or Indic system.
			unitHelp.getParent().setVisible(!alphabetic && !korean && !chinese && indic == null);
			alphabetOptions.getComponent(1)
					.setVisible(criteria.getCreationMethod() == CreationType.SUBSTITUTION);
			scriptHelp.setVisible(!alphabetic);
			// JLabel renders the text as HTML, so <br> gives line breaks. The text is passed
			// through LineSpacing.html before display.
			scriptHelp.setText(LineSpacing.html("<html>"
					+ (indic != null
							? elements
									? "Substitute and transpose matching element types.<br>"
											+ "Delete only when a complete akshara remains.<br>"
											+ "Positions count letters and signs from 1; nukta stays with its letter.<br>"
											+ "Edited aksharas must occur in the selected inventory."
									: "Edit whole aksharas from the selected inventory.<br>"
											+ "Add places aksharas at the front or back; Insert places them between aksharas.<br>"
											+ "Joins must preserve the requested akshara boundaries."
							: components
									? "Construct a glyph with one component edit within one character.<br>"
											+ "Loaded lexicon exclusions also match Unicode characters to their component structures.<br>"
											+ "Results display as glyphs; saving includes SVG/PNG and structural descriptions."
									: jamo
											? "Keep complete syllable blocks within the selected inventory.<br>"
													+ "Positions count jamo across the word, starting at 1.<br>"
													+ "Delete final consonants; transpose between matching roles."
											: korean
													? "Edit complete syllable blocks from the selected inventory."
													: chinese
															? "Edit whole Han characters from the selected inventory."
															: "Edit the complete units defined in Writing System.")
					+ "</html>"));
			// Each sub-refresh runs only when its mode is active, so its controls are only read
			// and set while visible.
			if (jamo)
				refreshJamo();
			if (components)
				refreshChinese();
			if (indic != null)
				refreshIndic(indic);
			summary.setText(LineSpacing.message(
					indic != null ? indicSummary() : components ? chineseSummary() : summary(unit, jamo)));
			// Every ancestor is invalidated so that the new card and row sizes reach the top-level
			// layout before revalidate.
			for (Container parent = this; parent != null; parent = parent.getParent())
				parent.invalidate();
			revalidate();
			repaint();
			// The window grows only when its preferred width or height now exceeds its current
			// size, and it is never shrunk here.
			Window window = SwingUtilities.getWindowAncestor(this);
			if (window != null && window.isShowing()) {
				var preferred = window.getPreferredSize();
				if (preferred.width > window.getWidth() || preferred.height > window.getHeight())
					DisplayText.growToPreferredSize(window);
			}
		} finally {
			// Cleared in finally. An exception must not leave every listener permanently muted.
			refreshing = false;
		}
	}

	/**
	 * Syncs the Indic card with the current settings and rebuilds the position rows from scratch
	 * on every call.
	 */
	private void refreshIndic(IndicOrthography rules) {
		var settings = criteria.indicEditSettings();
		boolean elements = criteria.usesIndicElements();
		boolean transpose = criteria.getCreationMethod() == CreationType.TRANSPOSITION;
		boolean addition = criteria.getCreationMethod() == CreationType.ADDITION;
		boolean insertion = criteria.getCreationMethod() == CreationType.INSERTION;
		indicNumberLabel.setText(elements ? "Number of elements:" : "Number of aksharas:");
		// Transposition has no count control, and the adjacency option shows only for
		// transposition.
		indicNumberRow.setVisible(!transpose);
		indicCount.setValue(settings.count);
		indicRoleRow.setVisible(elements);
		indicRole.setSelectedIndex(settings.role.ordinal());
		indicAdjacent.getParent().setVisible(transpose);
		indicAdjacent.setSelected(settings.adjacent);
		// Old position boxes and their listeners are discarded along with the panel's children.
		indicPositions.removeAll();
		// Longest source word, counted in elements (constituents summed over its aksharas) or in
		// aksharas, and never below 1, even with an empty source list. For example, aksharas of 2
		// and 3 constituents give 5.
		int maximum = Math.max(1, app.getSourceList().stream().mapToInt(word -> elements
				? IndicEdits.aksharas(word, rules).stream()
						.mapToInt(unit -> IndicEdits.constituents(unit, rules).size()).sum()
				: IndicEdits.aksharas(word, rules).size()).max().orElse(1));
		if (insertion)
			maximum = Math.max(1, maximum + settings.count - 2);
		// Per-position boxes appear only for one or two units. Above that, every stored position
		// is reset to -1 (random) and a fixed label is shown.
		if (settings.count <= 2)
			for (int i = 0; i < settings.positions.size(); i++) {
				int index = i;
				var position = new JComboBox<String>();
				position.addItem("Random");
				if (addition) {
					position.addItem("Front");
					position.addItem("Back");
				} else
					for (int n = 1; n <= Math.max(maximum, settings.positions.get(i)); n++)
						position.addItem(Integer.toString(n));
				position.setSelectedIndex(
						addition ? settings.positions.get(i) + 1 : Math.max(0, settings.positions.get(i)));
				position.setEnabled(editingEnabled);
				position.addActionListener(event -> {
					if (!refreshing && editingEnabled) {
						// Inverse of the mapping above. Only the summary is updated, because a
						// full refresh would rebuild this box while its event is firing.
						settings.positions.set(index, addition ? position.getSelectedIndex() - 1
								: position.getSelectedIndex() == 0 ? -1 : position.getSelectedIndex());
						changed.run();
						summary.setText(LineSpacing.message(indicSummary()));
					}
				});
				String label = addition ? "Placement"
						: insertion ? "After akshara" : elements ? "Element position" : "Akshara position";
				indicPositions.add(
						row(new JLabel(label + (settings.count > 1 ? " " + (i + 1) : "") + ":"),
								position));
			}
		else {
			Collections.fill(settings.positions, -1);
			indicPositions.add(row(new JLabel("Positions: Random")));
		}
		indicPositions.revalidate();
		indicPositions.getParent().invalidate();
		cards.invalidate();
	}

	/**
	 * Builds the Indic summary from the settings. For example, substitution of 1 consonant element
	 * at position 3 gives "Summary: Substitute 1 element (consonants) at 3." followed by the
	 * inventory reminder.
	 */
	private String indicSummary() {
		var settings = criteria.indicEditSettings();
		var type = criteria.getCreationMethod();
		var action = switch (type) {
		case SUBSTITUTION -> "Substitute";
		case TRANSPOSITION -> "Transpose";
		case DELETION -> "Delete";
		case ADDITION -> "Add";
		case INSERTION -> "Insert";
		};
		var location = settings.positions.stream().map(position -> position == -1 ? "random"
				: type == CreationType.ADDITION ? position == 0 ? "front" : "back" : position.toString())
				.collect(Collectors.joining(", "));
		var unit = criteria.usesIndicElements() ? settings.count == 1 ? "element" : "elements"
				: settings.count == 1 ? "akshara" : "aksharas";
		var role = criteria.usesIndicElements() && settings.role != IndicEdits.Role.ANY
				? " (" + indicRole.getItemAt(settings.role.ordinal()).toLowerCase(Locale.ROOT)
						+ ")"
				: "";
		return "Summary: " + action + ' ' + settings.count + ' ' + unit + role + " at "
				+ location + (type == CreationType.TRANSPOSITION && settings.adjacent
						? " in adjacent aksharas"
						: "")
				+ ".\nKeep complete aksharas in the selected inventory.";
	}

	/**
	 * Syncs the jamo card with the settings. The role row is hidden for deletion, since the
	 * summary treats jamo deletion as removing final consonants.
	 */
	private void refreshJamo() {
		var settings = criteria.jamoSettings();
		boolean transpose = criteria.getCreationMethod() == CreationType.TRANSPOSITION;
		boolean deletion = criteria.getCreationMethod() == CreationType.DELETION;
		jamoNumberRow.setVisible(!transpose);
		jamoCount.setValue(settings.count);
		jamoRoleRow.setVisible(!deletion);
		jamoRole.setSelectedIndex(settings.role.ordinal());
		jamoAdjacent.setVisible(transpose);
		jamoAdjacent.getParent().setVisible(transpose);
		jamoAdjacent.setSelected(settings.adjacent);
		jamoPositions.removeAll();
		// Longest source word measured in jamo, at least 1.
		int maximum = Math.max(1, app.getSourceList().stream()
				.mapToInt(word -> HangulEdits.jamo(word).size()).max().orElse(1));
		if (settings.count <= 2)
			for (int i = 0; i < settings.positions.size(); i++) {
				int index = i;
				var position = new JComboBox<String>();
				position.addItem("Random");
				for (int n = 1; n <= Math.max(maximum, settings.positions.get(i)); n++)
					position.addItem(Integer.toString(n));
				// Stored n maps to index n, and -1 (random) maps to index 0.
				position.setSelectedIndex(Math.max(0, settings.positions.get(i)));
				position.setEnabled(editingEnabled);
				position.addActionListener(event -> {
					if (!refreshing && editingEnabled) {
						settings.positions.set(index,
								position.getSelectedIndex() == 0 ? -1 : position.getSelectedIndex());
						// Only the summary is refreshed, for the same reason as in the Indic
						// position boxes.
						summary.setText(LineSpacing.message(summary("jamo", true)));
					}
				});
				jamoPositions.add(row(
						new JLabel("Jamo position" + (settings.count > 1 ? " " + (i + 1) : "") + ":"),
						position));
			}
		else {
			// Three or more jamo are placed at random, so stored positions are reset to -1.
			Collections.fill(settings.positions, -1);
			jamoPositions.add(row(new JLabel("Jamo positions: Random")));
		}
		jamoPositions.revalidate();
		jamoPositions.getParent().invalidate();
		cards.invalidate();
	}

	/**
	 * Syncs the component card with the Chinese settings.
	 */
	private void refreshChinese() {
		var settings = criteria.chineseSettings();
		// Longest source word in units, at least 1, and raised to a larger stored position. For
		// example, a 4-character longest word with a stored position of 6 gives 6, and therefore 7
		// items including "Random".
		int maximum = Math.max(settings.characterPosition, Math.max(1,
				app.getSourceList().stream().mapToInt(word -> criteria.units(word).size()).max().orElse(1)));
		// Items are rebuilt only when their count changes. Removing items fires the listener,
		// which the refreshing flag blocks.
		if (chineseCharacterPosition.getItemCount() != maximum + 1) {
			chineseCharacterPosition.removeAllItems();
			chineseCharacterPosition.addItem("Random");
			for (int n = 1; n <= maximum; n++)
				chineseCharacterPosition.addItem(Integer.toString(n));
		}
		chineseCharacterPosition.setSelectedIndex(Math.max(0, settings.characterPosition));
		componentTarget.setSelectedIndex(settings.radicalOnly ? 1 : 0);
		componentPosition.setSelectedItem(settings.position);
		componentDepth.setValue(settings.maxLevel);
		// Coverage is recounted only when the inventory list instance changes.
		if (coverageInventory != criteria.getCharacterList()) {
			coverageInventory = criteria.getCharacterList();
			// Counts inventory characters that HanComponents fully decomposes, against the
			// inventory size.
			componentCoverage.setText("Complete decompositions: "
					+ HanComponents.supportedCount(coverageInventory) + " / "
					+ coverageInventory.size() + " inventory characters");
		}
	}

	/**
	 * Component mode lists only substitute, transpose and delete, so any other method reaching
	 * here throws.
	 */
	private String chineseSummary() {
		var settings = criteria.chineseSettings();
		var action = switch (criteria.getCreationMethod()) {
		case SUBSTITUTION -> "Substitute";
		case TRANSPOSITION -> "Transpose";
		case DELETION -> "Delete";
		default -> throw new IllegalStateException();
		};
		var position = settings.characterPosition == -1 ? "a random character"
				: "character " + settings.characterPosition;
		var target = settings.radicalOnly ? "the radical component" : "a component";
		// The ANY position adds no wording, and other positions are named in lower case.
		var location = settings.position == HanComponents.Position.ANY ? ""
				: ", " + settings.position.toString().toLowerCase(Locale.ROOT) + " position";
		return "Summary: " + action + ' ' + target + " in " + position
				+ location + ", up to level " + settings.maxLevel
				+ ".\nUse inventory characters as donors; apply the selected lexicon and n-gram "
				+ "constraints.";
	}

	/**
	 * Builds the summary for jamo and for whole-unit methods. For example, deleting 2 letters at
	 * positions [1, -1] gives "Summary: Delete 2 letters\nat 1, random."
	 */
	private String summary(String unit, boolean jamo) {
		var type = criteria.getCreationMethod();
		// Transposition always moves two units. Other counts come from the jamo settings or from
		// the matching method's count.
		int count = jamo ? criteria.jamoSettings().count
				: switch (type) {
				case SUBSTITUTION -> criteria.getNumberOfLettersToChange();
				case TRANSPOSITION -> 2;
				case DELETION -> criteria.getNumberOfLettersToDelete();
				case ADDITION -> criteria.getNumberOfLettersToAdd();
				case INSERTION -> criteria.getNumberOfLettersToInsert();
				};
		var positions = jamo ? criteria.jamoSettings().positions
				: switch (type) {
				case SUBSTITUTION -> criteria.getSubstitutionPositions();
				case TRANSPOSITION -> criteria.getTranspositionPositions();
				case DELETION -> criteria.getDeletionPositions();
				case ADDITION -> criteria.getAdditionPositions();
				case INSERTION -> criteria.getInsertionPositions();
				};
		var action = switch (type) {
		case SUBSTITUTION -> "Substitute";
		case TRANSPOSITION -> "Transpose";
		case DELETION -> "Delete";
		case ADDITION -> "Add";
		case INSERTION -> "Insert";
		};
		// A null list reads "unavailable positions". A list where every entry is -1, or an empty
		// list, reads "random positions".
		var location = positions == null ? "unavailable positions"
				: positions.stream().allMatch(position -> position == -1) ? "random positions"
						: positions.stream()
								.map(position -> position == -1 ? "random"
										: type == CreationType.ADDITION
												? position == 0 ? "front" : "back"
												: position.toString())
								.collect(Collectors.joining(", "));
		var amount = count == 1 ? singular(unit) : unit;
		// Jamo deletion always removes final consonants.
		var role = jamo ? switch (type == CreationType.DELETION ? Criteria.JamoRole.FINAL
				: criteria.jamoSettings().role) {
		case INITIAL -> " (initial consonants)";
		case MEDIAL -> " (medial vowels)";
		case FINAL -> " (final consonants)";
		case ANY -> "";
		} : "";
		// Adjacency wording appears only for transposition, and comes from the jamo settings or
		// from the Criteria flag.
		var adjacent = type == CreationType.TRANSPOSITION
				&& (jamo ? criteria.jamoSettings().adjacent : criteria.getAdjacentTransposition())
						? jamo ? " in adjacent syllable blocks" : " (adjacent)" : "";
		return "Summary: " + action + ' ' + count + ' ' + amount + role + "\nat " + location
				+ adjacent + '.';
	}

	/**
	 * Maps plural unit names to their singular. Names not listed, such as "jamo" and "components",
	 * are returned unchanged.
	 */
	private static String singular(String unit) {
		return switch (unit) {
		case "syllable blocks" -> "syllable block";
		case "Han characters" -> "Han character";
		case "letters" -> "letter";
		case "units" -> "unit";
		case "aksharas" -> "akshara";
		case "elements" -> "element";
		default -> unit;
		};
	}
}
