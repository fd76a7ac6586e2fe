/*
 * Shows a window that measures how similar a list of target words is to a chosen lexicon, in one
 * sortable table, with an optional visual-distance column and export to a file. Targets arrive
 * through setTargets, or, when a source lexicon identity is given, from that lexicon's words. Any
 * change to the lexicon, writing system or settings reaches invalidateAndCalculate, which clears
 * the rows and starts calculate. Its background worker fills the rows, and on success it may chain
 * calculateVisual. The calculation, visual and save tasks share the single worker field, so at
 * most one of them is current, and every callback ignores itself once worker no longer points to
 * it. StatsModel exposes a fixed model-column layout, and the window adds, removes and moves the
 * TableColumn objects for each column group as the script flags change.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * calculate, calculateVisual and saveTo all return early while worker is non-null, and
 * invalidateAndCalculate and dispose cancel it. Button states and automatic restarts therefore
 * depend on worker being cleared in each task's done().
 */
@SuppressWarnings("serial")
final class SimilarityStatsWindow extends JFrame {
    private final App app;
    private final AppGUI owner;
    private final Criteria criteria;
    /**
     * Each listener is stored in a field because a method reference builds a new object every time
     * it is evaluated. dispose can only unregister the exact instances that the constructor
     * registered.
     */
    private final Runnable lexiconListener = this::refreshLexicons;
    private final Runnable writingSystemListener = this::writingSystemChanged;
    private final Runnable matrixListener = this::matrixChanged;
    private final Runnable methodListener = this::scoreMethodChanged;
    private final Runnable similaritySettingsListener = this::similaritySettingsChanged;
    /**
     * A change to the n-gram settings skips the targeted updates and reruns the whole calculation.
     */
    private final Runnable ngramSettingsListener = this::invalidateAndCalculate;
    /**
     * Kept parallel to the combo box items: combo index i names lexiconSnapshots.get(i), and
     * identities are compared with ==.
     */
    private List<Criteria.LexiconSnapshot> lexiconSnapshots = List.of();
    /**
     * Always an immutable list. setTargets copies its argument, and in compare mode the list is
     * the source snapshot's word list.
     */
    private List<String> targets = List.of();
    /**
     * Non-null puts the window in compare mode, where the targets are the words of this lexicon,
     * matched by reference among the snapshots.
     */
    private Object sourceLexiconIdentity;
    private String sourceLexiconName;
    private final JLabel sourceLabel = new JLabel();
    /**
     * True while the combo box is rebuilt, so that the selection events fired by removeAllItems
     * and addItem do not start a recalculation.
     */
    private boolean refreshingLexicons;
    private final JComboBox<Criteria.LexiconChoice> lexicons = new JComboBox<>();
    private final JButton loadLexicon = new JButton("Load Lexicon...");
    /**
     * Set while a lexicon load started from this window runs. refreshLexiconImportAvailability
     * clears it once the owner reports that no import is running.
     */
    private boolean importingLexicon;
    private final JButton calculate = new JButton("Calculate");
    private final JButton cancel = new JButton("Cancel");
    private final JButton save = new JButton("Save...");
    private final Runnable exportSettingsListener = this::refreshExportSettings;
    private final JButton calculateVisual = new JButton("Calculate OLD20vis");
    private final JLabel visionStatus = new JLabel();
    /**
     * Handles to columns that may be removed from the view. Once a column is removed, the column
     * model no longer returns it, so it has to be kept here to add it back.
     */
    private TableColumn visualColumn, onfColumn, aksharaColumn, syllableBlocksColumn, jamoColumn;
    private TableColumn jamoOnsColumn, jamoOldColumn, componentOnsColumn, componentOldColumn;
    private TableColumn phoneticRadicalColumn, semanticRadicalColumn;
    /**
     * Frequency columns come in groups of four for each target character position, at model
     * columns 26, 27 and onward. The list only grows; extra groups are removed from the view.
     */
    private final List<TableColumn> radicalFrequencyColumns = new ArrayList<>();
    /**
     * The longest target length in units for Chinese inventories, at least 1. It sets the model
     * column count and the number of frequency groups.
     */
    private int frequencyPositions = 1;
    private TableColumn elementOnsColumn, elementOldColumn;
    /**
     * Cached writing-system flags. writingSystemChanged compares fresh values against them and
     * rebuilds columns only when one differs.
     */
    private boolean unitBased, korean, chinese;
    private Character.UnicodeScript aksharaScript;
    private final Runnable oldVisualSettingsListener = this::visualSettingsChanged;
    private final JLabel status = new JLabel();
    private final JLabel ignoredEntries = new JLabel(" ");
    private final JProgressBar progress = new JProgressBar();
    private final JLabel progressMessage = new JLabel();
    private final JPanel progressRow = new JPanel(new BorderLayout(10, 0));
    private final StatsModel model = new StatsModel();
    private final JTable table = new JTable(model) {
        // The Number column follows the displayed row order rather than the model order.
        @Override
        public Object getValueAt(int row, int column) {
            return convertColumnIndexToModel(column) == 0 ? row + 1
                : super.getValueAt(row, column);
        }
    };
    /**
     * The decimal renderer formats through app.displayNumbers each time it paints, so a change to
     * the number format needs only a repaint.
     */
    private final Runnable decimalDisplayListener = table::repaint;
    /**
     * The one current background task. It may be a base calculation, a visual calculation or a
     * save.
     */
    private SwingWorker<?, ?> worker;
    private final UnitSimilarityBackend visionBackend;
    private final Runnable serverListener = this::scoreMethodChanged;
    /**
     * True only while the current worker is the visual calculation. It drives the wait cursor and
     * lets invalidateVisual decide whether to cancel.
     */
    private boolean visualRunning;
    /**
     * The font used for whole-string visual scores, or null in matrix mode and when no visual
     * scores exist. The focus listener recalculates when the display font no longer equals it.
     */
    private Font visualFont;
    /**
     * True once the base statistics finished for the current targets and lexicon. It gates saving,
     * the visual button and automatic visual runs.
     */
    private boolean complete;

    /**
     * Uses a UnitSimilarityService that reads the app's visual model server, with no source
     * lexicon, so targets come only through setTargets.
     */
    SimilarityStatsWindow(AppGUI owner, App app) {
        this(owner, app, new UnitSimilarityService(app::visualModelServer), null);
    }

    /**
     * The same as the plain window, but the given backend scores whole-string image pairs.
     */
    SimilarityStatsWindow(AppGUI owner, App app, UnitSimilarityBackend visionBackend) {
        this(owner, app, visionBackend, null);
    }

    /**
     * Compare mode: the words of the identified lexicon become the targets, and the combo box
     * picks the lexicon to compare them with.
     */
    SimilarityStatsWindow(AppGUI owner, App app, Object sourceLexiconIdentity) {
        this(owner, app, new UnitSimilarityService(app::visualModelServer),
            sourceLexiconIdentity);
    }

    /**
     * Builds the controls and the table, wires the listeners, then runs the initial refresh. That
     * refresh starts a calculation if a lexicon and targets are available.
     */
    private SimilarityStatsWindow(AppGUI owner, App app, UnitSimilarityBackend visionBackend,
        Object sourceLexiconIdentity) {
        super("Orthographic Similarity Stats");
        this.sourceLexiconIdentity = sourceLexiconIdentity;
        this.app = app;
        this.owner = owner;
        criteria = app.criteria;
        this.visionBackend = visionBackend;
        // DISPOSE_ON_CLOSE makes closing the window run the dispose override, which unregisters
        // every listener and cancels the worker.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        if (!AppGUI.isOSX()) {
            var menuBar = new JMenuBar();
            menuBar.add(new WindowMenu(app.windows, this));
            setJMenuBar(menuBar);
        }

