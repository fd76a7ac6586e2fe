/*
 * Builds a window that measures how a typed string relates to a selected lexicon, and shows the
 * results in up to four tables: metrics, n-grams, Korean jamo and Chinese components. Pressing
 * Calculate snapshots the input, the lexicon and the settings, then runs a background SwingWorker.
 * Its result goes through showResult, which fills the tables, starts a Unihan character lookup
 * and, when a visual source is ready, a visual OLD worker. Each worker is kept in a field, and its
 * done() discards its result unless that field still points to it. Every edit, lexicon change or
 * settings listener first calls invalidateResult or invalidateVisual, which cancel running work
 * and clear the tables. The constructor registers the listener fields with criteria and app, and
 * dispose removes them.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Calculates how similar a letter string looks to the other strings in a
 * given lexicon in terms of spelling, and the same using a visual model.
 */
final class OrthographicSimilarityDialog extends JFrame {
	/**
	 * Shared settings object taken from app; the lexicon list, the writing-system unit inventory
	 * and the Chinese construction flag are all read from it.
	 */
	private final Criteria criteria;
	/**
	 * Each listener is kept in a field because every evaluation of a method reference creates a
	 * new object, and dispose must pass the same instance back to the matching remove call.
	 */
	private final Runnable lexiconListener = this::refreshLexicons;
	private final Runnable writingSystemListener = this::writingSystemChanged;
	/**
	 * Writing-system flags cached from criteria in the constructor and recomputed together in
	 * writingSystemChanged; they decide which panels are visible and which rows MetricsModel
	 * reports.
	 */
	private boolean unitBased;
	private boolean korean;
	private boolean chinese;
	/**
	 * Null unless the unit inventory is in use; indicScript maps it to an IndicOrthography, or to
	 * null for scripts without one.
	 */
	private Character.UnicodeScript aksharaScript;
	private final Runnable matrixListener = this::matrixChanged;
	private final Runnable methodListener = this::scoreMethodChanged;
	/**
	 * Kept in the same order as the items in the lexicons combo box, so a selected index also
	 * indexes this list.
	 */
	private List<Criteria.LexiconSnapshot> lexiconSnapshots = List.of();
	/**
	 * Set while refreshLexicons repopulates the combo box, so the action events that repopulation
	 * fires do not each invalidate the result.
	 */
	private boolean refreshingLexicons;
	private final JTextField input = new JTextField(24);
	private final JComboBox<Criteria.LexiconChoice> lexicons = new JComboBox<>();
	private final JButton loadLexicon = new JButton("Load Lexicon...");
	private final JButton calculate = new JButton("Calculate");
	private final JLabel standardDescription = new JLabel();
	private final Runnable similaritySettingsListener = this::similaritySettingsChanged;
	private final Runnable ngramSettingsListener = this::invalidateResult;
	private final Runnable decimalDisplayListener = this::refreshNumberDisplay;
	private final MetricsModel metricsModel = new MetricsModel();
	/**
	 * The tooltip is chosen from the measure name in column 0 of the row under the pointer; rows
	 * with no match, and points outside any row, get the general copy hint.
	 */
	private final JTable metricsTable = new JTable(metricsModel) {
		@Override
		public String getToolTipText(MouseEvent event) {
			var row = rowAtPoint(event.getPoint());
			// The checks run in order, and exact names come before the suffix tests, so ONS_elem,
			// ONS_comp and ONS_aksh get their own text instead of the Levenshtein text meant for
			// OLD rows ending in _elem, _comp or _aksh. The ONF name comes from SimilarityReport
			// with the current flags, so it matches whatever name getValueAt produced.
			return row >= 0 && "Length".equals(getValueAt(row, 0))
				? "Length in units of the active writing system."
				: row >= 0 && getValueAt(row, 0).toString().startsWith("Character ")
					? getValueAt(row, 1) + " — "
						+ "Unihan 18.0.0: Kangxi radical number and symbol + residual strokes; "
						+ "apostrophes identify simplified radical forms. "
						+ "Total strokes include the radical."
					: row >= 0 && "ONS_syl".equals(getValueAt(row, 0))
						? "ONS_syl: lexicon words of the same syllable-block length "
							+ "differing by exactly one block substitution; exact matches are excluded."
						: row >= 0 && "ONS_jamo".equals(getValueAt(row, 0))
							? "ONS_jamo: lexicon words of the same canonical jamo length "
								+ "differing by exactly one jamo substitution; exact matches "
								+ "are excluded. Compound jamo count as single Unicode jamo."
							: row >= 0 && "ONS_char".equals(getValueAt(row, 0))
								? "ONS_char: lexicon words of the same character length "
									+ "differing by exactly one character substitution; exact matches are excluded."
								: row >= 0 && "ONS_comp".equals(getValueAt(row, 0))
									? "ONS_comp: lexicon words of the same component length "
										+ "differing by exactly one component substitution. Terminal "
										+ "components use the recorded IDS order, without layout "
										+ "operators or character boundaries. Positional forms "
										+ "remain distinct. Missing decompositions and non-Han "
										+ "text retain whole grapheme units."
									: row >= 0 && "ONS_phon_rad".equals(getValueAt(row, 0))
										? "ONS_phon_rad: distinct single-Han-character entries in the "
											+ "selected lexicon sharing a Unihan kPhonetic class with "
											+ "the target; excludes the target itself. Only "
											+ "single-character targets apply. Missing target data is "
											+ "unavailable; unmapped lexicon entries are not counted. "
											+ "Classes identify common phonetic elements, not "
											+ "dictionary indexing radicals or identical pronunciations."
										: row >= 0 && "ONS_sem_rad".equals(getValueAt(row, 0))
											? "ONS_sem_rad: distinct single-Han-character entries in the "
												+ "selected lexicon sharing the target's explicitly "
												+ "annotated semantic component in the bundled Make Me "
												+ "a Hanzi dictionary; excludes the target itself. Only "
												+ "single-character targets apply. Missing target data is "
												+ "unavailable; unmapped lexicon entries are not counted. "
												+ "Recorded forms remain distinct, including \u6c35/\u6c34 and \u8ba0/\u8a00. "
												+ "Dictionary indexing radicals are not used as a fallback."
											: row >= 0 && getValueAt(row, 0).toString().startsWith("radical_type_np")
												? HanRadicalFrequency.tooltip(0)
												: row >= 0 && getValueAt(row, 0).toString().startsWith("radical_type_wp")
													? HanRadicalFrequency.tooltip(1)
													: row >= 0 && getValueAt(row, 0).toString().startsWith("radical_token_np")
														? HanRadicalFrequency.tooltip(2)
														: row >= 0 && getValueAt(row, 0).toString().startsWith("radical_token_wp")
															? HanRadicalFrequency.tooltip(3)
									: row >= 0 && "ONS_aksh".equals(getValueAt(row, 0))
									? "ONS_aksh: lexicon words of the same akshara length "
										+ "differing by exactly one akshara substitution. Virama-linked "
										+ "consonants form one akshara; ZWNJ prevents joining."
									: row >= 0 && "ONS_elem".equals(getValueAt(row, 0))
									? "ONS_elem: lexicon words of the same element length "
										+ "differing by exactly one element substitution. Elements are "
										+ "consonant/vowel letters (including attached nukta), vowel "
										+ "signs, virama and other marks in logical order. Gurmukhi "
										+ "addak, bindi and tippi remain distinct signs; independent "
										+ "vowels stay atomic. Inherent vowels are not inserted. "
										+ "Join controls affect akshara boundaries but do not count "
										+ "as elements. Other scripts retain grapheme units."
									: row >= 0 && SimilarityReport.onfName(
										korean, chinese, indic())
										.equals(getValueAt(row, 0))
									? SimilarityReport.onfTooltip(
										korean, chinese, indic())
									: row >= 0 && getValueAt(row, 0).toString().endsWith("_elem")
									? "Mean Levenshtein distance using element insertions, deletions and substitutions. Elements are consonant/vowel letters (including attached nukta), vowel signs, virama and other marks in logical order. Gurmukhi addak, bindi and tippi remain distinct signs; independent vowels stay atomic. Inherent vowels are not inserted. Join controls affect akshara boundaries but do not count as elements. Other scripts retain grapheme units."
									: row >= 0 && getValueAt(row, 0).toString().endsWith("_aksh")
									? "Mean Levenshtein distance using whole aksharas of the active writing system."
									: row >= 0 && "ONS".equals(getValueAt(row, 0))
									? "Orthographic Neighbourhood Size (Coltheart's N): distinct "
										+ "lexicon words of the same grapheme length differing by "
										+ "exactly one substitution; comparisons are case-sensitive."
									: row >= 0 && getValueAt(row, 0).toString().endsWith("_comp")
									? "Mean Levenshtein distance using component insertions, "
										+ "deletions and substitutions. Terminal components use "
										+ "the recorded IDS order, without layout operators or "
										+ "character boundaries. Positional forms remain "
										+ "distinct. Missing decompositions and non-Han text "
										+ "retain whole grapheme units."
									: row >= 0 && getValueAt(row, 0).toString().matches("OLD[0-9]+_(syl|jamo|char)")
										? "Mean Levenshtein distance to the configured closest "
											+ "non-identical lexicon rows, using "
											+ (getValueAt(row, 0).toString().endsWith("_jamo")
												? "canonical jamo."
												: getValueAt(row, 0).toString().endsWith("_char")
													? "characters."
													: "syllable blocks.")
												: "Select cells and copy them, or use Copy Results for the complete report.";
		}
	};
	private final JButton copyResults = new JButton("Copy Results");
	private final JButton showNeighbors = new JButton("Show Neighbors...");
	private final JButton close = new JButton("Close");
	private final JLabel status = new JLabel("Enter a string and select a lexicon.");
	/**
	 * Fires when the OLD visual source or model settings change; it recomputes the visual score
	 * only if a standard result exists.
	 */
	private final Runnable oldVisualSettingsListener = this::visualSettingsChanged;
	private final JLabel visualStatus = new JLabel(" ");
	/**
	 * N-gram rows: every bigram of the last result, followed by every trigram.
	 */
	private final GramModel model = new GramModel();
	private final JTable table = new JTable(model);
	private final KoreanModel koreanModel = new KoreanModel();
	private final JTable koreanTable = new JTable(koreanModel);
	private final JPanel koreanPanel = new JPanel(new BorderLayout());
	private final ChineseModel chineseModel = new ChineseModel();
	private final JTable chineseTable = new JTable(chineseModel);
	private final JPanel chinesePanel = new JPanel(new BorderLayout());
	private final JPanel resultsPanel = new JPanel(new BorderLayout(0, 16));
	/**
	 * Vertical split with the metrics panel on top and the Korean or Chinese panel below; for
	 * other scripts the bottom is null and the divider is hidden.
	 */
	private final JSplitPane koreanSplit;
	/**
	 * The look-and-feel's divider size, saved so that writingSystemChanged can restore it after
	 * the divider was set to zero.
	 */
	private final int koreanDividerSize;
	private final JSplitPane resultSplit;
	/**
	 * The running standard calculation, or null when idle; invalidateResult cancels it and clears
	 * it.
	 */
	private SwingWorker<Calculation, Void> worker;
	/**
	 * The running Unihan lookup. While it is non-null, Copy Results stays disabled so the copied
	 * report never contains the placeholder character values.
	 */
	private SwingWorker<CharacterDetails, Void> unihanWorker;

	/**
	 * All outputs of one background calculation, returned together so that showResult applies them
	 * in one step on the event thread.
	 */
	private record Calculation(LexicalStatistics.Result statistics,
		BigDecimal documentCount,
		LexicalStatistics.OrthographicResult jamoStatistics,
		LexicalStatistics.OrthographicResult componentStatistics,
		Map<IndicOrthography, LexicalStatistics.IndicResult> indicStatistics,
		Integer phoneticRadicalNeighbors,
		Integer semanticRadicalNeighbors,
		HanRadicalFrequency.Result radicalFrequency) {
	}

	/**
	 * Result of the Unihan lookup: per-character info for the metrics rows and the component rows
	 * for the Chinese table.
	 */
	private record CharacterDetails(List<Unihan.CharacterInfo> characters,
		List<HanCharacterStatistics.Detail> components) {
	}

	/**
	 * Parallel lists, one metrics row per entry: the characters of the input, and their
	 * descriptions, which read "Loading…" until the lookup finishes.
	 */
	private List<String> unihanCharacters = List.of();
	private List<String> unihanValues = List.of();
	private SwingWorker<NeighborCalculation, Void> neighborsWorker;
	/**
	 * Background visual OLD run; its progress chunks are neighbour counts that are shown in
	 * visualStatus.
	 */
	private SwingWorker<Old20Visual.Result, Integer> visualWorker;
	/**
	 * Compares two rendered images with a named model; the short constructor supplies a service
	 * bound to the app's visual model server.
	 */
	private final UnitSimilarityBackend visionBackend;
	/**
	 * Neighbour lists for the neighbours dialog: the primary units, an optional secondary unit
	 * level and, for Chinese only, radical neighbours.
	 */
	private record NeighborCalculation(LexicalStatistics.NeighborLists primary,
		LexicalStatistics.NeighborLists secondary,
		HanRadicalNeighbors.Result radicalNeighbors) {}
	/**
	 * Calls the same method as methodListener but is a separate instance, because it is registered
	 * with, and later removed from, the server listener list.
	 */
	private final Runnable serverListener = this::scoreMethodChanged;
	/**
	 * True from showResult until the next invalidateResult; it gates the unit counts, Copy
	 * Results, Show Neighbors, the Unihan lookup and the visual calculation.
	 */
	private boolean hasStandardResult;
	/**
	 * Unit counts of the input, refreshed by updateStringCounts; countValue shows them only while
	 * hasStandardResult is true.
	 */
	private Integer stringLength;
	private Integer graphemeCount;
	private Integer aksharaCount;
	private Integer syllableBlockCount;
	private Integer jamoCount;
	/**
	 * Provenance of the last visual calculation that finished. All four stay null until then, and
	 * resultsText writes only the ones that are set.
	 */
	private String visualModelUsed;
	private String visualMethodUsed;
	private String visualSourceUsed;
	private String visualFontUsed;
	/**
	 * Display font of the running or last whole-string visual calculation, null in matrix mode;
	 * the focus listener compares it with the current font to detect a font change.
	 */
	private Font visualFont;
	private OrthographicNeighborsDialog neighborsDialog;
	private final App app;
	private final AppGUI owner;
	/**
	 * True from the start of a lexicon import until refreshLexiconImportAvailability sees that the
	 * owner's import has stopped.
	 */
	private boolean importingLexicons;

	/**
	 * Uses a backend that asks the app for the current visual model server each time it needs it.
	 */
	OrthographicSimilarityDialog(AppGUI owner, App app) {
		this(owner, app, new UnitSimilarityService(app::visualModelServer));
	}