        var content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(16, 18, 16, 18));
        setContentPane(content);

        var controls = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        // The prototype fixes the combo box width no matter how long the lexicon names are.
        lexicons.setPrototypeDisplayValue(new Criteria.LexiconChoice("Example lexicon filename.txt"));
        controls.add(new JLabel(sourceLexiconIdentity == null ? "Lexicon:" : "Compare with:"));
        controls.add(lexicons);
        controls.add(loadLexicon);
        controls.add(calculate);
        controls.add(cancel);
        calculateVisual.setToolTipText("Calculate visual distance for the nearest OLD neighbors.");
        var visualControls = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        visualControls.add(calculateVisual);
        visualControls.add(visionStatus);
        // The visual row exists in every build but is shown only when Pseudo.FULL_FUNCTIONALITY is
        // set.
        visualControls.setVisible(Pseudo.FULL_FUNCTIONALITY);
        var controlArea = new JPanel();
        controlArea.setLayout(new BoxLayout(controlArea, BoxLayout.Y_AXIS));
        if (sourceLexiconIdentity != null) {
            controlArea.add(sourceLabel);
            controlArea.add(Box.createVerticalStrut(8));
        }
        controlArea.add(controls);
        controlArea.add(Box.createVerticalStrut(8));
        controlArea.add(visualControls);
        content.add(controlArea, BorderLayout.NORTH);

        // Column 0 cannot be sorted because the table override shows the view row number, not a
        // model value.
        table.setAutoCreateRowSorter(true);
        ((TableRowSorter<?>) table.getRowSorter()).setSortable(0, false);
        // Columns are still in model order here, so model 12 (visual) moves to view position 4 and
        // is read back from that position. Each later handle is looked up with
        // convertColumnIndexToView, because the moves have shifted view positions.
        table.getColumnModel().moveColumn(12, 4);
        visualColumn = table.getColumnModel().getColumn(4);
        // Places model column 17 (neighbourhood frequency) directly after the view position of
        // model column 2 (neighbourhood size).
        table.moveColumn(table.convertColumnIndexToView(17),
            table.convertColumnIndexToView(2) + 1);
        onfColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(17));
        aksharaColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(14));
        syllableBlocksColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(15));
        jamoColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(16));
        jamoOnsColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(18));
        jamoOldColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(19));
        jamoOnsColumn.setPreferredWidth(140);
        jamoOldColumn.setPreferredWidth(140);
        componentOnsColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(20));
        componentOldColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(21));
        componentOnsColumn.setPreferredWidth(140);
        componentOldColumn.setPreferredWidth(140);
        elementOnsColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(22));
        elementOldColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(23));
        phoneticRadicalColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(24));
        phoneticRadicalColumn.setPreferredWidth(160);
        semanticRadicalColumn = table.getColumnModel().getColumn(
            table.convertColumnIndexToView(25));
        semanticRadicalColumn.setPreferredWidth(160);
        for (int i = 0; i < 4; i++) {
            var column = table.getColumnModel().getColumn(
                table.convertColumnIndexToView(26 + i));
            column.setPreferredWidth(190);
            radicalFrequencyColumns.add(column);
        }
        elementOnsColumn.setPreferredWidth(140);
        elementOldColumn.setPreferredWidth(140);
        // Places model column 13 (grapheme count or length) at view position 2, just after the
        // word column.
        table.moveColumn(
            table.convertColumnIndexToView(13), 2);
        // The initial flags are computed here, not in the field declarations, because they need
        // criteria. updateWritingSystemColumns then shows only the script-specific columns that
        // apply.
        unitBased = criteria.usesUnitInventory();
        aksharaScript = unitBased
            ? Aksharas.inventoryScript(criteria.getCharacterList()) : null;
        korean = unitBased && HangulStatistics.isKoreanInventory(criteria.getCharacterList());
        chinese = criteria.usesChineseConstruction();
        updateWritingSystemColumns();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setFillsViewportHeight(true);
        TableClipboard.configure(table);
        CenteredTableHeaders.configure(table, 2, 3, 17, 18, 19, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29);
        // Neighbourhood frequency starts hidden. updateOnfColumn adds it back once any row reports
        // token frequencies.
        table.removeColumn(onfColumn);
        // Word cells are drawn through GlyphFonts.render; a null value shows as empty text.
        table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable source, Object value,
                boolean selected, boolean focused, int row, int column) {
                super.getTableCellRendererComponent(source, value, selected, focused, row, column);
                GlyphFonts.render(this, value == null ? "" : value.toString());
                return this;
            }
        });
        // Counts show an em dash for null, which marks a statistic that is not available for that
        // row.
        var centeredInteger = new DefaultTableCellRenderer() {
            @Override protected void setValue(Object value) {
                setText(value == null ? "\u2014" : value.toString());
            }
        };
        centeredInteger.setHorizontalAlignment(SwingConstants.CENTER);
        table.setDefaultRenderer(Integer.class, centeredInteger);
        table.setDefaultRenderer(Long.class, centeredInteger);
        // Decimal values are formatted by app.displayNumbers; null also shows as an em dash.
        var centeredDecimal = new DefaultTableCellRenderer() {
            @Override protected void setValue(Object value) {
                setText(value == null ? "\u2014" : app.displayNumbers.format((Number) value));
            }
        };
        centeredDecimal.setHorizontalAlignment(SwingConstants.CENTER);
        table.setDefaultRenderer(Double.class, centeredDecimal);
        table.setDefaultRenderer(BigDecimal.class, centeredDecimal);
        // Widths are assigned by view position: the first column gets 70, the second 170 and every
        // other column 140. Only columns in view at this moment are touched.
        for (int i = 0; i < table.getColumnCount(); i++)
            table.getColumnModel().getColumn(i)
                .setPreferredWidth(i == 0 ? 70 : i == 1 ? 170 : 140);
        table.getTableHeader().setToolTipText("Statistics for the selected lexicon.");
        // The tooltip is rebuilt on every mouse move because its text depends on the current
        // script flags and neighbour count. Outside any column, view is -1, so column is -1 and
        // the default branch yields null, which means no tooltip.
        table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                int view = table.getTableHeader().columnAtPoint(e.getPoint());
                int column = view < 0 ? -1 : table.convertColumnIndexToModel(view);
                // The branch is chosen on the model index, so moving columns does not change which
                // text a column gets.
                table.getTableHeader().setToolTipText(switch (column) {
                    case 2 -> korean
                        ? "ONS_syl: lexicon words of the same syllable-block length differing by exactly one block substitution; exact matches are excluded."
                        : chinese
                        ? "ONS_char: lexicon words of the same character length differing by exactly one character substitution; exact matches are excluded."
                        : indic()
                        ? "ONS_aksh: lexicon words of the same akshara length differing by exactly one akshara substitution. Virama-linked consonants form one akshara; ZWNJ prevents joining."
                        : "Orthographic Neighbourhood Size (Coltheart's N): distinct lexicon words of the same grapheme length differing by exactly one substitution; comparisons are case-sensitive.";
                    case 17 -> SimilarityReport.onfTooltip(
                        korean, chinese, indic());
                    case 18 -> "ONS_jamo: lexicon words of the same canonical jamo length differing by exactly one jamo substitution; exact matches are excluded. Compound jamo count as single Unicode jamo.";
                    case 20 -> "ONS_comp: lexicon words of the same component length differing by exactly one component substitution. Terminal components use the recorded IDS order, without layout operators or character boundaries. Positional forms remain distinct. Missing decompositions and non-Han text retain whole grapheme units.";
                    case 22 -> "ONS_elem: lexicon words of the same element length differing by exactly one element substitution. Elements are consonant/vowel letters (including attached nukta), vowel signs, virama and other marks in logical order. Gurmukhi addak, bindi and tippi remain distinct signs; independent vowels stay atomic. Inherent vowels are not inserted. Join controls affect akshara boundaries but do not count as elements. Other scripts retain grapheme units.";
                    case 24 -> "ONS_phon_rad: distinct single-Han-character entries in the selected lexicon sharing a Unihan kPhonetic class with the target; excludes the target itself. Only single-character targets apply. Missing target data is unavailable; unmapped lexicon entries are not counted. Classes identify common phonetic elements, not dictionary indexing radicals or identical pronunciations.";
                    case 25 -> "ONS_sem_rad: distinct single-Han-character entries in the selected lexicon sharing the target's explicitly annotated semantic component in the bundled Make Me a Hanzi dictionary; excludes the target itself. Only single-character targets apply. Missing target data is unavailable; unmapped lexicon entries are not counted. Recorded forms remain distinct, including \u6c35/\u6c34 and \u8ba0/\u8a00. Dictionary indexing radicals are not used as a fallback.";
                    // Built with the neighbour count. With 20 neighbours on a Korean inventory it
                    // reads "OLD20_syl: mean Levenshtein distance … using syllable blocks."
                    case 3 -> "OLD" + app.oldNeighborCount()
                        + (korean ? "_syl" : chinese ? "_char" : indic() ? "_aksh" : "")
                        + ": mean Levenshtein distance to the closest non-identical lexicon rows using "
                        + (korean ? "syllable blocks" : chinese ? "characters"
                                : indic() ? "whole aksharas" : "grapheme clusters")
                        + ".";
                    case 19 -> "OLD" + app.oldNeighborCount() + "_jamo: mean Levenshtein distance to the closest non-identical lexicon rows using canonical jamo.";
                    case 21 -> "OLD" + app.oldNeighborCount() + "_comp: mean Levenshtein distance using component insertions, deletions and substitutions. Terminal components use the recorded IDS order, without layout operators or character boundaries. Positional forms remain distinct. Missing decompositions and non-Han text retain whole grapheme units.";
                    case 23 -> "Mean Levenshtein distance using element insertions, deletions and substitutions. Elements are consonant/vowel letters (including attached nukta), vowel signs, virama and other marks in logical order. Gurmukhi addak, bindi and tippi remain distinct signs; independent vowels stay atomic. Inherent vowels are not inserted. Join controls affect akshara boundaries but do not count as elements. Other scripts retain grapheme units.";
                    case 13 -> "Number of Unicode extended grapheme clusters.";
                    case 14 -> "Number of Indic orthographic syllables (aksharas), when supported.";
                    case 15 -> "Hangul syllable blocks, including canonically equivalent conjoining jamo sequences.";
                    case 16 -> "Hangul jamo after canonical decomposition; compatibility and half-width jamo count individually.";
                    case 12 -> "Mean visual distance to the closest grapheme-Levenshtein rows.";
                    case 0 -> "Number counts the displayed rows.";
                    // Frequency columns use (column − 26) % 4 for the metric and (column − 26) / 4
                    // + 1 for the position. Model column 33 gives metric 3 at position 2.
                    default -> column >= 26
                        ? HanRadicalFrequency.tooltip((column - 26) % 4)
                            + " Target character position: "
                            + (((column - 26) / 4) + 1) + "."
                        : null;
                });
            }
        });
        var tableScrollPane = new JScrollPane(table);
        tableScrollPane.setPreferredSize(new Dimension(940, 300));
        content.add(tableScrollPane, BorderLayout.CENTER);

        var bottom = new JPanel(new BorderLayout(8, 8));
        var messages = new JPanel(new BorderLayout(0, 5));
        messages.add(status, BorderLayout.NORTH);
        messages.add(ignoredEntries, BorderLayout.CENTER);
        progress.setStringPainted(false);
        progress.setPreferredSize(new Dimension(200, progress.getPreferredSize().height));
        progressMessage.setLabelFor(progress);
        progressRow.add(progress, BorderLayout.CENTER);
        progressRow.add(progressMessage, BorderLayout.EAST);
        // The progress row stays hidden until a calculation or visual run shows it.
        setProgressVisible(false);
        messages.add(progressRow, BorderLayout.SOUTH);
        bottom.add(messages, BorderLayout.CENTER);
        var actions = new JPanel(new FlowLayout(FlowLayout.TRAILING, 8, 0));
        actions.add(save);
        var close = new JButton("Close");
        close.addActionListener(_ -> dispose());
        actions.add(close);
        bottom.add(actions, BorderLayout.EAST);
        content.add(bottom, BorderLayout.SOUTH);

        // A user selection recalculates at once. Selections made during refreshLexicons are
        // ignored because that method decides itself whether to recalculate.
        lexicons.addActionListener(_ -> {
            if (!refreshingLexicons)
                invalidateAndCalculate();
        });
        loadLexicon.addActionListener(_ -> chooseLexicon());
        calculate.addActionListener(_ -> calculate());
        cancel.addActionListener(_ -> cancelWork());
        calculateVisual.addActionListener(_ -> calculateVisual());
        // The listener keeps the Save label in step with the export format, and the direct call
        // sets its initial text.
        app.addExportSettingsListener(exportSettingsListener);
        refreshExportSettings();
        save.addActionListener(_ -> chooseSave());
        getRootPane().registerKeyboardAction(_ -> dispose(), KeyStroke.getKeyStroke("ESCAPE"),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        app.displayText.register(table, false);
        criteria.addLexiconListener(lexiconListener);
        criteria.addWritingSystemListener(writingSystemListener);
        app.addVisualModelServerListener(serverListener);
        app.addUnitScoreListener(matrixListener);
        app.addVisualScoreMethodListener(methodListener);
        app.addSimilaritySettingsListener(similaritySettingsListener);
        app.addNgramSettingsListener(ngramSettingsListener);
        app.displayNumbers.addListener(decimalDisplayListener);
        app.addOldVisualSettingsListener(oldVisualSettingsListener);
        // Only whole-string visual scores depend on the display font. If visual scores exist and
        // the font has changed, returning to the window clears and recomputes them.
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                if (visualFont == null || visualFont.equals(app.displayText.font(false)))
                    return;
                visualSettingsChanged();
            }
        });
        // The OLD header and the visual button both include the neighbour count, so they are set
        // once here and again on similarity setting changes.
        calculateVisual.setText("Calculate OLD" + app.oldNeighborCount() + "vis");
        table.getColumnModel().getColumn(table.convertColumnIndexToView(3))
            .setHeaderValue(model.getColumnName(3));
        // The order matters. refreshLexicons fills the combo box and may start the base
        // calculation; matrixChanged then applies the visual settings in matrix mode;
        // updateVisualColumn shows or hides the visual column.
        refreshLexicons();
        refreshLexiconImportAvailability();
        matrixChanged();
        updateVisualColumn();
        pack();
        // The packed size becomes the minimum size, so the window cannot shrink below its initial
        // layout.
        setMinimumSize(getSize());
        // The registration key differs between the two modes. The last argument places the window
        // relative to the owner.
        app.windows.register(sourceLexiconIdentity == null
            ? "similarity-stats" : "lexicon-similarity-stats", this,
            () -> setLocationRelativeTo(owner));
    }

    /**
     * The ignored-entries label updates on every call, even when the targets are unchanged. A
     * count of 0 shows a single space so the label keeps its height, and 1 gives "1 unavailable
     * entry ignored."
     */
    void setTargets(List<String> targets, int ignoredEntries) {
        var replacement = List.copyOf(targets);
        this.ignoredEntries.setText(ignoredEntries == 0 ? " "
            : ignoredEntries + (ignoredEntries == 1
                ? " unavailable entry ignored." : " unavailable entries ignored."));
        // The lists are compared element by element, so handing over the same words in the same
        // order does not restart the calculation.
        if (this.targets.equals(replacement))
            return;
        this.targets = replacement;
        invalidateAndCalculate();
    }

    /**
     * Matches by reference. Setting the index fires the combo box listener, which recalculates. An
     * identity that is not loaded changes nothing.
     */
    void selectLexicon(Object identity) {
        if (identity == null)
            return;
        for (int index = 0; index < lexiconSnapshots.size(); index++)
            if (lexiconSnapshots.get(index).identity() == identity) {
                lexicons.setSelectedIndex(index);
                return;
            }
    }

    /**
     * A null file means the chooser was cancelled, and no message is shown.
     */
    private void chooseLexicon() {
        if (!owner.canOfferCriteriaImport())
            return;
        var file = criteria.chooseLexiconFile(this);
        if (file != null && !loadLexicon(file))
            status.setText("Unable to load the selected lexicon right now.");
    }

    /**
     * Returns whether a load started, not whether a lexicon was added. The result arrives later
     * through the callbacks. The criteria GUI is created when it is missing or no longer
     * displayable.
     */
    boolean loadLexicon(File file) {
        if (file == null || !owner.canOfferCriteriaImport())
            return false;
        if (owner.cGUI == null || !owner.cGUI.isDisplayable())
            owner.cGUI = new CriteriaGUI(owner, app);
        importingLexicon = true;
        // A one-element array lets both callbacks share a mutable flag.
        final boolean[] loaded = {false};
        boolean started = owner.cGUI.loadLexiconFiles(List.of(file), this,
            identity -> {
                loaded[0] = true;
                if (isDisplayable())
                    selectLexicon(identity);
            }, () -> {
                // "No lexicon was loaded." appears only when nothing was loaded and no worker is
                // running, so it never replaces a running task's status.
                if (isDisplayable() && !loaded[0] && worker == null)
                    status.setText("No lexicon was loaded.");
            });
        // If the load never started, the flag is cleared at once so the button does not stay on
        // "Loading...".
        if (!started)
            importingLexicon = false;
        refreshLexiconImportAvailability();
        return started;
    }

    /**
     * Package-visible so that import state changes elsewhere can refresh the button. The flag is
     * cleared only once the owner reports that no import is running.
     */
    void refreshLexiconImportAvailability() {
        if (importingLexicon && !owner.isCriteriaImportRunning())
            importingLexicon = false;
        loadLexicon.setText(importingLexicon ? "Loading..." : "Load Lexicon...");
        loadLexicon.setEnabled(owner.canOfferCriteriaImport());
    }

    /**
     * Ignored outside compare mode. The window cannot switch into compare mode after construction,
     * because its labels and layout were built for one mode.
     */
    void setSourceLexicon(Object identity) {
        if (identity == null || sourceLexiconIdentity == null)
            return;
        sourceLexiconIdentity = identity;
        refreshLexicons(true);
    }

    private void refreshLexicons() {
        refreshLexicons(false);
    }

    /**
     * Rebuilds the combo box from the current snapshots and keeps the selection by identity. In
     * compare mode the source lexicon is chosen when preferSource is set or nothing was selected.
     * If no identity matches, the old index is clamped into range: old index 3 with two lexicons
     * gives 1, and -1 gives 0. If no lexicons remain, the index stays -1.
     */
    private void refreshLexicons(boolean preferSource) {
        int oldSelectedIndex = lexicons.getSelectedIndex();
        Object selected = oldSelectedIndex >= 0
            && oldSelectedIndex < lexiconSnapshots.size()
            ? lexiconSnapshots.get(oldSelectedIndex).identity() : null;
        var current = criteria.lexiconSnapshots();
        int newSelectedIndex = -1;
        Object desired = sourceLexiconIdentity != null
            && (preferSource || selected == null) ? sourceLexiconIdentity : selected;
        for (int index = 0; index < current.size(); index++)
            if (current.get(index).identity() == desired) {
                newSelectedIndex = index;
                break;
            }

        boolean targetsChanged = false;
        // In compare mode the targets are re-read from the source snapshot. If the source is gone,
        // the targets become empty, and invalidateAndCalculate then reports that the source is no
        // longer loaded.
        if (sourceLexiconIdentity != null) {
            var source = current.stream()
                .filter(snapshot -> snapshot.identity() == sourceLexiconIdentity)
                .findFirst().orElse(null);
            var replacement = source == null ? List.<String>of() : source.words();
            targetsChanged = !targets.equals(replacement);
            targets = replacement;
            sourceLexiconName = source == null ? null : source.name();
            sourceLabel.setText(source == null ? "Source lexicon removed."
                : "Words from: " + source.name());
        }

        // The finally block clears the guard even if rebuilding the combo box throws, so later
        // user selections still recalculate.
        refreshingLexicons = true;
        try {
            lexiconSnapshots = current;
            lexicons.removeAllItems();
            current.forEach(snapshot -> lexicons.addItem(
                new Criteria.LexiconChoice(snapshot.name())));
            if (newSelectedIndex < 0 && !current.isEmpty())
                newSelectedIndex = Math.min(Math.max(oldSelectedIndex, 0), current.size() - 1);
            lexicons.setSelectedIndex(newSelectedIndex);
        } finally {
            refreshingLexicons = false;
        }
        // Recalculates when the targets changed, when nothing was selected before or is selected
        // now, or when the selected identity differs. Re-selecting the same lexicon with the same
        // targets keeps the existing results.
        if (targetsChanged || selected == null || newSelectedIndex < 0
            || current.get(newSelectedIndex).identity() != selected)
            invalidateAndCalculate();
    }

    /**
     * The neighbour count appears in the button text, the headers and the status, so all of them
     * refresh before the full recalculation.
     */
    private void similaritySettingsChanged() {
        calculateVisual.setText("Calculate OLD" + app.oldNeighborCount() + "vis");
        updateWritingSystemColumns();
        updateVisualHeader();
        updateVisionStatus();
        invalidateAndCalculate();
    }

    /**
     * aksharaScript is compared with ==, which is exact for the UnicodeScript enum. Nothing is
     * rebuilt when all four flags stay the same.
     */
    private void writingSystemChanged() {
        boolean newUnitBased = criteria.usesUnitInventory();
        var newScript = newUnitBased
            ? Aksharas.inventoryScript(criteria.getCharacterList()) : null;
        boolean newKorean = newUnitBased
            && HangulStatistics.isKoreanInventory(criteria.getCharacterList());
        boolean newChinese = criteria.usesChineseConstruction();
        if (newUnitBased == unitBased && newScript == aksharaScript
            && newKorean == korean && newChinese == chinese) return;
        unitBased = newUnitBased;
        aksharaScript = newScript;
        korean = newKorean;
        chinese = newChinese;
        updateWritingSystemColumns();
        invalidateAndCalculate();
    }

    private IndicOrthography indicScript() {
        return IndicOrthography.forScript(aksharaScript);
    }

    /**
     * True only when IndicOrthography maps the current inventory script to an orthography. The
     * element columns, the akshara tooltips and the Indic pass all depend on it.
     */
    private boolean indic() {
        return indicScript() != null;
    }

    /**
     * Shows only the columns for the current writing system. Every column is found through
     * convertColumnIndexToView, which returns -1 when that model column is not in view. Each
     * script group is moved to sit right after the view position of model column 3 (OLD), so the
     * group handled later ends up closer to OLD.
     */
    private void updateWritingSystemColumns() {
        int viewIndex = table.convertColumnIndexToView(13);
        if (viewIndex >= 0)
            table.getColumnModel().getColumn(viewIndex).setHeaderValue(
                unitBased ? "Grapheme clusters" : "Length");
        int aksharaView = table.convertColumnIndexToView(14);
        if (aksharaScript != null && aksharaView < 0)
            table.addColumn(aksharaColumn);
        else if (aksharaScript == null && aksharaView >= 0)
            table.removeColumn(aksharaColumn);
        // The akshara count moves to view position 3, next to the grapheme count placed at view
        // position 2 in the constructor.
        if (aksharaScript != null)
            table.moveColumn(table.convertColumnIndexToView(14), 3);
        int blocksView = table.convertColumnIndexToView(15);
        int jamoView = table.convertColumnIndexToView(16);
        if (korean) {
            if (blocksView < 0) table.addColumn(syllableBlocksColumn);
            if (jamoView < 0) table.addColumn(jamoColumn);
            // The syllable-block and jamo counts take view positions 3 and 4, so they come before
            // any column already at those positions.
            table.moveColumn(table.convertColumnIndexToView(15), 3);
            table.moveColumn(table.convertColumnIndexToView(16), 4);
            if (table.convertColumnIndexToView(18) < 0)
                table.addColumn(jamoOnsColumn);
            if (table.convertColumnIndexToView(19) < 0)
                table.addColumn(jamoOldColumn);
            table.moveColumn(table.convertColumnIndexToView(18),
                table.convertColumnIndexToView(3) + 1);
            table.moveColumn(table.convertColumnIndexToView(19),
                table.convertColumnIndexToView(18) + 1);
        } else {
            if (blocksView >= 0) table.removeColumn(syllableBlocksColumn);
            if (jamoView >= 0) table.removeColumn(jamoColumn);
            if (table.convertColumnIndexToView(18) >= 0)
                table.removeColumn(jamoOnsColumn);
            if (table.convertColumnIndexToView(19) >= 0)
                table.removeColumn(jamoOldColumn);
        }
        if (chinese) {
            if (table.convertColumnIndexToView(20) < 0)
                table.addColumn(componentOnsColumn);
            if (table.convertColumnIndexToView(21) < 0)
                table.addColumn(componentOldColumn);
            table.moveColumn(table.convertColumnIndexToView(20),
                table.convertColumnIndexToView(3) + 1);
            table.moveColumn(table.convertColumnIndexToView(21),
                table.convertColumnIndexToView(20) + 1);
        } else {
            if (table.convertColumnIndexToView(20) >= 0)
                table.removeColumn(componentOnsColumn);
            if (table.convertColumnIndexToView(21) >= 0)
                table.removeColumn(componentOldColumn);
        }
        if (indic()) {
            if (table.convertColumnIndexToView(22) < 0)
                table.addColumn(elementOnsColumn);
            if (table.convertColumnIndexToView(23) < 0)
                table.addColumn(elementOldColumn);
            table.moveColumn(table.convertColumnIndexToView(22),
                table.convertColumnIndexToView(3) + 1);
            table.moveColumn(table.convertColumnIndexToView(23),
                table.convertColumnIndexToView(22) + 1);
        } else {
            if (table.convertColumnIndexToView(22) >= 0)
                table.removeColumn(elementOnsColumn);
            if (table.convertColumnIndexToView(23) >= 0)
                table.removeColumn(elementOldColumn);
        }
        updateRadicalColumns();
        // These model columns have names that depend on the flags or the neighbour count. Header
        // values are not re-read from the model on their own, so each visible one is set again.
        for (int modelColumn : new int[]{
            2, 3, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29}) {
            int index = table.convertColumnIndexToView(modelColumn);
            if (index >= 0)
                table.getColumnModel().getColumn(index)
                    .setHeaderValue(model.getColumnName(modelColumn));
        }
        CenteredTableHeaders.configure(table, 2, 3, 18, 19, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29);
        table.getTableHeader().repaint();
    }

    /**
     * Cancels any current task, including a visual run or a save. The cancelled task's done() then
     * sees worker changed and returns without touching the table. The rows become placeholders
     * that show only the words while the new calculation runs.
     */
    private void invalidateAndCalculate() {
        if (worker != null) {
            worker.cancel(true);
            worker = null;
        }
        visualRunning = false;
        visualFont = null;
        complete = false;
        model.setRows(targets.stream().map(w -> new SimilarityReport.Row(w, null))
            .toList());
        progress.setIndeterminate(false);
        setProgressVisible(false);
        updateControls();
        // With no lexicon or no targets the calculation is not started. The status text explains
        // which one is missing, and in compare mode whether the source was removed or is empty.
        if (lexicons.getSelectedIndex() < 0)
            status.setText("No lexicon loaded.");
        else if (targets.isEmpty())
            status.setText(sourceLexiconIdentity == null
                ? "There are no pseudowords to analyze."
                : sourceLexiconName == null ? "The source lexicon is no longer loaded."
                    : "The source lexicon has no words.");
        else
            calculate();
    }

    /**
     * Enables each button from the current state: Calculate needs targets, a selection and no
     * task; Save needs finished results; the visual button also needs a ready visual source.
     */
    private void updateControls() {
        boolean busy = worker != null;
        calculate.setEnabled(!busy && !targets.isEmpty()
            && lexicons.getSelectedIndex() >= 0);
        cancel.setEnabled(busy);
        save.setEnabled(!busy && complete && !model.rows.isEmpty());
        boolean visualReady = visualReady();
        setCursor(Cursor.getPredefinedCursor(visualRunning ? Cursor.WAIT_CURSOR
            : Cursor.DEFAULT_CURSOR));
        // The visual button is hidden while visual similarity is switched off, and disabled while
        // its source is not yet configured.
        calculateVisual.setVisible(Pseudo.FULL_FUNCTIONALITY
            && app.oldVisualSource() != OldVisualSource.NONE);
        calculateVisual.setEnabled(!busy && complete && !targets.isEmpty()
            && lexicons.getSelectedIndex() >= 0 && visualReady);
        updateVisionStatus();
    }

    private boolean usesMatrix() {
        return app.oldVisualSource() == OldVisualSource.MATRIX;
    }

    /**
     * Matrix mode is ready once a unit score matrix is loaded; whole-string mode once a model name
     * is set. Any other source, and builds without full functionality, are never ready.
     */
    private boolean visualReady() {
        return Pseudo.FULL_FUNCTIONALITY && (usesMatrix()
            ? app.unitScoreMatrix() != null
            : app.oldVisualSource() == OldVisualSource.WHOLE
                && !app.oldVisualModel().isBlank());
    }

    /**
     * Drops the old visual scores, updates the column and header, and starts a new visual run at
     * once if the base results are complete and no task holds the worker.
     */
    private void visualSettingsChanged() {
        invalidateVisual();
        updateVisualColumn();
        updateVisualHeader();
        updateControls();
        if (complete && worker == null && visualReady())
            calculateVisual();
    }

    /**
     * Matrix changes only matter in matrix mode. Score method and server changes only matter in
     * whole-string mode, because each mode reads only its own source.
     */
    private void matrixChanged() {
        if (usesMatrix()) visualSettingsChanged();
    }

    private void scoreMethodChanged() {
        if (app.oldVisualSource() == OldVisualSource.WHOLE)
            visualSettingsChanged();
    }

    /**
     * Picks one of three messages: off, not configured, or the neighbour count with a reminder
     * that lower means more similar. A single space keeps the label's height in reduced builds.
     */
    private void updateVisionStatus() {
        visionStatus.setText(!Pseudo.FULL_FUNCTIONALITY ? " "
            : app.oldVisualSource() == OldVisualSource.NONE
            ? "OLD visual similarity is off; configure it in Settings."
            : !visualReady()
            ? "Configure OLD visual similarity in Settings \u2192 Visual Similarity."
            : app.oldNeighborCount() + " nearest OLD neighbors; lower is more similar.");
    }

    /**
     * A re-added column is appended at the end of the view, so it is moved next to model column 3
     * (OLD) to keep its usual place.
     */
    private void updateVisualColumn() {
        if (visualColumn == null)
            return;
        int visualIndex = table.convertColumnIndexToView(12);
        if (!visualReady() && visualIndex >= 0)
            table.removeColumn(visualColumn);
        else if (visualReady() && visualIndex < 0) {
            table.addColumn(visualColumn);
            table.moveColumn(table.getColumnCount() - 1,
                table.convertColumnIndexToView(3) + 1);
        }
    }

    /**
     * Shown only when some row has a result with token frequencies. Placeholder rows carry no
     * result, so the column disappears while a recalculation is running.
     */
    private void updateOnfColumn() {
        if (onfColumn == null)
            return;
        onfColumn.setHeaderValue(model.getColumnName(17));
        boolean available = model.rows.stream().anyMatch(row ->
            row.result() != null && row.result().tokenFrequenciesAvailable());
        int index = table.convertColumnIndexToView(17);
        if (!available && index >= 0)
            table.removeColumn(onfColumn);
        else if (available && index < 0) {
            table.addColumn(onfColumn);
            table.moveColumn(table.getColumnCount() - 1,
                table.convertColumnIndexToView(2) + 1);
        }
    }

    /**
     * The phonetic and semantic radical columns appear only for Chinese inventories with at least
     * one single-Han-character target. They sit after the component OLD column when it is in view,
     * otherwise wherever addColumn put them.
     */
    private void updateRadicalColumns() {
        if (phoneticRadicalColumn == null)
            return;
        boolean visible = chinese && targets.stream().anyMatch(HanPhoneticStatistics::isSingleHan);
        int phoneticIndex = table.convertColumnIndexToView(24);
        if (!visible && phoneticIndex >= 0)
            table.removeColumn(phoneticRadicalColumn);
        else if (visible) {
            if (phoneticIndex < 0)
                table.addColumn(phoneticRadicalColumn);
            int componentIndex = table.convertColumnIndexToView(21);
            if (componentIndex >= 0)
                table.moveColumn(table.convertColumnIndexToView(24), componentIndex + 1);
        }
        int semanticIndex = table.convertColumnIndexToView(25);
        if (!visible && semanticIndex >= 0)
            table.removeColumn(semanticRadicalColumn);
        else if (visible) {
            if (semanticIndex < 0)
                table.addColumn(semanticRadicalColumn);
            table.moveColumn(table.convertColumnIndexToView(25),
                table.convertColumnIndexToView(24) + 1);
        }
        // Frequency columns need any Han character in a target. With frequencyPositions at 2 there
        // are eight columns, at model indices 26 to 33; TableColumns beyond that count are taken
        // out of the view but kept in the list.
        boolean frequencyVisible = chinese && targets.stream().anyMatch(HanComponents::containsHan);
        while (radicalFrequencyColumns.size() < frequencyPositions * 4) {
            var added = new TableColumn(26 + radicalFrequencyColumns.size());
            added.setPreferredWidth(190);
            radicalFrequencyColumns.add(added);
        }
        for (int index = 0; index < radicalFrequencyColumns.size(); index++) {
            int modelColumn = 26 + index;
            int viewColumn = table.convertColumnIndexToView(modelColumn);
            if ((!frequencyVisible || index >= frequencyPositions * 4) && viewColumn >= 0)
                table.removeColumn(radicalFrequencyColumns.get(index));
            else if (frequencyVisible && index < frequencyPositions * 4) {
                TableColumn column = radicalFrequencyColumns.get(index);
                if (viewColumn < 0) table.addColumn(column);
                column.setHeaderValue(model.getColumnName(modelColumn));
                // The first frequency column anchors after semantic radicals when those are
                // visible, otherwise after component OLD. Each later one follows the previous
                // model column, which keeps each position's four metrics together and in order.
                int anchor = index == 0
                    ? table.convertColumnIndexToView(visible ? 25 : 21)
                    : table.convertColumnIndexToView(modelColumn - 1);
                if (anchor >= 0)
                    table.moveColumn(table.convertColumnIndexToView(modelColumn), anchor + 1);
                CenteredTableHeaders.configure(table, modelColumn);
            }
        }
    }

    /**
     * Progress of a visual run: word is the 1-based index of the word being compared, and
     * neighborsDone counts the neighbours finished for that word.
     */
    private record VisualProgress(int word, int total, int neighborsDone) {}

    /**
     * All the window state the background work needs is read into locals first, so a settings
     * change during the run cannot change which options the result was computed with.
     */
    private void calculate() {
        int lexiconIndex = lexicons.getSelectedIndex();
        if (worker != null || lexiconIndex < 0 || targets.isEmpty())
            return;
        List<String> words = targets;
        var lexicon = lexiconSnapshots.get(lexiconIndex);

        boolean includePosition = app.positionSpecificNgrams();
        int neighborCount = app.oldNeighborCount();
        var script = aksharaScript;
        boolean calculateKorean = korean, calculateChinese = chinese,
            calculateIndic = indic();
        var indicScript = indicScript();
        complete = false;
        progress.setIndeterminate(true);
        setProgressMessage("Preparing lexicon...");
        setProgressVisible(true);
        status.setText("Calculating statistics...");
        var task = new SwingWorker<List<SimilarityReport.Row>, Integer>() {
            @Override
            protected List<SimilarityReport.Row> doInBackground() throws IOException {
                // The base pass publishes counts from 0 to the number of words. Each script pass
                // adds the word count to its own count, so the bar can run up to twice the number
                // of targets.
                var results = LexicalStatistics.calculateAll(words,
                    criteria.lexiconNgrams(lexicon, this::isCancelled),
                    includePosition, neighborCount,
                    done -> publish(done), this::isCancelled);
                var jamoResults = calculateKorean ? LexicalStatistics.calculateAllJamo(words,
                    lexicon.words(), neighborCount,
                    done -> publish(words.size() + done), this::isCancelled) : List.<LexicalStatistics.OrthographicResult>of();
                var componentResults = calculateChinese ? LexicalStatistics.calculateAllComponents(words,
                    lexicon.words(), neighborCount,
                    done -> publish(words.size() + done), this::isCancelled) : List.<LexicalStatistics.OrthographicResult>of();
                // The Indic pass also receives the base results and the lexicon's frequencies, so
                // it has to run after calculateAll.
                var indicResults = calculateIndic ? LexicalStatistics.calculateAllIndic(words,
                    lexicon.words(),
                    lexicon.frequencies(), results, neighborCount, indicScript,
                    done -> publish(words.size() + done), this::isCancelled) : List.<LexicalStatistics.IndicResult>of();
                // The radical indexes are built only when some target can use them. The semantic
                // index is built only when the phonetic one is, so both columns are filled or both
                // stay null.
                var phoneticRadicals = calculateChinese
                    && words.stream().anyMatch(HanPhoneticStatistics::isSingleHan)
                    ? HanPhoneticStatistics.index(lexicon.words(), this::isCancelled) : null;
                var semanticRadicals = phoneticRadicals == null ? null
                    : HanRadicalStatistics.index(lexicon.words(),
                        HanRadicalStatistics.Kind.SEMANTIC, this::isCancelled);
                var radicalFrequencies = calculateChinese
                    ? HanRadicalFrequency.index(lexicon.words(),
                        lexicon.frequencies(), this::isCancelled) : null;
                var rows = new ArrayList<SimilarityReport.Row>(words.size());
                // Each result list is indexed in parallel with words, so row i combines every
                // pass's entry for target i. The visual fields stay null until calculateVisual
                // fills them.
                for (int i = 0; i < words.size(); i++) {
                    var target = words.get(i);
                    var hangul = calculateKorean ? HangulStatistics.count(target) : null;
                    rows.add(new SimilarityReport.Row(target, results.get(i), null, null, null, null,
                        null,
                        TextUnits.graphemes(target).size(), Aksharas.count(target, script),
                        hangul == null ? null : hangul.syllableBlocks(),
                        hangul == null ? null : hangul.jamo(),
                        calculateKorean ? jamoResults.get(i) : null,
                        calculateChinese ? componentResults.get(i) : null,
                        calculateIndic ? indicResults.get(i) : null,
                        phoneticRadicals == null ? null
                            : phoneticRadicals.count(target, this::isCancelled),
                        semanticRadicals == null ? null
                            : semanticRadicals.count(target, this::isCancelled),
                        radicalFrequencies == null ? null
                            : radicalFrequencies.calculate(target, this::isCancelled)));
                }
                return List.copyOf(rows);
            }

            @Override
            protected void process(List<Integer> chunks) {
                // Stale or cancelled workers are ignored. Only the newest published count matters,
                // because publish may merge several values into one chunk. With 50 Korean targets
                // and a count of 70, the message reads "Jamo 20 / 50".
                if (worker != this || isCancelled()) return;
                int current = chunks.getLast();
                progress.setIndeterminate(false);
                progress.setMaximum(words.size()
                    * (calculateKorean || calculateChinese || calculateIndic ? 2 : 1));
                progress.setValue(current);
                setProgressMessage(calculateKorean || calculateChinese || calculateIndic
                    ? (current <= words.size()
                        ? (calculateKorean ? "Syllables " : calculateChinese
                            ? "Characters " : "Graphemes ") + current
                        : (calculateKorean ? "Jamo "
                            : calculateChinese ? "Components " : "Aksharas/elements ")
                            + (current - words.size())) + " / " + words.size()
                    : current + " / " + words.size());
            }

            @Override
            protected void done() {
                // complete is set only when get() returns rows. After cancellation or failure the
                // placeholder rows stay, and Save and the visual button stay disabled.
                if (worker != this)
                    return;
                worker = null;
                progress.setIndeterminate(false);
                setProgressVisible(false);
                try {
                    model.setRows(get());
                    complete = true;
                    // Token frequency availability is read from the first row only.
                    boolean hasFrequencies = !model.rows.isEmpty()
                        && model.rows.getFirst().result().tokenFrequenciesAvailable();
                    status.setText(hasFrequencies
                        ? "Complete. Click column headings to sort."
                        : "Complete. Token frequencies unavailable for this lexicon.");
                } catch (CancellationException ex) {
                    status.setText("Calculation cancelled. Click Calculate to try again.");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException ex) {
                    status.setText("Calculation failed: " + ex.getCause().getMessage());
                }
                updateControls();
                // A successful base run chains the visual calculation whenever a visual source is
                // ready.
                if (complete && visualReady())
                    calculateVisual();
            }
        };

        // worker is assigned before execute, so the checks in process and done already match this
        // task.
        worker = task;
        updateControls();
        task.execute();
    }

    /**
     * Only requests cancellation. worker is cleared later, in done(), which reports the
     * cancellation through the CancellationException from get().
     */
    private void cancelWork() {
        if (worker != null) {
            worker.cancel(true);
        }
    }

    /**
     * Cancels only when the current task is a visual run. It clears worker first, so that run's
     * done() returns without writing its rows. Visual values are stripped by copying each row with
     * null visual fields, which keeps every base statistic.
     */
    private void invalidateVisual() {
        if (visualRunning && worker != null) {
            var old = worker;
            worker = null;
            visualRunning = false;
            old.cancel(true);
            setProgressVisible(false);
            status.setText("Visual results cleared because the score source or settings changed.");
        }
        visualFont = null;
        if (model.rows.stream().anyMatch(row -> row.visual() != null))
            model.setRows(model.rows.stream()
                .map(row -> new SimilarityReport.Row(row.word(), row.result(), null, null, null, null,
                    null, row.graphemeClusters(), row.aksharas(), row.syllableBlocks(), row.jamo(),
                    row.jamoStatistics(), row.componentStatistics(), row.indicStatistics(),
                    row.phoneticRadicalNeighbors(), row.semanticRadicalNeighbors(),
                    row.radicalFrequency()))
                .toList());
        updateControls();
    }

    /**
     * Returns while another task runs, before the base results are complete, or when no visual
     * source is ready. The earlier visual scores are cleared before the snapshot of rows is taken,
     * so that snapshot holds no visual values.
     */
    private void calculateVisual() {
        int lexiconIndex = lexicons.getSelectedIndex();
        boolean matrixMode = usesMatrix();
        var matrix = app.unitScoreMatrix();
        String selectedVisionModel = app.oldVisualModel();
        if (worker != null || !complete || lexiconIndex < 0 || !visualReady()
            || model.rows.isEmpty()) {
            return;
        }
        invalidateVisual();
        final List<SimilarityReport.Row> original = List.copyOf(model.rows);
        final List<String> lexicon = lexiconSnapshots.get(lexiconIndex).words();
        Font font = app.displayText.font(false);
        VisualScoreMethod method = app.visualScoreMethod();
        // In matrix mode the description comes from the matrix. Otherwise it is the font family
        // and size, with a note first when a target or lexicon word contains a Han
        // pseudocharacter.
        String fontDescription = matrixMode ? matrix.font
            : (original.stream().anyMatch(row -> HanPseudocharacters.contains(row.word()))
                || lexicon.stream().anyMatch(HanPseudocharacters::contains)
                ? "Make Me a Hanzi stroke outlines for pseudocharacter pairs; " : "") +
            font.getFamily() + " " + font.getSize();
        String usedModel = matrixMode ? matrix.model : selectedVisionModel;
        String usedMethod = matrixMode ? matrix.methodDescription() : method.toString();
        String usedSource = matrixMode ? "Unit similarity matrix" : "Whole string visual model";
        int neighborCount = app.oldNeighborCount();
        // The font is recorded only for whole-string runs, because only they render text with it;
        // the focus listener compares against it.
        visualFont = matrixMode ? null : font;
        visualRunning = true;
        progress.setIndeterminate(false);
        progress.setMaximum(original.size());
        progress.setValue(0);
        setProgressMessage("Preparing visual comparisons\u2026");
        setProgressVisible(true);
        status.setText("Calculating OLD" + neighborCount + "vis using "
            + (matrixMode ? "unit similarities" : selectedVisionModel) + "\u2026");
        var task = new SwingWorker<List<SimilarityReport.Row>, VisualProgress>() {
            @Override
            protected List<SimilarityReport.Row> doInBackground() throws Exception {
                var rows = new ArrayList<SimilarityReport.Row>(original.size());
                // Caches backend scores by normalized ordered pair for this run only. A repeated
                // pair is rendered and sent to the backend once, while the pair in reverse order
                // is a separate key.
                Map<List<String>, Double> wholeScores = new HashMap<>();
                for (int i = 0; i < original.size(); i++) {
                    if (isCancelled()) throw new CancellationException();
                    final int word = i + 1;
                    var row = original.get(i);
                    var visual = matrixMode
                        ? Old20Visual.calculateWithMatrix(row.word(), lexicon, neighborCount, matrix,
                            done -> publish(new VisualProgress(word, original.size(), done)),
                            this::isCancelled)
                        : Old20Visual.calculate(row.word(), lexicon, neighborCount,
                            (left, right) -> {
                                var key = List.of(TextUnits.normalize(left), TextUnits.normalize(right));
                                Double cached = wholeScores.get(key);
                                if (cached != null) return cached;
                                var images = VisualTextImages.render(left, right, font, 320, 150);
                                double value = visionBackend.compare(selectedVisionModel,
                                    images.first(), images.second(), method);
                                // Cancellation is checked after each backend call. Throwing here
                                // stops Old20Visual in the middle of a word, and no partial rows
                                // are returned.
                                if (isCancelled()) throw new CancellationException();
                                wholeScores.put(key, value);
                                return value;
                            },
                            done -> publish(new VisualProgress(word, original.size(), done)),
                            this::isCancelled);
                    // Each row keeps every base statistic and gains the visual result plus the
                    // model, font, method and source used to compute it.
                    rows.add(new SimilarityReport.Row(row.word(), row.result(), visual, usedModel,
                        fontDescription, usedMethod, usedSource, row.graphemeClusters(),
                        row.aksharas(), row.syllableBlocks(), row.jamo(), row.jamoStatistics(),
                        row.componentStatistics(), row.indicStatistics(),
                        row.phoneticRadicalNeighbors(), row.semanticRadicalNeighbors(),
                        row.radicalFrequency()));
                }
                return List.copyOf(rows);
            }

            @Override
            protected void process(List<VisualProgress> chunks) {
                // Bar value is word − 1, counting words already finished. The text shows
                // neighbours for the current word, for example "Word 3 / 10 · neighbors 5 / 20".
                if (worker != this || isCancelled()) return;
                var latest = chunks.getLast();
                progress.setValue(latest.word() - 1);
                setProgressMessage("Word " + latest.word() + " / " + latest.total()
                    + " \u00b7 neighbors " + latest.neighborsDone() + " / " + neighborCount);
            }

            // After a failure the message is flattened to one line for the status label. A missing
            // matrix unit is also shown in a dialog if the window is still open.
            @Override
            protected void done() {
                if (worker != this) return;
                worker = null;
                visualRunning = false;
                setProgressVisible(false);
                try {
                    model.setRows(get());
                    status.setText("OLD" + neighborCount + "vis calculated with "
                        + (matrixMode ? "unit similarities" : selectedVisionModel)
                        + ". Lower is more similar; "
                        + neighborCount + " neighbors required.");
                } catch (CancellationException ex) {
                    status.setText("Visual calculation cancelled.");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException ex) {
                    var cause = ex.getCause();
                    String message = cause == null ? null : cause.getMessage();
                    status.setText("Visual calculation failed: "
                        + (message == null ? "unknown error" : message.replace('\n', ' ')));
                    updateControls();
                    if (cause instanceof UnitScoreMatrix.MissingUnitException
                        && isDisplayable())
                        JOptionPane.showMessageDialog(SimilarityStatsWindow.this,
                            LineSpacing.message(status.getText()), "Missing Unit in Similarity Matrix",
                            JOptionPane.ERROR_MESSAGE);
                }
                updateControls();
            }
        };
        worker = task;
        updateControls();
        task.execute();
    }

    /**
     * The chooser opens at app.gCurrentPath. A successful choice updates that path to the
     * destination's folder before the save starts.
     */
    private void chooseSave() {
        var file = new JFileChooser(app.gCurrentPath);
        file.setDialogTitle("Save Orthographic Similarity Stats");
        app.configureExportChooser(file, "orthographic-similarity");
        if (FileDialogs.showSave(file, this) != JFileChooser.APPROVE_OPTION) return;
        var selected = file.getSelectedFile().toPath();
        var destination = TabularExport.withExtension(selected, app.exportFormat());
        boolean appendedExtension = !selected.equals(destination);
        // A native dialog has already confirmed replacing the file it returned.
        if (!FileDialogs.usesNative() || appendedExtension) {
            if (Files.exists(destination)) {
                int option = JOptionPane.showConfirmDialog(this,
                    "Replace " + destination.getFileName() + "?", "Replace Existing File",
                    JOptionPane.YES_NO_OPTION);
                if (option != JOptionPane.YES_OPTION) return;
            }
        }
        app.gCurrentPath = destination.toAbsolutePath().getParent().toString();
        saveTo(destination);
    }

    private void refreshExportSettings() {
        save.setText("Save " + (app.exportFormat() == ExportFormat.CSV ? "CSV" : "Excel")
            + "...");
    }

    /**
     * Sets the same text on the bar and on the label beside it.
     */
    private void setProgressMessage(String text) {
        progress.setString(text);
        progressMessage.setText(text);
    }

    /**
     * Hiding the whole row, not only the bar, also removes its space from the layout.
     */
    private void setProgressVisible(boolean visible) {
        progress.setVisible(visible);
        progressRow.setVisible(visible);
    }

    /**
     * The table's JTable asks the model for column names while the field initializers run, before
     * the constructor assigns app. The app == null checks cover that, using 20 as the neighbour
     * count. When the header is the plain "OLD<n>vis", "_unit_" and the matrix model name, or
     * "_whole_" and the vision model name, is appended.
     */
    private String visualHeaderName() {
        String headerName = SimilarityReport.columnName(11,
            model.rows, app == null ? 20 : app.oldNeighborCount());
        if (app != null && headerName.equals("OLD" + app.oldNeighborCount() + "vis")) {
            var matrix = app.unitScoreMatrix();
            String visualModel = usesMatrix()
                ? (matrix == null ? null : matrix.model)
                : (app.oldVisualModel().isBlank() ? null : app.oldVisualModel());
            if (visualModel != null)
                headerName += usesMatrix() ? "_unit_" + visualModel
                    : "_whole_" + visualModel;
        }
        return headerName;
    }

    /**
     * The width is the larger of 140 and the header text width plus 32, so a long model name stays
     * readable.
     */
    private void updateVisualHeader() {
        String headerName = visualHeaderName();
        int visualIndex = table.convertColumnIndexToView(12);
        if (visualIndex < 0) return;
        TableColumn visual = table.getColumnModel().getColumn(visualIndex);
        visual.setHeaderValue(headerName);
        visual.setPreferredWidth(Math.max(140, table.getTableHeader().getFontMetrics(
            table.getTableHeader().getFont()).stringWidth(headerName) + 32));
        table.getTableHeader().repaint();
    }

    /**
     * Package-visible. It does nothing while a task runs or before the base results are complete.
     * Rows are written in the table's current view order, so a sort applied by the user is kept in
     * the file.
     */
    void saveTo(Path destination) {
        if (worker != null || !complete)
            return;
        String lexiconName = lexiconSnapshots.get(lexicons.getSelectedIndex()).name();
        String saveSourceLexiconName = sourceLexiconName;
        boolean includePosition = app.positionSpecificNgrams();
        // The input encoding is the nonword encoding, or the source lexicon's in compare mode,
        // merged with the selected lexicon's encoding.
        InputEncoding encoding = sourceLexiconIdentity == null
            ? app.nonwordInputEncoding : criteria.lexiconInputEncoding(sourceLexiconIdentity);
        var options = app.exportOptions(encoding.merge(criteria.lexiconInputEncoding(
            lexiconSnapshots.get(lexicons.getSelectedIndex()).identity())));
        int neighborCount = app.oldNeighborCount();
        boolean saveVisual = visualReady();
        boolean saveUnitBased = unitBased;
        boolean saveAksharas = aksharaScript != null;
        boolean saveKorean = korean;
        boolean saveChinese = chinese;
        boolean saveIndic = indic();
        List<SimilarityReport.Row> exportedRows = new ArrayList<>(model.rows.size());
        for (int row = 0; row < table.getRowCount(); row++)
            exportedRows.add(model.rows.get(table.convertRowIndexToModel(row)));
        var task = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                SimilarityReport.write(destination, exportedRows, lexiconName,
                    includePosition, this::isCancelled, saveSourceLexiconName, options, neighborCount,
                    saveVisual, saveUnitBased, saveAksharas, saveKorean, saveChinese,
                    saveIndic);
                return null;
            }

            @Override
            protected void done() {
                if (worker != this) return;
                worker = null;
                try {
                    get();
                    status.setText("Saved: " + destination.getFileName());
                } catch (CancellationException ex) {
                    status.setText("Save cancelled.");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException ex) {
                    status.setText("Save failed: " + ex.getCause().getMessage());
                }
                updateControls();
                // A save holds the worker, so no visual run could start during it. If any row
                // still lacks visual values, the visual calculation starts now.
                if (complete && visualReady() && model.rows.stream()
                    .anyMatch(row -> row.visual() == null))
                    calculateVisual();
            }
        };
        worker = task;
        status.setText("Saving " + options.format() + "...");
        updateControls();
        task.execute();
    }

    /**
     * Unregisters the same listener instances the constructor added, so the application no longer
     * calls back into a closed window, and cancels any running task.
     */
    @Override public void dispose() {
        app.removeExportSettingsListener(exportSettingsListener);
        criteria.removeLexiconListener(lexiconListener);
        criteria.removeWritingSystemListener(writingSystemListener);
        app.removeVisualModelServerListener(serverListener);
        app.removeUnitScoreListener(matrixListener);
        app.removeVisualScoreMethodListener(methodListener);
        app.removeSimilaritySettingsListener(similaritySettingsListener);
        app.removeNgramSettingsListener(ngramSettingsListener);
        app.displayNumbers.removeListener(decimalDisplayListener);
        app.removeOldVisualSettingsListener(oldVisualSettingsListener);
        if (worker != null) {
            worker.cancel(true);
            worker = null;
        }
        progress.setIndeterminate(false);
        setProgressVisible(false);
        progress.setUI(null);
        super.dispose();
    }

    /**
     * Model columns: 0 is Number, 1 to 12 map to SimilarityReport columns 0 to 11 (12 is visual),
     * 13 to 16 are unit counts, 17 is neighbourhood frequency, 18 to 23 are the jamo, component
     * and element ONS/OLD pairs, 24 and 25 are radical neighbours, and 26 onward are the frequency
     * groups.
     */
    private final class StatsModel extends AbstractTableModel {
        private List<SimilarityReport.Row> rows = List.of();

        /**
         * frequencyPositions is recalculated before the change is fired, so the row sorter and the
         * column updates see the new column count. fireTableDataChanged leaves the JTable's custom
         * column arrangement in place, unlike a structure change, so column visibility is managed
         * afterwards.
         */
        void setRows(List<SimilarityReport.Row> rows) {
            this.rows = rows;
            // The value is the longest target measured in pseudocharacter units, at least 1. An
            // empty list also gives 1.
            int longestTarget = chinese
                ? Math.max(1, rows.stream().mapToInt(row ->
                    HanPseudocharacters.units(row.word()).size()).max().orElse(1))
                : 1;
            if (longestTarget != frequencyPositions) {
                frequencyPositions = longestTarget;
                if (table.getRowSorter() != null)
                    table.getRowSorter().modelStructureChanged();
            }
            fireTableDataChanged();
            updateOnfColumn();
            updateRadicalColumns();
            updateVisualHeader();
        }

        @Override public int getRowCount() {
            return rows.size();
        }

        /**
         * Every target position past the first adds four columns, so frequencyPositions 3 adds
         * eight.
         */
        @Override public int getColumnCount() {
            return SimilarityReport.COLUMNS.length + 18 + (frequencyPositions - 1) * 4;
        }

        @Override public String getColumnName(int column) {
            return column == 0 ? "Number"
                : column >= 26
                    ? HanRadicalFrequency.columnName(
                        (column - 26) % 4,
                        (column - 26) / 4,
                        frequencyPositions)
            : column == 25 ? "ONS_sem_rad"
            : column == 24 ? "ONS_phon_rad"
            : column == 17
                ? SimilarityReport.onfName(korean, chinese, indic())
                : column == 13
                    ? (unitBased ? "Grapheme clusters" : "Length")
                    : column == 18 ? "ONS_jamo"
                    : column == 19
                    ? "OLD" + (app == null ? 20 : app.oldNeighborCount()) + "_jamo"
                    : column == 20 ? "ONS_comp"
                    : column == 21
                    ? "OLD" + (app == null ? 20 : app.oldNeighborCount()) + "_comp"
                    : column == 22 ? "ONS_elem"
                    : column == 23
                    ? "OLD" + (app == null ? 20 : app.oldNeighborCount()) + "_elem"
                    : column == 14 ? "Aksharas"
                    : column == 15 ? "Syllable blocks"
                    : column == 16 ? "Jamo"
                    : column == 12 ? visualHeaderName()
                    : SimilarityReport.columnName(column - 1, rows,
                        app == null ? 20 : app.oldNeighborCount(), korean, chinese,
                        indic());
        }

        /**
         * The class chooses the renderer: Integer and Long get the centered counts, Double and
         * BigDecimal the formatted decimals. In each frequency group the first two metrics are
         * Long and the last two BigDecimal.
         */
        @Override public Class<?> getColumnClass(int column) {
            return column >= 26
                ? ((column - 26) % 4 < 2
                    ? Long.class : BigDecimal.class)
                : column == 1 ? String.class
                : column == 19
                    || column == 21
                    || column == 23 ? Double.class
                : column == 0 || column == 2 || column >= 13
                    ? Integer.class
                : column == 4 || column == 8
                    ? Long.class : Double.class;
        }

        /**
         * Script-specific statistics yield null when their pass did not run for the row, and the
         * renderers show that as an em dash. Frequency cells read value(position, metric) from the
         * same index arithmetic as the headers.
         */
        @Override public Object getValueAt(int row, int column) {
            return column == 0 ? row + 1
                : column == 13
                    ? rows.get(row).graphemeClusters()
                : column >= 26
                    ? rows.get(row).radicalFrequency() == null ? null
                        : rows.get(row).radicalFrequency().value(
                            (column - 26) / 4,
                            (column - 26) % 4)
                : column == 24
                    ? rows.get(row).phoneticRadicalNeighbors()
                : column == 25
                    ? rows.get(row).semanticRadicalNeighbors()
                : column == 18
                    ? (rows.get(row).jamoStatistics() == null ? null
                        : rows.get(row).jamoStatistics().neighbors())
                : column == 19
                    ? (rows.get(row).jamoStatistics() == null ? null
                        : rows.get(row).jamoStatistics().old20())
                : column == 20
                    ? (rows.get(row).componentStatistics() == null ? null
                        : rows.get(row).componentStatistics().neighbors())
                : column == 21
                    ? (rows.get(row).componentStatistics() == null ? null
                        : rows.get(row).componentStatistics().old20())
                : column == 22
                    ? (rows.get(row).indicStatistics() == null ? null
                        : rows.get(row).indicStatistics().elements().neighbors())
                : column == 23
                    ? (rows.get(row).indicStatistics() == null ? null
                        : rows.get(row).indicStatistics().elements().old20())
                : column == 14
                    ? (rows.get(row).aksharas()) : column == 15
                    ? rows.get(row).syllableBlocks()
                : column == 16 ? rows.get(row).jamo()
                : column == 17
                    ? (rows.get(row).orthographicResult() == null ? null
                        : rows.get(row).orthographicResult().neighborhoodFrequency())
                    : SimilarityReport.value(rows.get(row), column - 1);
        }
    }
}