	/**
	 * Builds all panels and then wires the listeners. The writing-system flags are set before any
	 * panel is built, because panel visibility, preferred sizes and split weights depend on them.
	 */
	OrthographicSimilarityDialog(AppGUI owner, App app,
			UnitSimilarityBackend visionBackend) {
		super("String Orthographic Similarity");
		this.app = app;
		this.owner = owner;
		criteria = app.criteria;
		unitBased = criteria.usesUnitInventory();
		aksharaScript = unitBased
			? Aksharas.inventoryScript(criteria.getCharacterList()) : null;
		korean = unitBased && HangulStatistics
			.isKoreanInventory(criteria.getCharacterList());
		chinese = criteria.usesChineseConstruction();
		this.visionBackend = visionBackend;
		setIconImages(AppIcon.windowImages());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// On platforms other than macOS the window gets its own menu bar holding the window menu.
		if (!AppGUI.isOSX()) {
			var bar = new JMenuBar();
			bar.add(new WindowMenu(app.windows, this));
			setJMenuBar(bar);
		}

		var content = new JPanel(new BorderLayout(0, 12));
		content.setBorder(BorderFactory.createEmptyBorder(12, 20, 12, 20));
		setContentPane(content);

		var inputs = new JPanel();
		inputs.setLayout(new BoxLayout(inputs, BoxLayout.Y_AXIS));
		// A fixed prototype value keeps the combo width independent of long lexicon names; the
		// renderer shows the full name as a tooltip.
		lexicons.setPrototypeDisplayValue(new Criteria.LexiconChoice("Example lexicon filename.txt"));
		lexicons.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean selected, boolean focused) {
				super.getListCellRendererComponent(list, value, index, selected, focused);
				setToolTipText(value == null ? null : value.toString());
				return this;
			}
		});
		// Three-column grid: labels in column 0, the text field and combo in column 1 (the only
		// column with weightx 1, so it takes spare width) and the buttons in column 2, with string
		// on row 0 and lexicon on row 1.
		var fields = new JPanel(new GridBagLayout());
		var cell = new GridBagConstraints();
		cell.anchor = GridBagConstraints.LINE_START;
		cell.fill = GridBagConstraints.HORIZONTAL;
		cell.insets = new Insets(0, 0, 12, 12);
		cell.gridx = 0;
		cell.gridy = 0;
		fields.add(new JLabel("String:"), cell);
		cell.gridy = 1;
		fields.add(new JLabel("Lexicon:"), cell);
		cell.gridx = 1;
		cell.gridy = 0;
		cell.weightx = 1;
		fields.add(input, cell);
		cell.gridy = 1;
		fields.add(lexicons, cell);
		cell.gridx = 2;
		cell.gridy = 0;
		cell.weightx = 0;
		// The last column gets no right inset, so the buttons line up with the panel edge.
		cell.insets = new Insets(0, 0, 12, 0);
		fields.add(calculate, cell);
		cell.gridy = 1;
		fields.add(loadLexicon, cell);
		inputs.add(fields);
		var options = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		// Filled before pack so the label's preferred size includes its text.
		refreshStandardDescription();
		options.add(standardDescription);
		inputs.add(options);
		// This row stays hidden while visualStatus is blank; invalidateVisual writes a single
		// space when no visual source is ready, which hides the row.
		var visualInfo = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 8));
		visualInfo.add(visualStatus);
		visualInfo.setVisible(false);
		visualStatus.addPropertyChangeListener("text", event ->
				visualInfo.setVisible(!visualStatus.getText().isBlank()));
		inputs.add(visualInfo);
		content.add(inputs, BorderLayout.NORTH);

		var results = resultsPanel;
		results.setPreferredSize(chinese ? new Dimension(690, 420) : new Dimension(600, 320));
		var metrics = new JPanel(new BorderLayout());
		metrics.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Lexical statistics"),
		BorderFactory.createEmptyBorder(6, 10, 8, 10)));
		metrics.setMinimumSize(new Dimension(0, 0));
		metricsTable.setFillsViewportHeight(true);
		// Row height is 1.2 times the font line height, rounded up; for example, a line height of
		// 16 gives 19.2, which becomes 20.
		metricsTable.setRowHeight((int) Math.ceil(
			metricsTable.getFontMetrics(metricsTable.getFont()).getHeight() * 1.2));
		// The measure column is left-aligned and values are centred; rows whose measure starts
		// with "Character " are drawn through GlyphFonts so that Han characters display.
		metricsTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable source, Object value,
					boolean selected, boolean focused, int row, int column) {
				super.getTableCellRendererComponent(source, value, selected, focused, row, column);
				setHorizontalAlignment(column == 0 ? LEFT : CENTER);
				if (source.getValueAt(row, 0).toString().startsWith("Character ")) {
					GlyphFonts.render(this, value == null ? "" : value.toString());
				}
				return this;
			}
		});
		TableClipboard.configure(metricsTable);
		metricsTable.setToolTipText(
			"Select cells and copy them, or use Copy Results for the complete report.");
		metricsTable.getColumnModel().getColumn(0).setPreferredWidth(330);
		metricsTable.getColumnModel().getColumn(1).setPreferredWidth(250);
		var metricsScroll = new JScrollPane(metricsTable);
		metricsScroll.setPreferredSize(new Dimension(600, 140));
		metrics.add(metricsScroll, BorderLayout.CENTER);
		koreanPanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Korean syllables and jamo"),
			BorderFactory.createEmptyBorder(6, 10, 8, 10)));
		koreanPanel.setMinimumSize(new Dimension(0, 0));
		koreanTable.setFillsViewportHeight(true);
		TableClipboard.configure(koreanTable);
		koreanTable.setToolTipText(
			"Syllables and jamo are numbered in reading order. Jamo use canonical Hangul decomposition.");
		koreanTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable source, Object value,
					boolean selected, boolean focused, int row, int column) {
				super.getTableCellRendererComponent(source, value, selected, focused, row, column);
				setHorizontalAlignment(CENTER);
				GlyphFonts.render(this, value == null ? "" : value.toString());
				return this;
			}
		});
		var koreanScroll = new JScrollPane(koreanTable);
		koreanScroll.setPreferredSize(new Dimension(600, 100));
		koreanPanel.add(koreanScroll, BorderLayout.CENTER);
		koreanPanel.setVisible(korean);
		chinesePanel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Chinese characters and components"),
			BorderFactory.createEmptyBorder(6, 10, 8, 10)));
		chinesePanel.setMinimumSize(new Dimension(0, 0));
		chineseTable.setFillsViewportHeight(true);
		TableClipboard.configure(chineseTable);
		chineseTable.setToolTipText(LineSpacing.html(
			"<html>Components are numbered within each character in IDS order; "
				+ "positions follow parent groups.<br>"
				+ "Strokes use Make Me a Hanzi's assignments for its reference glyph.<br>"
				+ "Unihan supplies character totals when dictionary data is absent. "
				+ "Dashes mean unavailable data.</html>"));
		chineseTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable source, Object value,
					boolean selected, boolean focused, int row, int column) {
				super.getTableCellRendererComponent(source, value, selected, focused, row, column);
				setHorizontalAlignment(CENTER);
				GlyphFonts.render(this, value == null ? "" : value.toString());
				return this;
			}
		});
		// One preferred width for each of ChineseModel's seven columns, in column order.
		var chineseWidths = new int[] {65, 85, 95, 70, 85, 135, 100};
		for (var i = 0; i < chineseWidths.length; i++) {
			chineseTable.getColumnModel().getColumn(i).setPreferredWidth(chineseWidths[i]);
		}
		var chineseScroll = new JScrollPane(chineseTable);
		chineseScroll.setPreferredSize(new Dimension(650, 110));
		chinesePanel.add(chineseScroll, BorderLayout.CENTER);
		chinesePanel.setVisible(chinese);
		// Only one of the Korean and Chinese panels can be the bottom component;
		// writingSystemChanged swaps it later with setBottomComponent.
		koreanSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, metrics,
			korean ? koreanPanel : chinese ? chinesePanel : null);
		koreanSplit.setResizeWeight(chinese ? 0.45 : 0.6);
		koreanSplit.setContinuousLayout(true);
		koreanSplit.setMinimumSize(new Dimension(0, 0));
		koreanDividerSize = koreanSplit.getDividerSize();
		// With no bottom panel, a zero divider size hides the unused divider.
		if (!korean && !chinese) koreanSplit.setDividerSize(0);
		var grams = new JPanel(new BorderLayout());
		grams.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Adjacent n-grams"),
		BorderFactory.createEmptyBorder(6, 10, 8, 10)));
		grams.setMinimumSize(new Dimension(0, 0));
		table.setFillsViewportHeight(true);
		TableClipboard.configure(table);
		table.setToolTipText(
			"Select cells and copy them, or use Copy Results for the complete report.");
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable source, Object value,
					boolean selected, boolean focused, int row, int column) {
				super.getTableCellRendererComponent(source, value, selected, focused, row, column);
				setHorizontalAlignment(CENTER);
				GlyphFonts.render(this, value == null ? "" : value.toString());
				return this;
			}
		});
		// KoreanModel and ChineseModel report Integer for their number columns, so this renderer
		// applies there by class. GramModel reports no column classes, so its position, type and
		// token columns get it one by one, which also keeps them out of the glyph renderer.
		var centeredNumbers = new DefaultTableCellRenderer();
		centeredNumbers.setHorizontalAlignment(SwingConstants.CENTER);
		koreanTable.setDefaultRenderer(Integer.class, centeredNumbers);
		chineseTable.setDefaultRenderer(Integer.class, centeredNumbers);
		// Position, type and token frequency columns are centred.
		for (var column : new int[] {1, 3, 4}) {
			table.getColumnModel().getColumn(column)
				.setCellRenderer(centeredNumbers);
		}
		for (var resultsTable : List.of(metricsTable, koreanTable,
			chineseTable, table)) {
			centerHeaders(resultsTable);
		}
		var scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(600, 120));
		grams.add(scroll, BorderLayout.CENTER);
		resultSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, koreanSplit, grams);
		resultSplit.setResizeWeight(chinese ? 0.74 : 0.6);
		resultSplit.setContinuousLayout(true);
		resultSplit.setPreferredSize(chinese ? new Dimension(690, 420) : new Dimension(600, 320));
		// Wrapping the splits in ResultsView makes them follow the viewport width, and they scroll
		// vertically only when the window is shorter than their preferred height.
		var resultsScroll = new JScrollPane(new ResultsView(resultSplit),
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		resultsScroll.setBorder(BorderFactory.createEmptyBorder());
		resultsScroll.getVerticalScrollBar().setUnitIncrement(20);
		results.add(resultsScroll, BorderLayout.CENTER);
		content.add(results, BorderLayout.CENTER);

		var bottom = new JPanel(new BorderLayout(0, 12));
		bottom.add(status, BorderLayout.NORTH);
		var buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 10, 0));
		refreshNeighborsTooltip();
		showNeighbors.addActionListener(event -> showNeighborLists());
		buttons.add(showNeighbors);
		copyResults.setToolTipText("Copy all statistics and n-gram rows");
		// The clipboard can throw IllegalStateException when it is unavailable; the user is then
		// asked to try again instead of seeing an error.
		copyResults.addActionListener(event -> {
			try {
				Toolkit.getDefaultToolkit().getSystemClipboard()
					.setContents(new StringSelection(resultsText()), null);
				status.setText("Results copied to the clipboard.");
			} catch (IllegalStateException exception) {
				status.setText("Clipboard is busy. Try copying again.");
			}
		});
		buttons.add(copyResults);
		close.addActionListener(event -> dispose());
		buttons.add(close);
		bottom.add(buttons, BorderLayout.SOUTH);
		content.add(bottom, BorderLayout.SOUTH);

		// Every edit, including attribute changes, discards the previous result, so the tables
		// never show values for text that is no longer in the field.
		input.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				invalidateResult();
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				invalidateResult();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				invalidateResult();
			}
		});
		// refreshLexicons decides on its own whether the selection really changed, so events fired
		// while it runs are ignored here.
		lexicons.addActionListener(event -> {
			if (!refreshingLexicons)
				invalidateResult();
		});
		calculate.addActionListener(event -> calculate());
		loadLexicon.addActionListener(event -> chooseLexicons());
		// Enter presses Calculate, which does nothing while the button is disabled; Escape closes
		// the window.
		getRootPane().setDefaultButton(calculate);
		getRootPane().registerKeyboardAction(event -> dispose(),
			KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
		app.displayText.register(input, false);
		app.displayText.register(table, false);
		app.displayText.register(koreanTable, false);
		app.displayText.register(chineseTable, false);
		// Runs after the whole content tree is built, because the installer walks only the
		// children that exist now.
		installLexiconDropHandlers(content);
		content.setToolTipText("Drop .txt, .csv, or .xlsx files here to load lexicons");
		loadLexicon.setToolTipText(
			"Load a TXT, CSV, or XLSX lexicon, or drop one onto this window");
		refreshLexiconImportAvailability();
		// Each registration here has a matching removal in dispose.
		criteria.addLexiconListener(lexiconListener);
		criteria.addWritingSystemListener(writingSystemListener);
		app.addVisualModelServerListener(serverListener);
		app.addUnitScoreListener(matrixListener);
		app.addVisualScoreMethodListener(methodListener);
		app.addSimilaritySettingsListener(similaritySettingsListener);
		app.addNgramSettingsListener(ngramSettingsListener);
		app.displayNumbers.addListener(decimalDisplayListener);
		app.addOldVisualSettingsListener(oldVisualSettingsListener);
		// Whole-string visual scores come from images drawn in the display font, so a font change
		// made while another window had focus triggers recomputation when this window regains
		// focus.
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent event) {
				// Whole-string visual scores depend on the display font.
				if (visualFont != null
					&& !visualFont.equals(app.displayText.font(false))) {
					visualSettingsChanged();
				}
			}
		});
		// Initial state: refreshLexicons fills the combo and, finding no earlier selection, calls
		// invalidateResult, which sets the Calculate button and the status; invalidateVisual then
		// sets the visual status line.
		refreshLexicons();
		matrixChanged();
		invalidateVisual();
		// The minimum width is the packed width, while the minimum height is fixed at 380 so the
		// results area can shrink and scroll.
		pack();
		setMinimumSize(new Dimension(getWidth(), 380));
		// Proportional divider locations are computed from the split's current size, so they are
		// set only after pack. resultSplit is laid out first so that koreanSplit has its real
		// height when its own divider is placed.
		resultSplit.setDividerLocation(chinese ? 0.74 : korean ? 0.68 : 0.55);
		resultSplit.doLayout();
		if (korean || chinese)
			koreanSplit.setDividerLocation(chinese ? 0.45 : 0.6);
		// Registers the window with the app's window list under a fixed key; the callback places
		// it relative to the owner window.
		app.windows.register("orthographic-similarity", this, () ->
				setLocationRelativeTo(owner));
	}

	/** Preserves the default LAF header renderer while centering the text. */
	private static void centerHeaders(JTable table) {
		var original = table.getTableHeader().getDefaultRenderer();
		table.getTableHeader()
			.setDefaultRenderer((source, value, selected, focused, row, column) -> {
				var rendered = original.getTableCellRendererComponent(
					source, value, selected, focused, row, column);
				if (rendered instanceof JLabel label)
					label.setHorizontalAlignment(SwingConstants.CENTER);
				return rendered;
			});
	}

	/**
	 * Scroll view for the results splits: always as wide as the viewport, and as tall as the
	 * viewport whenever that exceeds its preferred height.
	 */
	private static final class ResultsView extends JPanel implements Scrollable {
		ResultsView(JComponent results) {
			super(new BorderLayout());
			add(results, BorderLayout.CENTER);
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
			return 20;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
			// A block scroll moves one visible extent less 20 pixels of overlap, with a minimum of
			// 20; for example, a 300-pixel-high viewport scrolls by 280.
			return Math.max(20, (orientation == SwingConstants.VERTICAL ? visible.height
				: visible.width) - 20);
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			// The view stretches to fill a viewport taller than its preferred height; otherwise it
			// keeps its preferred height and the vertical scroll bar appears.
			return getParent() instanceof JViewport viewport
				&& getPreferredSize().height < viewport.getHeight();
		}
	}

	/**
	 * Installs a drop handler on the component and, recursively, on every nested JComponent, so
	 * that a file dropped on a table or a field still reaches loadLexicons.
	 */
	private void installLexiconDropHandlers(JComponent component) {
		component.setTransferHandler(new TextFileDropHandler(component,
			owner::canLoadSourceFiles,
			LexiconTableImport::supported,
			this::loadLexicons));
		for (var child : component.getComponents()) {
			if (child instanceof JComponent nested)
				installLexiconDropHandlers(nested);
		}
	}

	/**
	 * Clears importingLexicons once the owner reports no running import, then shows "Loading..."
	 * or the normal label; whether the button is enabled follows only the owner's
	 * canOfferCriteriaImport.
	 */
	void refreshLexiconImportAvailability() {
		var available = owner.canOfferCriteriaImport();
		if (importingLexicons && !owner.isCriteriaImportRunning())
			importingLexicons = false;
		loadLexicon.setText(importingLexicons ? "Loading..." : "Load Lexicon...");
		loadLexicon.setEnabled(available);
	}

	/**
	 * Does nothing unless the owner can load source files. With multi-selection on, some choosers
	 * return only getSelectedFile, so a lone selection is wrapped into the array.
	 */
	private void chooseLexicons() {
		if (!owner.canLoadSourceFiles())
			return;
		var encoding = new JComboBox<String>();
		var chooser = createLexiconChooser(encoding);
		if (FileDialogs.showOpen(chooser, this) != JFileChooser.APPROVE_OPTION)
			return;
		var selected = chooser.getSelectedFiles();
		if (selected.length == 0 && chooser.getSelectedFile() != null)
			selected = new File[] {chooser.getSelectedFile()};
		// The encoding combo lives in the Swing chooser's accessory, so it is read only when the
		// native dialog is not in use.
		if (!FileDialogs.usesNative())
			app.gCurrentFileEncoding = TextEncoding.setting((String) encoding.getSelectedItem());
		if (!loadLexicons(List.of(selected)))
			status.setText("Unable to load the selected lexicons right now.");
	}

	/**
	 * A multi-select chooser limited to txt, csv and xlsx, starting in the app's current path,
	 * with the app's encoding panel as accessory.
	 */
	JFileChooser createLexiconChooser(JComboBox<String> encoding) {
		var chooser = new JFileChooser(app.gCurrentPath);
		chooser.setDialogTitle("Select Lexicon Files");
		chooser.setFileFilter(new FileNameExtensionFilter(
			"Lexicon files (TXT, CSV, XLSX)", "txt", "csv", "xlsx"));
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(true);
		chooser.setAccessory(app.addFileEncodingInfoPanel(encoding));
		return chooser;
	}

	/**
	 * Returns false without starting anything if the list is empty, the owner cannot load files or
	 * any file has an unsupported type. Otherwise the import runs through the owner's criteria
	 * window, which is created again if missing or no longer displayable.
	 */
	boolean loadLexicons(List<File> files) {
		if (files.isEmpty() || !owner.canLoadSourceFiles()
				|| files.stream().anyMatch(file -> !LexiconTableImport.supported(file)))
			return false;
		if (owner.cGUI == null || !owner.cGUI.isDisplayable())
			owner.cGUI = new CriteriaGUI(owner, app);
		importingLexicons = true;
		// A one-element array serves as a counter that the callbacks can update, because locals
		// captured by lambdas must be effectively final.
		var imported = new int[] {0};
		// Each imported lexicon is counted and selected as it arrives, so the last one imported
		// ends up selected.
		var started = owner.cGUI.loadLexiconFiles(files, this, identity -> {
			++imported[0];
			selectImportedLexicon(identity);
		}, () -> {
			// The completion message is skipped if the window is gone or a calculation or
			// neighbour search owns the status line.
			if (!isDisplayable() || worker != null || neighborsWorker != null)
				return;
			status.setText(imported[0] == 0
				? "No lexicons were loaded."
				: "Loaded " + imported[0]
					+ (imported[0] == 1 ? " lexicon." : " lexicons."));
		});
		if (!started)
			importingLexicons = false;
		refreshLexiconImportAvailability();
		return started;
	}

	/**
	 * Matches snapshots by reference identity, not by name; if the lexicon list has not been
	 * refreshed to include the identity yet, nothing is selected.
	 */
	private void selectImportedLexicon(Object identity) {
		if (!isDisplayable())
			return;
		for (var index = 0; index < lexiconSnapshots.size(); ++index) {
			if (lexiconSnapshots.get(index).identity() == identity) {
				lexicons.setSelectedIndex(index);
				return;
			}
		}
	}

	/**
	 * Rebuilds the combo from criteria and keeps the selected lexicon by identity. If that lexicon
	 * is gone, the old index is kept, clamped to the new size; for example, index 4 in a list that
	 * shrank to 3 items becomes 2, and no earlier selection gives 0.
	 */
	private void refreshLexicons() {
		var previousIndex = lexicons.getSelectedIndex();
		var previous = previousIndex >= 0
			&& previousIndex < lexiconSnapshots.size()
			? lexiconSnapshots.get(previousIndex).identity() : null;
		var snapshots = criteria.lexiconSnapshots();
		var selected = -1;
		for (var index = 0; index < snapshots.size(); ++index) {
			if (snapshots.get(index).identity() == previous) {
				selected = index;
				break;
			}
		}
		refreshingLexicons = true;
		try {
			lexiconSnapshots = snapshots;
			lexicons.removeAllItems();
			snapshots.forEach(snapshot -> lexicons.addItem(
				new Criteria.LexiconChoice(snapshot.name())));
			if (selected < 0 && !snapshots.isEmpty())
				selected = Math.min(Math.max(previousIndex, 0), snapshots.size() - 1);
			lexicons.setSelectedIndex(selected);
		} finally {
			refreshingLexicons = false;
		}
		// The result is invalidated when there was no earlier selection, the list is now empty, or
		// a different lexicon ended up selected; a reorder that keeps the same lexicon keeps the
		// result.
		if (previous == null || selected < 0
			|| snapshots.get(selected).identity() != previous)
			invalidateResult();
	}

	/**
	 * Setting the text fires the document listener, so the previous result is cleared.
	 */
	void setString(String value) {
		input.setText(value);
	}

	/**
	 * Null when nothing is selected; otherwise the identity of the snapshot at the combo index.
	 */
	Object selectedLexiconIdentity() {
		var index = lexicons.getSelectedIndex();
		return index < 0 ? null : lexiconSnapshots.get(index).identity();
	}

	/**
	 * Builds a tab-separated report: header lines, one line per metrics row, then the Korean and
	 * Chinese tables when active, then the n-gram table, with blank lines between sections. Visual
	 * provenance lines follow the row whose name starts with OLD plus the current neighbour count
	 * plus "vis", as produced by visualMetricName.
	 */
	String resultsText() {
		var text = new StringBuilder();
		text.append("String\t").append(input.getText()).append('\n');
		text.append("Lexicon\t").append(lexicons.getSelectedItem()).append('\n');
		text.append("N-gram mode\t").append(app.positionSpecificNgrams()
			? "Position-specific" : "Pooled positions").append('\n');
		if (hasStandardResult && metricsModel.showRadicalFrequencies()) {
			text.append("Radical annotation source\t")
				.append("SCLP glyph/stroke annotations 8ecfa40f2688028ad56b7b18ad2c564df0f7f7ba; "
					+ "radical-selection layouts 3b52f1421854947c203655ced2295e027de54ba6; "
					+ "Make Me a Hanzi decomposition paths bddc96d41bef78427ed0e034e9f7e31d71fd1b92")
				.append('\n');
			if (metricsModel.radicalFrequency != null) {
				text.append("Radical annotation coverage\t")
					.append(metricsModel.radicalFrequency.coverage()
						.description()).append('\n');
			}
		}
		for (var row = 0; row < metricsModel.getRowCount(); row++) {
			var name = (String) metricsModel.getValueAt(row, 0);
			text.append(name).append('\t')
				.append(metricsModel.getValueAt(row, 1)).append('\n');
			if (name.startsWith("OLD" + app.oldNeighborCount() + "vis")) {
				if (visualSourceUsed != null) {
					text.append("Visual score source\t").append(visualSourceUsed)
						.append('\n');
				}
				if (visualModelUsed != null) {
					text.append("Visual model\t").append(visualModelUsed).append('\n');
				}
				if (visualMethodUsed != null) {
					text.append("Visual score method\t").append(visualMethodUsed)
						.append('\n');
				}
				if (visualFontUsed != null) {
					text.append("Visual display font\t").append(visualFontUsed)
						.append('\n');
				}
			}
		}
		text.append('\n');
		// Empty Korean and Chinese cells are written as nothing, so the tab positions stay
		// aligned.
		if (korean) {
			for (var column = 0; column < koreanModel.getColumnCount(); column++) {
				if (column > 0)
					text.append('\t');
				text.append(koreanModel.getColumnName(column));
			}
			text.append('\n');
			for (var row = 0; row < koreanModel.getRowCount(); row++) {
				for (var column = 0; column < koreanModel.getColumnCount(); column++) {
					if (column > 0)
						text.append('\t');
					var value = koreanModel.getValueAt(row, column);
					if (value != null)
						text.append(value);
				}
				text.append('\n');
			}
			text.append('\n');
		}
		if (chinese) {
			for (var column = 0; column < chineseModel.getColumnCount(); column++) {
				if (column > 0)
					text.append('\t');
				text.append(chineseModel.getColumnName(column));
			}
			text.append('\n');
			for (var row = 0; row < chineseModel.getRowCount(); row++) {
				for (var column = 0; column < chineseModel.getColumnCount(); column++) {
					if (column > 0)
						text.append('\t');
					var value = chineseModel.getValueAt(row, column);
					if (value != null)
						text.append(value);
				}
				text.append('\n');
			}
			text.append('\n');
		}
		for (var column = 0; column < model.getColumnCount(); column++) {
			if (column > 0)
				text.append('\t');
			text.append(model.getColumnName(column));
		}
		text.append('\n');
		for (var row = 0; row < model.getRowCount(); row++) {
			for (var column = 0; column < model.getColumnCount(); column++) {
				if (column > 0)
					text.append('\t');
				text.append(model.getValueAt(row, column));
			}
			text.append('\n');
		}
		return text.toString();
	}

	/**
	 * Recomputes the writing-system flags from criteria. previousIndic is read first because
	 * indicScript depends on aksharaScript, which is overwritten below.
	 */
	private void writingSystemChanged() {
		var wasKorean = korean;
		var wasChinese = chinese;
		var previousIndic = indicScript();
		unitBased = criteria.usesUnitInventory();
		aksharaScript = unitBased
			? Aksharas.inventoryScript(criteria.getCharacterList()) : null;
		korean = unitBased && HangulStatistics
			.isKoreanInventory(criteria.getCharacterList());
		chinese = criteria.usesChineseConstruction();
		refreshStandardDescription();
		refreshNeighborsTooltip();
		// Neighbour lists built for a different unit kind no longer match, so any running search
		// is cancelled and the neighbours dialog is closed; the button is enabled again only if a
		// result exists.
		if (wasKorean != korean || wasChinese != chinese
				|| previousIndic != indicScript()) {
			if (neighborsWorker != null) {
				neighborsWorker.cancel(true);
				neighborsWorker = null;
			}
			if (neighborsDialog != null) {
				neighborsDialog.dispose();
				neighborsDialog = null;
			}
			showNeighbors.setEnabled(hasStandardResult);
		}
		var visibilityChanged = koreanPanel.isVisible() != korean
			|| chinesePanel.isVisible() != chinese;
		koreanPanel.setVisible(korean);
		chinesePanel.setVisible(chinese);
		// A hidden panel's rows are cleared so that resultsText and a later switch back never show
		// stale rows.
		if (!korean)
			koreanModel.setRows(List.of());
		if (!chinese)
			chineseModel.setRows(List.of());
		// Counts and character details depend on the flags, so they are rebuilt for an existing
		// result; refreshNumbers then re-derives values such as the akshara-based ONS.
		if (hasStandardResult) {
			updateStringCounts();
			updateUnihanDetails();
		}
		metricsModel.refreshNumbers();
		// Split weights, the bottom component, the divider and preferred sizes change only when a
		// panel appeared or disappeared; the window grows to the new preferred size only while it
		// is showing.
		if (visibilityChanged) {
			resultSplit.setResizeWeight(chinese ? 0.74 : 0.6);
			koreanSplit.setResizeWeight(chinese ? 0.45 : 0.6);
			koreanSplit.setBottomComponent(korean ? koreanPanel : chinese ? chinesePanel : null);
			koreanSplit.setDividerSize(korean || chinese ? koreanDividerSize : 0);
			resultSplit.setPreferredSize(chinese
				? new Dimension(690, 420) : new Dimension(600, 320));
			resultsPanel.setPreferredSize(chinese
				? new Dimension(690, 420) : new Dimension(600, 320));
			revalidate();
			if (isShowing())
				DisplayText.growToPreferredSize(this);
			resultSplit.setDividerLocation(chinese ? 0.74 : korean ? 0.68 : 0.55);
			resultSplit.doLayout();
			if (korean || chinese)
				koreanSplit.setDividerLocation(chinese ? 0.45 : 0.6);
		}
	}

	/**
	 * Cancels any lookup and empties both character lists and the Chinese table. unihanWorker
	 * becomes null, which updateVisualControls reads as no lookup pending.
	 */
	private void clearUnihanDetails() {
		if (unihanWorker != null) {
			unihanWorker.cancel(true);
			unihanWorker = null;
		}
		unihanCharacters = List.of();
		unihanValues = List.of();
		chineseModel.setRows(List.of());
	}

	/**
	 * Runs only for Chinese with a result present. Character rows appear only under the Chinese
	 * preset, where each shows "Loading…" at first, while the component table is filled for any
	 * Chinese setting.
	 */
	private void updateUnihanDetails() {
		clearUnihanDetails();
		if (!hasStandardResult || !chinese) {
			updateVisualControls();
			return;
		}
		var text = input.getText();
		var showUnihanMetrics = criteria.usesChinesePreset();
		unihanCharacters = showUnihanMetrics ? Unihan.characters(text) : List.of();
		unihanValues = Collections.nCopies(unihanCharacters.size(), "Loading…");
		// The text is captured before the worker starts, so the lookup matches the string that was
		// calculated.
		var task = new SwingWorker<CharacterDetails, Void>() {
			@Override
			protected CharacterDetails doInBackground() throws Exception {
				var characters = Unihan.lookup(text);
				return new CharacterDetails(characters,
						HanCharacterStatistics.details(characters));
			}

			@Override
			protected void done() {
				// A lookup replaced or cancelled in the meantime is ignored, which leaves the
				// newer lookup's rows in place.
				if (unihanWorker != this)
					return;
				unihanWorker = null;
				try {
					var result = get();
					unihanValues = showUnihanMetrics
							? result.characters().stream()
								.map(Unihan.CharacterInfo::description).toList()
							: List.of();
					chineseModel.setRows(result.components());
				} catch (CancellationException ignored) {
				} catch (InterruptedException error) {
					Thread.currentThread().interrupt();
				} catch (ExecutionException error) {
					Pseudo.LOGGER.log(Level.WARNING,
							"Unable to read bundled Chinese character data",
							error.getCause());
					unihanValues = Collections.nCopies(unihanCharacters.size(),
							"Unihan data unavailable");
				}
				updateVisualControls();
			}
		};
		// Set before updateVisualControls so that Copy Results is disabled while the lookup runs.
		unihanWorker = task;
		updateVisualControls();
		task.execute();
	}

	/**
	 * Closes the neighbours dialog and clears the result, because neighbour lists and statistics
	 * both depend on the similarity settings.
	 */
	private void similaritySettingsChanged() {
		refreshNeighborsTooltip();
		if (neighborsDialog != null) {
			neighborsDialog.dispose();
			neighborsDialog = null;
		}
		invalidateResult();
		updateVisualControls();
	}

	/**
	 * Cancels the standard and neighbour workers, the Unihan lookup and the visual worker, then
	 * empties every table. Calculate is enabled only with a lexicon selected and input that is
	 * non-empty and well-formed according to TextUnits.
	 */
	private void invalidateResult() {
		if (worker != null) {
			worker.cancel(true);
			worker = null;
		}
		if (neighborsWorker != null) {
			neighborsWorker.cancel(true);
			neighborsWorker = null;
		}
		clearUnihanDetails();
		hasStandardResult = false;
		invalidateVisual();
		metricsModel.clear();
		model.setRows(List.of());
		koreanModel.setRows(List.of());
		showNeighbors.setEnabled(false);
		var hasLexicon = lexicons.getSelectedIndex() >= 0;
		calculate.setEnabled(hasLexicon && !input.getText().isEmpty()
				&& TextUnits.wellFormed(input.getText()));
		status.setText(hasLexicon
				? "Enter a string and select a lexicon." : " ");
	}

	/**
	 * Reads the lexicon snapshot, the n-gram mode and the neighbour count on the event thread
	 * before the worker starts, so later setting changes cannot mix into one run. invalidateResult
	 * cancels earlier work first, and its Calculate state is overridden while this run is active.
	 */
	private void calculate() {
		var index = lexicons.getSelectedIndex();
		if (index < 0 || input.getText().isEmpty()) return;
		var target = input.getText();
		var lexicon = lexiconSnapshots.get(index);
		var words = lexicon.words();
		var frequencies = lexicon.frequencies();
		invalidateResult();
		var specific = app.positionSpecificNgrams();
		var neighborCount = app.oldNeighborCount();
		calculate.setEnabled(false);
		status.setText("Calculating…");
		var task = new SwingWorker<Calculation, Void>() {
			@Override
			protected Calculation doInBackground() throws IOException {
				var statistics = LexicalStatistics.calculate(target, words,
					frequencies, specific, neighborCount, this::isCancelled);
				var documentCount = LexicalStatistics.targetDocumentCount(
					target, words, lexicon.documentCounts(), this::isCancelled);
				return new Calculation(statistics, documentCount,
					LexicalStatistics.calculateJamo(target, words, statistics,
						neighborCount, this::isCancelled),
					LexicalStatistics.calculateComponents(target, words,
						statistics, neighborCount, this::isCancelled),
					LexicalStatistics.calculateIndicScripts(target, words,
						frequencies, statistics, neighborCount, this::isCancelled),
					HanPhoneticStatistics.count(target, words, this::isCancelled),
					HanRadicalStatistics.count(target, words,
						HanRadicalStatistics.Kind.SEMANTIC, this::isCancelled),
					HanRadicalFrequency.index(words, frequencies, this::isCancelled)
						.calculate(target, this::isCancelled));
			}

			@Override
			protected void done() {
				// A run that was cancelled or replaced does nothing here, not even re-enabling
				// Calculate.
				if (worker != this)
					return;
				worker = null;
				calculate.setEnabled(true);
				try {
					showResult(get());
				} catch (CancellationException ignored) {
				} catch (InterruptedException error) {
					Thread.currentThread().interrupt();
				} catch (ExecutionException error) {
					// The status shows the message of the underlying cause, not the
					// ExecutionException wrapper.
					status.setText("Unable to calculate: " + error.getCause().getMessage());
				}
			}
		};
		worker = task;
		task.execute();
	}

	/**
	 * hasStandardResult must be true before updateUnihanDetails runs, or the lookup would return
	 * early; counts are stored before that but show as dashes until the flag is set.
	 */
	private void showResult(Calculation calculation) {
		var result = calculation.statistics();
		updateStringCounts();
		hasStandardResult = true;
		metricsModel.setStandard(result, calculation.documentCount(),
			calculation.jamoStatistics(), calculation.componentStatistics(),
			calculation.indicStatistics(), calculation.phoneticRadicalNeighbors(),
			calculation.semanticRadicalNeighbors(), calculation.radicalFrequency());
		updateUnihanDetails();
		var rows = new ArrayList<>(result.bigrams().grams());
		rows.addAll(result.trigrams().grams());
		model.setRows(rows);
		metricsModel.refresh();
		updateVisualControls();
		showNeighbors.setEnabled(true);
		status.setText(result.tokenFrequenciesAvailable()
				? "Calculated from the selected lexicon."
				: "Token frequencies unavailable (missing or invalid values).");
		// The visual OLD starts only after the standard result is shown, and only if a matrix or a
		// whole-string model is configured.
		if (visualReady()) calculateVisual();
	}

	/** Lazily recomputes and displays neighbours of the current result. */
	private void showNeighborLists() {
		// Ignored while a search is running or the button is disabled, which also means no result
		// is present.
		var index = lexicons.getSelectedIndex();
		if (index < 0 || neighborsWorker != null || !showNeighbors.isEnabled()) {
			return;
		}
		var word = input.getText();
		var lexicon = lexiconSnapshots.get(index);
		var previousStatus = status.getText();
		// Flags and settings are copied into locals, so the search uses the state at the moment of
		// the click. The primary list uses aksharas for Indic scripts and the standard units
		// otherwise. The secondary list uses jamo for Korean, components for Chinese and Indic
		// elements otherwise, and radical neighbours exist only for Chinese.
		var includeJamo = korean;
		var includeComponents = chinese;
		var includeIndic = indic();
		var rules = indicScript();
		var neighborCount = app.oldNeighborCount();
		showNeighbors.setEnabled(false);
		status.setText("Finding neighbors…");
		var task = new SwingWorker<NeighborCalculation, Void>() {
			@Override
			protected NeighborCalculation doInBackground() throws IOException {
				return new NeighborCalculation(
						includeIndic
								? LexicalStatistics.findIndicNeighbors(word,
										lexicon.words(), lexicon.frequencies(),
										neighborCount, rules, false,
										this::isCancelled)
								: LexicalStatistics.findNeighbors(word,
										lexicon.words(), lexicon.frequencies(),
										neighborCount, this::isCancelled),
						includeJamo ? LexicalStatistics.findJamoNeighbors(word,
									lexicon.words(), lexicon.frequencies(),
									neighborCount, this::isCancelled)
								: includeComponents
								? LexicalStatistics.findComponentNeighbors(word,
										lexicon.words(), lexicon.frequencies(),
										neighborCount, this::isCancelled)
								: includeIndic
								? LexicalStatistics.findIndicNeighbors(word,
										lexicon.words(), lexicon.frequencies(),
										neighborCount, rules, true,
										this::isCancelled) : null,
							includeComponents
							? HanRadicalNeighbors.calculate(word,
										lexicon.words(), lexicon.frequencies(),
										this::isCancelled)
										: null);
			}

			@Override
			protected void done() {
				if (neighborsWorker != this)
					return;
				neighborsWorker = null;
				// The button is re-enabled on success and on failure; a dialog that was closed is
				// recreated before it is refilled.
				showNeighbors.setEnabled(true);
				try {
					var result = get();
					if (neighborsDialog == null || !neighborsDialog.isDisplayable())
						neighborsDialog = new OrthographicNeighborsDialog(
								OrthographicSimilarityDialog.this, app);
					neighborsDialog.showNeighbors(word, lexicon.name(),
							result.primary(), result.secondary(), neighborCount,
							includeComponents, includeIndic,
							result.radicalNeighbors());
					neighborsDialog.setVisible(true);
					neighborsDialog.toFront();
					// On success the status line reverts to what it showed before the search.
					status.setText(previousStatus);
				} catch (CancellationException ignored) {
				} catch (InterruptedException error) {
					Thread.currentThread().interrupt();
				} catch (ExecutionException error) {
					status.setText("Unable to find neighbors: "
							+ error.getCause().getMessage());
				}
			}
		};
		neighborsWorker = task;
		task.execute();
	}

	/**
	 * Null when the akshara script has no IndicOrthography, including when aksharaScript itself is
	 * null.
	 */
	private IndicOrthography indicScript() {
		return IndicOrthography.forScript(aksharaScript);
	}

	private boolean indic() {
		return indicScript() != null;
	}

	/**
	 * Names the unit kind that the standard statistics use; only Chinese adds a second line and a
	 * tooltip about the radical measures.
	 */
	private void refreshStandardDescription() {
		var description = "Standard statistics: case-sensitive · "
				+ (korean ? "syllable blocks and jamo" : chinese ? "characters and components"
						: indic() ? "aksharas and elements" : "Unicode grapheme clusters");
		standardDescription.setText(chinese
				? LineSpacing.html("<html>" + description
						+ "<br>Radical type/token frequencies use all characters in "
						+ "the selected lexicon.</html>")
				: description);
		standardDescription.setToolTipText(chinese
				? "ONS_phon_rad and ONS_sem_rad apply to single characters. "
						+ "Radical type and token frequencies are reported separately for every target character."
				: null);
	}

	/**
	 * The button label and tooltip follow the active script, and the tooltip embeds the current
	 * OLD neighbour count, so this is also called when similarity settings change.
	 */
	private void refreshNeighborsTooltip() {
		showNeighbors.setText(chinese ? "Show Neighbours / Types…" : "Show Neighbors...");
		showNeighbors.setToolTipText(korean
			? "Inspect syllable-block and jamo ONS neighbours and the closest words used for OLD"
				+ app.oldNeighborCount() + "."
			: chinese
				? "Inspect character/component neighbours, phonetic/semantic radical "
					+ "neighbours, and the character types contributing to radical frequencies."
				: indic()
					? "Inspect akshara and element ONS neighbours and the closest words used for OLD"
					+ app.oldNeighborCount() + "."
						: "Show ONS neighbours and the closest words used for OLD"
						+ app.oldNeighborCount() + ".");
	}

	private boolean usesMatrix() {
		return app.oldVisualSource() == OldVisualSource.MATRIX;
	}

	/**
	 * Visual OLD is available only in the full-functionality build, with either a loaded unit
	 * matrix in matrix mode or a non-blank model name in whole-string mode; any other source is
	 * never ready.
	 */
	private boolean visualReady() {
		return Pseudo.FULL_FUNCTIONALITY && (usesMatrix()
			? app.unitScoreMatrix() != null
			: app.oldVisualSource() == OldVisualSource.WHOLE
				&& !app.oldVisualModel().isBlank());
	}

	/**
	 * Prefers the model of the last finished calculation and falls back to the current settings.
	 * For example, a neighbour count of 20 and a whole-string model m give OLD20vis_whole_m; with
	 * no model the name is just OLD20vis.
	 */
	private String visualMetricName() {
		var model = visualModelUsed;
		if (model == null) {
			var matrix = app.unitScoreMatrix();
			model = usesMatrix()
				? (matrix == null ? null : matrix.model)
				: (app.oldVisualModel().isBlank() ? null : app.oldVisualModel());
		}
		var name = "OLD" + app.oldNeighborCount() + "vis";
		return model == null ? name
			: name + "_" + (usesMatrix() ? "unit_" : "whole_") + model;
	}

	/**
	 * Matrix changes matter only while the matrix is the visual source; scoreMethodChanged applies
	 * the same filter for whole-string settings.
	 */
	private void matrixChanged() {
		if (usesMatrix()) visualSettingsChanged();
	}

	private void scoreMethodChanged() {
		if (app.oldVisualSource() == OldVisualSource.WHOLE) visualSettingsChanged();
	}

	/**
	 * Clears the visual value and recomputes it only when a standard result exists to attach it
	 * to.
	 */
	private void visualSettingsChanged() {
		invalidateVisual();
		if (hasStandardResult && visualReady()) calculateVisual();
	}

	/**
	 * Sets the wait cursor while the visual worker runs and refreshes the metrics table, whose row
	 * count depends on visualReady.
	 */
	private void updateVisualControls() {
		var calculating = visualWorker != null;
		setCursor(Cursor.getPredefinedCursor(
			calculating ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
		copyResults.setEnabled(hasStandardResult && unihanWorker == null);
		metricsModel.refresh();
	}

	/**
	 * The field is cleared before cancel so that the cancelled worker's done() and process() fail
	 * their identity checks and leave the new state alone.
	 */
	private void invalidateVisual() {
		if (visualWorker != null) {
			var old = visualWorker;
			visualWorker = null;
			old.cancel(true);
		}
		metricsModel.setVisual("—");
		visualModelUsed = null;
		visualMethodUsed = null;
		visualSourceUsed = null;
		visualFontUsed = null;
		visualFont = null;
		// A blank status hides the visual info row when no source is ready.
		visualStatus.setText(!visualReady() ? " "
			: app.oldNeighborCount() + " nearest OLD neighbors; lower is more similar.");
		updateVisualControls();
	}

	/**
	 * The source, matrix, model, method, font and lexicon words are read here on the event thread.
	 * The guard skips a start while another visual run is active, with no selection or ready
	 * source, or with empty or malformed input.
	 */
	private void calculateVisual() {
		var index = lexicons.getSelectedIndex();
		// Read per-calculation values on the EDT so the worker is unaffected
		// if the user changes settings while it runs.
		var matrixMode = usesMatrix();
		var matrix = app.unitScoreMatrix();
		var modelName = app.oldVisualModel();
		if (visualWorker != null || index < 0 || !visualReady()
				|| input.getText().isEmpty()
				|| !TextUnits.wellFormed(input.getText())) return;
		var method = app.visualScoreMethod();
		var target = input.getText();
		var words = lexiconSnapshots.get(index).words();
		var font = app.displayText.font(false);
		var usedModel = matrixMode ? matrix.model : modelName;
		var usedMethod = matrixMode ? matrix.methodDescription() : method.toString();
		var usedSource = matrixMode
			? "Unit similarity matrix" : "Whole string visual model";
		// In matrix mode the font recorded with the matrix is reported. In whole-string mode the
		// report names the display font family and size, with a stroke-outline note first when the
		// target or any lexicon word contains a Han pseudocharacter.
		var fontDescription = matrixMode ? matrix.font
			: ((HanPseudocharacters.contains(target)
				|| words.stream().anyMatch(HanPseudocharacters::contains))
					? "Make Me a Hanzi stroke outlines for pseudocharacter pairs; " : "")
				+ font.getFamily() + " " + font.getSize();
		// The old provenance is cleared at the start, so a copied report never attributes a new
		// value to earlier settings.
		visualFont = matrixMode ? null : font;
		metricsModel.setVisual("—");
		visualModelUsed = null;
		visualMethodUsed = null;
		visualSourceUsed = null;
		visualFontUsed = null;
		var neighborCount = app.oldNeighborCount();
		visualStatus.setText("Preparing OLD" + neighborCount + "vis comparisons…");
		var task = new SwingWorker<Old20Visual.Result, Integer>() {
			@Override
			protected Old20Visual.Result doInBackground() throws Exception {
				// Caches scores per normalized string pair.
				var wholeScores = new HashMap<List<String>, Double>();
				if (matrixMode) {
					return Old20Visual.calculateWithMatrix(target, words,
							neighborCount, matrix,
							progress -> publish(progress), this::isCancelled);
				}
				// Each pair is rendered into two 320 by 150 images in the captured font and scored
				// by the backend. Scores are cached under the normalized pair, so repeated pairs
				// reach the backend only once per run.
				return Old20Visual.calculate(target, words, neighborCount,
						(left, right) -> {
					var key = List.of(TextUnits.normalize(left),
							TextUnits.normalize(right));
					var cached = wholeScores.get(key);
					if (cached != null) return cached;
					var images = VisualTextImages.render(left, right, font, 320, 150);
					var score = visionBackend.compare(
							modelName, images.first(), images.second(), method);
					// A cancellation noticed after the backend call throws instead of caching and
					// returning the score.
					if (isCancelled()) throw new CancellationException();
					wholeScores.put(key, score);
					return score;
				}, progress -> publish(progress), this::isCancelled);
			}

			@Override
			protected void process(List<Integer> chunks) {
				// SwingWorker may merge several progress values into one call, so only the latest
				// count is shown.
				if (visualWorker != this || isCancelled()) return;
				visualStatus.setText("Neighbors: "
						+ String.valueOf(chunks.getLast()) + " / " + neighborCount);
			}

			@Override
			protected void done() {
				if (visualWorker != this) return;
				visualWorker = null;
				try {
					var result = get();
					visualModelUsed = usedModel;
					visualMethodUsed = usedMethod;
					visualSourceUsed = usedSource;
					visualFontUsed = fontDescription;
				// A null distance means too few candidates; the row then reports how many were
				// found against the required neighbour count.
				metricsModel.setVisual(result.distance() == null
						? "Unavailable (" + result.candidates() + " of "
							+ app.oldNeighborCount() + " required)"
						: result.distance());
					visualStatus.setText("OLD" + neighborCount + "vis calculated with " + usedModel
							+ "; lower is more similar. " + neighborCount + " neighbors required.");
				} catch (CancellationException ignored) {
				} catch (InterruptedException error) {
					Thread.currentThread().interrupt();
				} catch (ExecutionException error) {
					visualFont = null;
					visualStatus.setText("Visual calculation failed: "
						+ errorMessage(error.getCause()));
					updateVisualControls();
					// A missing unit in the similarity matrix also gets a modal error dialog,
					// shown only while this window is still displayable.
					if (error.getCause() instanceof UnitScoreMatrix.MissingUnitException
							&& isDisplayable()) {
						JOptionPane.showMessageDialog(OrthographicSimilarityDialog.this,
							LineSpacing.message(visualStatus.getText()),
							"Missing Unit in Similarity Matrix",
							JOptionPane.ERROR_MESSAGE);
					}
				}
				updateVisualControls();
			}
		};
		visualWorker = task;
		updateVisualControls();
		task.execute();
	}

	/**
	 * Returns "unknown error" for a null error or a blank message and joins lines with spaces; for
	 * example, "a\nb" becomes "a b".
	 */
	private static String errorMessage(Throwable error) {
		var message = error == null ? null : error.getMessage();
		// Status labels remain one-line summaries.
		return message == null || message.isBlank()
			? "unknown error" : message.replace('\n', ' ');
	}

	/** Formats a frequency count or mean for the result table. */
	private String number(Double value) {
		return app.displayNumbers.format(value);
	}

	/** Shows, on one line, the summed and mean type frequency. */
	private String typeSummary(LexicalStatistics.NgramSummary summary) {
		return summary.summedType() + " / "
				+ number(summary.meanType());
	}

	/** Shows, on one line, the summed and mean token frequency. */
	private String tokenSummary(
			LexicalStatistics.NgramSummary summary) {
		return number(summary.summedToken()) + " / "
				+ number(summary.meanToken());
	}

	/**
	 * Removes all nine listeners registered in the constructor, then cancels the visual, standard
	 * and neighbour workers and the Unihan lookup before releasing the window.
	 */
	@Override
	public void dispose() {
		criteria.removeLexiconListener(lexiconListener);
		criteria.removeWritingSystemListener(writingSystemListener);
		app.removeUnitScoreListener(matrixListener);
		app.removeVisualScoreMethodListener(methodListener);
		app.removeSimilaritySettingsListener(similaritySettingsListener);
		app.removeNgramSettingsListener(ngramSettingsListener);
		app.displayNumbers.removeListener(decimalDisplayListener);
		app.removeVisualModelServerListener(serverListener);
		app.removeOldVisualSettingsListener(oldVisualSettingsListener);
		if (visualWorker != null) {
			visualWorker.cancel(true);
			visualWorker = null;
		}
		if (worker != null) {
			worker.cancel(true);
			worker = null;
		}
		if (neighborsWorker != null) {
			neighborsWorker.cancel(true);
			neighborsWorker = null;
		}
		clearUnihanDetails();
		super.dispose();
	}

	/** Presents the standard measures and the optional visual OLD as labelled rows. */
	private final class MetricsModel extends AbstractTableModel {
		/**
		 * Starts with dashes, so the table reads as empty until setStandard and setVisual fill it.
		 */
		private final String[] values = {"—", "—", "—", "—", "—", "—", "—"};
		private LexicalStatistics.Result standardResult;
		private LexicalStatistics.OrthographicResult jamoResult;
		private LexicalStatistics.OrthographicResult componentResult;
		private Integer phoneticRadicalNeighbors;
		private Integer semanticRadicalNeighbors;
		private HanRadicalFrequency.Result radicalFrequency;
		private Map<IndicOrthography, LexicalStatistics.IndicResult>
				indicResults = Map.of();
		private BigDecimal documentCount;
		private Object visualValue = "—";
		private String onf = "—";
		private boolean onfVisible;

		void clear() {
			standardResult = null;
			jamoResult = null;
			componentResult = null;
			phoneticRadicalNeighbors = null;
			semanticRadicalNeighbors = null;
			radicalFrequency = null;
			indicResults = Map.of();
			documentCount = null;
			visualValue = "—";
			Arrays.fill(values, "—");
			onf = "—";
			onfVisible = false;
			refresh();
		}

		/** Updates the orthographic measures once a calculation completes. */
		void setStandard(LexicalStatistics.Result result, BigDecimal documentCount,
				LexicalStatistics.OrthographicResult jamoResult,
				LexicalStatistics.OrthographicResult componentResult,
				Map<IndicOrthography, LexicalStatistics.IndicResult> indicResults,
				Integer phoneticRadicalNeighbors, Integer semanticRadicalNeighbors,
				HanRadicalFrequency.Result radicalFrequency) {
			// For Indic scripts the akshara result replaces the grapheme result, so ONS, ONF, OLD
			// and the n-gram summaries in the main slots all use aksharas.
			standardResult = result;
			this.jamoResult = jamoResult;
			this.componentResult = componentResult;
			this.phoneticRadicalNeighbors = phoneticRadicalNeighbors;
			this.semanticRadicalNeighbors = semanticRadicalNeighbors;
			this.radicalFrequency = radicalFrequency;
			this.indicResults = indicResults;
			this.documentCount = documentCount;
			var selected = indic()
				? this.indicResults.get(indicScript()) : null;
			if (selected != null) result = selected.aksharas();
			values[0] = Integer.toString(result.neighbors());
			onf = result.neighborhoodFrequency() == null
				? "—" : result.neighborhoodFrequency().toString();
			// The ONF row exists only when token frequencies were available for this result.
			onfVisible = result.tokenFrequenciesAvailable();
			values[1] = result.old20() == null
				? "Unavailable (" + result.oldCandidates()
					+ " of " + app.oldNeighborCount() + " required)"
				: number(result.old20());
			values[3] = typeSummary(result.bigrams());
			values[4] = tokenSummary(result.bigrams());
			values[5] = typeSummary(result.trigrams());
			values[6] = tokenSummary(result.trigrams());
			refresh();
		}

		/**
		 * The raw value is kept so that refreshNumbers can format it again.
		 */
		void setVisual(Object value) {
			visualValue = value;
			// The distance is kept numeric until formatting so changing the
			// user's decimal setting does not lose precision.
			values[2] = value instanceof Number n
				? app.displayNumbers.format(n) : value.toString();
			refresh();
		}

		/**
		 * Re-runs setStandard and setVisual with the stored inputs, which re-formats every number
		 * and re-picks the Indic result after a writing-system change.
		 */
		void refreshNumbers() {
			if (standardResult != null)
				setStandard(standardResult, documentCount,
					jamoResult, componentResult, indicResults,
					phoneticRadicalNeighbors, semanticRadicalNeighbors, radicalFrequency);
			setVisual(visualValue);
		}

		void refresh() {
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			// app is still null if this runs during field initialization, because metricsTable is
			// created before the constructor body assigns it. The count adds 7 or 6 value rows
			// (the visual row only when ready), optional ONF, word frequency and doc_cnt rows,
			// Length, one row per character, grapheme and akshara counts, 4 Korean rows (2 counts,
			// 2 jamo measures) or 2 Chinese or Indic extra measures, 2 radical neighbour rows and
			// 4 frequency rows per radical unit.
			return (app != null && visualReady() ? values.length
				: values.length - 1) + (onfVisible ? 1 : 0)
				+ (standardResult != null && standardResult.targetFrequency() != null ? 1 : 0)
				+ (documentCount != null ? 1 : 0) + 1
				+ unihanCharacters.size()
				+ (unitBased ? 1 : 0) + (aksharaScript != null ? 1 : 0)
				+ (korean ? 4 : (chinese || indic()) ? 2 : 0)
				+ (showRadicalMeasures() ? 2 : 0)
				+ (showRadicalFrequencies() ? 4 * radicalCharacters() : 0);
		}

		/**
		 * The phonetic and semantic radical neighbour rows apply only to a single Han character.
		 */
		private boolean showRadicalMeasures() {
			return chinese && HanRadicalStatistics.isSingleHan(input.getText());
		}

		private boolean showRadicalFrequencies() {
			return chinese && HanComponents.containsHan(input.getText());
		}

		private int radicalCharacters() {
			return HanPseudocharacters.units(input.getText()).size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Measure" : "Value";
		}

		@Override
		public Object getValueAt(int row, int column) {
			// The prefix rows come first: each present one either answers row 0 or moves row down
			// by one, so later code sees indices relative to the remaining rows.
			if (standardResult != null && standardResult.targetFrequency() != null) {
				if (row == 0) {
					return column == 0
						? "Word frequency"
						: app.displayNumbers.format(
							standardResult.targetFrequency());
				}
				row--;
			}
			if (documentCount != null) {
				if (row == 0) {
					return column == 0 ? "doc_cnt"
						: app.displayNumbers.format(documentCount);
				}
				row--;
			}
			if (row == 0) return column == 0 ? "Length" : countValue(stringLength);
			row--;
			if (row < unihanCharacters.size()) {
				return column == 0
					? "Character " + (row + 1) + ": " + unihanCharacters.get(row)
					: unihanValues.get(row);
			}
			row -= unihanCharacters.size();
			if (unitBased) {
				if (row == 0) {
					return column == 0 ? "Grapheme clusters"
						: countValue(graphemeCount);
				}
				row--;
			}
			if (aksharaScript != null) {
				if (row == 0) {
					return column == 0 ? "Aksharas"
						: countValue(aksharaCount);
				}
				row--;
			}
			if (korean) {
				if (row == 0) {
					return column == 0 ? "Syllable blocks"
						: countValue(syllableBlockCount);
				}
				if (row == 1) {
					return column == 0 ? "Jamo" : countValue(jamoCount);
				}
				row -= 2;
			}
			// The two extra measures go after ONS, ONF and OLD, which is index 3 with ONF and 2
			// without, and later rows move down by 2. For example, with ONF visible, Korean row 3
			// is ONS_jamo, row 4 is OLD20_jamo and row 5 becomes 3.
			if (korean || chinese || indic()) {
				var extraStart = onfVisible ? 3 : 2;
				var extra = korean ? jamoResult
					: chinese ? componentResult
					: indicResults.get(indicScript()) == null
						? null : indicResults.get(indicScript()).elements();
				var suffix = korean ? "_jamo"
					: chinese ? "_comp" : "_elem";
				if (row == extraStart) {
					return column == 0 ? "ONS" + suffix
						: (extra == null ? "—"
							: Integer.toString(extra.neighbors()));
				}
				if (row == extraStart + 1) {
					return column == 0
						? "OLD" + app.oldNeighborCount() + suffix
						: (extra == null ? "—"
							: extra.old20() == null
								? "Unavailable (" + extra.oldCandidates()
									+ " of " + app.oldNeighborCount()
									+ " required)"
								: number(extra.old20()));
				}
				if (row > extraStart + 1) row -= 2;
			}
			// Radical neighbour rows use the same offset, so after the extra rows are removed they
			// follow the script-specific measures directly.
			if (showRadicalMeasures()) {
				var afterComponents = onfVisible ? 3 : 2;
				if (row == afterComponents) {
					return column == 0 ? "ONS_phon_rad"
						: phoneticRadicalNeighbors == null ? "—"
							: phoneticRadicalNeighbors.toString();
				}
				if (row == afterComponents + 1) {
					return column == 0 ? "ONS_sem_rad"
						: semanticRadicalNeighbors == null ? "—"
							: semanticRadicalNeighbors.toString();
				}
				if (row > afterComponents + 1) row -= 2;
			}
			// Four measures per radical unit, in unit order; for example, with a start of 2, row 7
			// gives position (7-2)/4 = 1 and measure (7-2)%4 = 1. Measures 0 and 1 are shown as
			// plain integers, and 2 and 3 through the number format.
			if (showRadicalFrequencies()) {
				var start = onfVisible ? 3 : 2;
				var count = radicalCharacters();
				if (row >= start && row < start + count * 4) {
					var position = (row - start) / 4;
					var measure = (row - start) % 4;
					var name = HanRadicalFrequency.columnName(measure);
					if (column == 0) {
						// With a single unit the measure name stands alone; otherwise it is
						// labelled with the 1-based position and the unit.
						return count == 1 ? name : name + " ["
							+ (position + 1) + ": "
							+ HanPseudocharacters.units(input.getText()).get(position)
							+ "]";
					}
					var value = radicalFrequency == null
						? null : radicalFrequency.value(position, measure);
					return value == null ? "—"
						: measure < 2 ? value.toString()
							: app.displayNumbers.format(value);
				}
				if (row >= start + count * 4) row -= count * 4;
			}
			// ONF sits between ONS and OLD; once it is removed, the remaining rows map straight
			// onto value slots.
			if (onfVisible && row == 1) {
				return column == 0
					? SimilarityReport.onfName(korean, chinese, indic()) : onf;
			}
			if (onfVisible && row > 1) row--;
			// Without a visual source, slot 2 is skipped: rows 0 and 1 stay, and row 2 and later
			// map to slot index plus one. For example, row 2 shows the bigram type summary in slot
			// 3.
			var index = app == null || !visualReady() ? (row < 2 ? row : row + 1) : row;
			if (column == 1) return values[index];
			return switch (index) {
				case 0 -> korean ? "ONS_syl" : chinese ? "ONS_char"
					: indic() ? "ONS_aksh" : "ONS";
				case 1 -> "OLD" + app.oldNeighborCount()
					+ (korean ? "_syl" : chinese ? "_char" : indic() ? "_aksh" : "");
				case 2 -> visualMetricName();
				case 3 -> "Bigram type — sum / mean";
				case 4 -> "Bigram token — sum / mean";
				case 5 -> "Trigram type — sum / mean";
				case 6 -> "Trigram token — sum / mean";
				default -> throw new IndexOutOfBoundsException(row);
			};
		}

	}

	/** Unicode unit count, or a dash before a particular string is calculated. */
	private String countValue(Integer value) {
		return hasStandardResult && value != null ? value.toString() : "—";
	}

	/** Recounts the units of the current input. */
	private void updateStringCounts() {
		var text = input.getText();
		graphemeCount = TextUnits.graphemes(text).size();
		stringLength = criteria.units(text).size();
		aksharaCount = Aksharas.count(text, aksharaScript);
		var hangul = korean ? HangulStatistics.count(text) : null;
		syllableBlockCount = hangul == null
			? null : hangul.syllableBlocks();
		jamoCount = hangul == null ? null : hangul.jamo();
		koreanModel.setRows(korean ? HangulStatistics.details(text) : List.of());
	}

	/**
	 * The n-gram token column is formatted through number when a cell is read, so firing a data
	 * change is enough to apply a new decimal setting.
	 */
	private void refreshNumberDisplay() {
		metricsModel.refreshNumbers();
		model.fireTableDataChanged();
	}

	/**
	 * Four columns: each syllable and each jamo with its reading-order number; the even columns
	 * hold numbers and use the Integer renderer.
	 */
	private static final class KoreanModel extends AbstractTableModel {
		private List<HangulStatistics.Detail> rows = List.of();

		void setRows(List<HangulStatistics.Detail> values) {
			rows = values;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() { return rows.size(); }

		@Override
		public int getColumnCount() { return 4; }

		@Override
		public String getColumnName(int column) {
			// A new name array is built on each call; an index outside 0 to 3 throws
			// ArrayIndexOutOfBoundsException.
			return new String[] {
				"Syllable nr.", "Syllable", "Jamo nr.", "Jamo"
			}[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column % 2 == 0 ? Integer.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			var detail = rows.get(row);
			return switch (column) {
				case 0 -> detail.syllableNumber();
				case 1 -> detail.syllable();
				case 2 -> detail.jamoNumber();
				case 3 -> detail.jamo();
				default -> throw new IndexOutOfBoundsException(column);
			};
		}
	}

	/**
	 * One row per component within each character; columns 0 and 3 are integer positions, and
	 * everything else is shown as text.
	 */
	private static final class ChineseModel extends AbstractTableModel {
		private List<HanCharacterStatistics.Detail> rows = List.of();

		void setRows(List<HanCharacterStatistics.Detail> values) {
			rows = values;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() { return rows.size(); }

		@Override
		public int getColumnCount() { return 7; }

		@Override
		public String getColumnName(int column) {
			return new String[] {
				"Char. nr.", "Character", "Char. strokes", "Comp. nr.",
				"Component", "Position", "Comp. strokes"
			}[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 || column == 3 ? Integer.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			var detail = rows.get(row);
			return switch (column) {
				case 0 -> detail.characterNumber();
				case 1 -> detail.character();
				case 2 -> detail.characterStrokes();
				case 3 -> detail.componentNumber();
				case 4 -> detail.component();
				case 5 -> detail.position();
				// A missing component stroke count shows as a dash, while the character stroke
				// value is passed through as is.
				case 6 -> detail.componentStrokes() == null
					? "—" : detail.componentStrokes().toString();
				default -> throw new IndexOutOfBoundsException(column);
			};
		}
	}

	/** Presents adjacent n-grams as one row per contextual occurrence. */
	private final class GramModel extends AbstractTableModel {
		private List<LexicalStatistics.Ngram> rows = List.of();

		void setRows(List<LexicalStatistics.Ngram> values) {
			rows = values;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() { return rows.size(); }

		@Override
		public int getColumnCount() { return 5; }

		@Override
		public String getColumnName(int column) {
			return new String[] {
				"N-gram", "Position", "Text", "Type frequency",
				"Token frequency"
			}[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			var gram = rows.get(row);
			return switch (column) {
				case 0 -> gram.size() == 2 ? "Bigram" : "Trigram";
				case 1 -> gram.position();
				case 2 -> gram.text();
				case 3 -> gram.typeFrequency();
				// The default branch serves column 4, the token frequency, which is formatted on
				// every read.
				default -> number(gram.tokenFrequency());
			};
		}
	}
}
