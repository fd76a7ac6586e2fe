/*
 * Shows one target string's orthographic neighbours from one lexicon in a modeless dialog. A
 * caller hands finished results to showNeighbors, which stores them, rebuilds the units and
 * character combo boxes for the script, and calls showSelectedUnits. That method either fills the
 * two-table "distance" card with ONS and closest-word rows from the primary or secondary
 * NeighborLists, or hands off to showRadicals, which fills the "radical" card with Han radical
 * matches. Both combo boxes re-run showSelectedUnits when changed, but only while primaryResults
 * is non-null. A listener on the app's number display setting reformats frequencies, and dispose
 * removes it.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Built once per owner and then refilled by showNeighbors. All the fields below describe the
 * result currently shown and are replaced on every call.
 */
final class OrthographicNeighborsDialog extends JDialog {
    /**
     * Raw target frequency, kept so refreshDecimals can reformat it whenever the number display
     * setting changes. Null leaves the field empty.
     */
    private BigDecimal targetFrequencyValue;
    private final App app;
    /**
     * Held in a field so the same object is passed to addListener here and to removeListener in
     * dispose.
     */
    private final Runnable decimalDisplayListener = this::refreshDecimals;
    private final JTextField target = contextField();
    private final JTextField lexicon = contextField();
    private final JLabel targetFrequencyLabel = new JLabel("String frequency:");
    private final JTextField targetFrequency = contextField();
    private final JLabel orthographicSummary = new JLabel();
    private final JLabel closestSummary = new JLabel();
    private final NeighborModel orthographicModel = new NeighborModel();
    private final NeighborModel closestModel = new NeighborModel();
    private final JTable orthographicTable = new JTable(orthographicModel);
    private final JTable closestTable = new JTable(closestModel);
    /**
     * Besides holding the main result, this doubles as the ready flag: while it is null, both
     * combo box listeners do nothing.
     */
    private LexicalStatistics.NeighborLists primaryResults;
    /**
     * Alternative unit result (jamo, components or elements). When it is null the units selector
     * stays hidden on the distance card and titles get no suffix.
     */
    private LexicalStatistics.NeighborLists secondaryResults;
    /**
     * These starting items are only placeholders. showNeighbors replaces the model before anything
     * reads the selection.
     */
    private final JComboBox<String> units =
            new JComboBox<>(new String[]{"Syllable blocks", "Jamo"});
    private final JLabel unitsLabel = new JLabel("Units:");
    /**
     * One "n: character" entry per radical character, shown only for the two character-type
     * measures when more than one character exists.
     */
    private final JComboBox<String> characters = new JComboBox<>();
    private final JLabel charactersLabel = new JLabel("Target character:");
    private final JPanel orthographicPanel;
    private final JPanel closestPanel;
    /**
     * Holds the "distance" and "radical" cards. The same names are used when showSelectedUnits
     * switches between them.
     */
    private final JPanel tableCards = new JPanel(new CardLayout());
    private final RadicalModel radicalModel = new RadicalModel();
    private final JTable radicalTable = new JTable(radicalModel);
    private final JLabel radicalSummary = new JLabel();
    private final JLabel radicalDetail = new JLabel();
    private final JPanel radicalPanel;
    private HanRadicalNeighbors.Result radicalResults;
    /**
     * In the units list and in the title suffix, the Chinese flag wins over the Indic flag when
     * both are set.
     */
    private boolean chinese;
    private boolean indic;
    /**
     * Neighbour count used in titles and in the OLD summary. It stays at 20 until showNeighbors
     * supplies the real value.
     */
    private int displayedNeighborCount = 20;

    OrthographicNeighborsDialog(OrthographicSimilarityDialog owner,
            App app) {
        // This starting title uses the app's OLD count. showSelectedUnits overwrites it with the
        // count passed to showNeighbors.
        super(owner, "ONS and OLD" + app.oldNeighborCount() + " Neighbours",
                ModalityType.MODELESS);
        this.app = app;
        // Registered here and removed in dispose, so display changes reach the dialog only while
        // it is open.
        app.displayNumbers.addListener(decimalDisplayListener);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        final var content = new JPanel(new BorderLayout(0, 14));
        content.setBorder(BorderFactory.createEmptyBorder(16, 18, 16, 18));
        setContentPane(content);

        // Labels go in column 0 and read-only fields in column 1. Column 1 has weightx 1, so only
        // the fields stretch when the dialog widens.
        final var context = new JPanel(new GridBagLayout());
        final var cell = new GridBagConstraints();
        cell.anchor = GridBagConstraints.LINE_START;
        cell.fill = GridBagConstraints.HORIZONTAL;
        // The 8-pixel right inset separates labels from fields. It is reset to 0 before the field
        // column is added.
        cell.insets = new Insets(3, 0, 3, 8);
        cell.gridx = 0;
        cell.gridy = 0;
        context.add(new JLabel("String:"), cell);
        cell.gridy = 1;
        context.add(new JLabel("Lexicon:"), cell);
        cell.gridy = 2;
        context.add(targetFrequencyLabel, cell);
        cell.gridx = 1;
        cell.weightx = 1;
        cell.insets = new Insets(3, 0, 3, 0);
        cell.gridy = 0;
        context.add(target, cell);
        cell.gridy = 1;
        context.add(lexicon, cell);
        cell.gridy = 2;
        context.add(targetFrequency, cell);
        // weightx goes back to 0 for the label column of rows 3 and 4, so labels keep their
        // natural width.
        cell.gridx = 0;
        cell.gridy = 3;
        cell.weightx = 0;
        context.add(unitsLabel, cell);
        cell.gridx = 1;
        cell.weightx = 1;
        context.add(units, cell);
        // Hidden until showNeighbors receives secondary or radical results.
        unitsLabel.setVisible(false);
        units.setVisible(false);
        // The null guard skips the events fired while showNeighbors swaps the combo model.
        units.addActionListener(_ -> {
            if (primaryResults != null) showSelectedUnits();
        });
        cell.gridx = 0;
        cell.gridy = 4;
        cell.weightx = 0;
        context.add(charactersLabel, cell);
        cell.gridx = 1;
        cell.weightx = 1;
        context.add(characters, cell);
        charactersLabel.setVisible(false);
        characters.setVisible(false);
        characters.addActionListener(_ -> {
            if (primaryResults != null) showSelectedUnits();
        });
        content.add(context, BorderLayout.NORTH);

        // The ONS and OLD tables sit side by side in equal columns with a 14-pixel gap.
        final var tables = new JPanel(new GridLayout(1, 2, 14, 0));
        // Starting tooltip only. showSelectedUnits replaces it to match the chosen units.
        orthographicSummary.setToolTipText("Orthographic Neighbourhood Size "
                + "(Coltheart's N): distinct lexicon words of the same "
                + "grapheme length differing by exactly one substitution; "
                + "comparisons are case-sensitive.");
        orthographicPanel = neighborPanel("ONS neighbours", orthographicTable,
                orthographicSummary, app);
        closestPanel = neighborPanel("Closest words for OLD"
                + app.oldNeighborCount(), closestTable, closestSummary, app);
        tables.add(orthographicPanel);
        tables.add(closestPanel);
        radicalPanel = neighborPanel("Matching characters", radicalTable,
                radicalSummary, app);
        // The detail line goes above the scroll pane, because neighborPanel already uses CENTER
        // for the table and SOUTH for the summary.
        radicalPanel.add(radicalDetail, BorderLayout.NORTH);
        // These card names must match the strings passed to CardLayout.show in showSelectedUnits.
        tableCards.add(tables, "distance");
        tableCards.add(radicalPanel, "radical");
        content.add(tableCards, BorderLayout.CENTER);

        final var buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING,
                0, 0));
        final var close = new JButton("Close");
        close.addActionListener(_ -> dispose());
        buttons.add(close);
        content.add(buttons, BorderLayout.SOUTH);
        // Escape closes the dialog the same way as the Close button, while any component in the
        // window has focus.
        rootPane.registerKeyboardAction(_ -> dispose(),
                KeyStroke.getKeyStroke("ESCAPE"),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The packed size becomes the minimum, so the user cannot shrink the dialog below its
        // starting layout.
        pack();
        setMinimumSize(getSize());

        // Registers with the app's window registry under a fixed key, passing a callback that
        // centres the dialog on its owner.
        app.windows.register("orthographic-neighbors", this,
            () -> setLocationRelativeTo(owner));
    }

    /**
     * Read-only 22-column field used for the string, lexicon and frequency rows.
     */
    private static JTextField contextField() {
        final var field = new JTextField(22);
        field.setEditable(false);
        return field;
    }

    /**
     * setPanelTitle depends on this border structure: a compound border whose outside border is a
     * TitledBorder. The models start with two columns (NeighborModel) or one column
     * (RadicalModel), so the width for column 1 is guarded.
     */
    private static JPanel neighborPanel(String title, JTable table,
            JLabel summary, App app) {
        final var panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(title),
                BorderFactory.createEmptyBorder(8, 10, 10, 10)));
        table.setFillsViewportHeight(true);
        TableClipboard.configure(table);
        table.setAutoCreateRowSorter(true);
        // String cells pass their text to GlyphFonts.render. A null value is rendered as an empty
        // string.
        table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable source, Object value,
                    boolean selected, boolean focused, int row, int column) {
                super.getTableCellRendererComponent(source, value, selected,
                        focused, row, column);
                GlyphFonts.render(this, value == null ? "" : value.toString());
                return this;
            }
        });
        // Centred renderer shared by Integer distances and Long character occurrences.
        final var distanceRenderer = new DefaultTableCellRenderer();
        distanceRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.setDefaultRenderer(Integer.class, distanceRenderer);
        table.setDefaultRenderer(Long.class, distanceRenderer);
        // Frequencies are formatted through app.displayNumbers at paint time, so repainting the
        // table is enough to pick up a new setting. A null frequency renders blank.
        final var frequencyRenderer = new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value instanceof Number number ? app.displayNumbers.format(number) : "");
            }
        };
        frequencyRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        table.setDefaultRenderer(BigDecimal.class, frequencyRenderer);
        table.getColumnModel().getColumn(0).setPreferredWidth(190);
        if (table.getColumnCount() > 1)
            table.getColumnModel().getColumn(1).setPreferredWidth(80);
        table.setToolTipText("Select cells to copy them; click a heading to sort.");
        app.displayText.register(table, false);

        final var scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(290, 250));
        panel.add(scroll, BorderLayout.CENTER);
        panel.add(summary, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * The shorter overloads each supply defaults: no secondary result, not Chinese, not Indic, no
     * radical result.
     */
    void showNeighbors(String word, String lexiconName,
            LexicalStatistics.NeighborLists result, int neighborCount) {
        showNeighbors(word, lexiconName, result, null, neighborCount);
    }

    void showNeighbors(String word, String lexiconName,
            LexicalStatistics.NeighborLists result,
            LexicalStatistics.NeighborLists jamo,
            int neighborCount) {
        showNeighbors(word, lexiconName, result, jamo, neighborCount, false);
    }

    void showNeighbors(String word, String lexiconName,
            LexicalStatistics.NeighborLists result,
            LexicalStatistics.NeighborLists secondary,
            int neighborCount, boolean chinese) {
        showNeighbors(word, lexiconName, result, secondary, neighborCount,
                chinese, false);
    }

    void showNeighbors(String word, String lexiconName,
            LexicalStatistics.NeighborLists result,
            LexicalStatistics.NeighborLists secondary,
            int neighborCount, boolean chinese, boolean indic) {
        showNeighbors(word, lexiconName, result, secondary, neighborCount,
                chinese, indic, null);
    }

    /**
     * Replaces everything shown. It rebuilds both combo models for the script, stores the results
     * and neighbour count, fills the context fields, resets the units to the first entry and
     * renders through showSelectedUnits.
     */
    void showNeighbors(String word, String lexiconName,
            LexicalStatistics.NeighborLists result,
            LexicalStatistics.NeighborLists secondary,
            int neighborCount, boolean chinese, boolean indic,
            HanRadicalNeighbors.Result radicals) {
        // Keeps the combo box listeners idle while their models are replaced
        primaryResults = null;
        this.chinese = chinese;
        this.indic = indic;
        radicalResults = radicals;
        // With radical data, Chinese gets six entries. Indexes 2 to 5 are the radical measures,
        // and showSelectedUnits and showRadicals switch on exactly these positions.
        units.setModel(new DefaultComboBoxModel<>(chinese
                ? (radicals == null ? new String[]{"Characters", "Components"}
                    : new String[]{"Characters", "Components",
                    "ONS_phon_rad", "ONS_sem_rad", "radical_type_np",
                    "radical_type_wp"})
                : indic ? new String[]{"Aksharas", "Elements"}
                : new String[]{"Syllable blocks", "Jamo"}));
        // Labels are 1-based while indexes stay 0-based. Characters A and B give "1: A" and "2:
        // B", and index 1 maps back to characters().get(1).
        characters.setModel(new DefaultComboBoxModel<>(radicals == null
                ? new String[0]
                : IntStream.range(0, radicals.characters().size())
                .mapToObj(i -> (i + 1) + ": "
                        + radicals.characters().get(i).character())
                .toArray(String[]::new)));
        // Assigned only after both models are replaced, which re-enables the combo listeners.
        primaryResults = result;
        secondaryResults = secondary;
        displayedNeighborCount = neighborCount;
        target.setText(word);
        lexicon.setText(lexiconName);
        // Caret at 0 keeps the start of a long string or lexicon name visible in the narrow field.
        target.setCaretPosition(0);
        lexicon.setCaretPosition(0);
        // The units choice appears only when there is something to switch to: a secondary list or
        // radical measures.
        unitsLabel.setVisible(secondary != null || radicals != null);
        units.setVisible(secondary != null || radicals != null);
        units.setToolTipText(chinese
                ? "Choose character/component distances, radical neighbours, or "
                + "the character types contributing to radical frequencies."
                : indic
                ? "Elements are consonant/vowel letters (including attached nukta), vowel signs, virama and "
                + "other marks in logical order. Gurmukhi addak, bindi and tippi remain distinct signs; "
                + "independent vowels stay atomic. Inherent vowels are not inserted. Join controls affect "
                + "akshara boundaries but do not count as elements. Other scripts retain grapheme units."
                : "Switch between syllable-block and canonical jamo distances.");
        // Every new result starts on the first unit. The explicit call below renders the view even
        // if no combo event arrives.
        units.setSelectedIndex(0);
        showSelectedUnits();
        DisplayText.growToPreferredSize(this);
    }

    /**
     * Picks the card and the data for the current units index. Radical indexes go to showRadicals.
     * Otherwise index 1 picks the secondary list when one exists, and every other case falls back
     * to the primary list.
     */
    private void showSelectedUnits() {
        final boolean radical = chinese && radicalResults != null
                && units.getSelectedIndex() >= 2;
        // Character selection matters only for the type measures at indexes 4 and 5. With a single
        // character it stays hidden and showRadicals uses that one character.
        final boolean selectCharacter = radical && units.getSelectedIndex() >= 4
                && radicalResults.characters().size() > 1;
        characters.setVisible(selectCharacter);
        charactersLabel.setVisible(selectCharacter);
        ((CardLayout) tableCards.getLayout()).show(tableCards,
                radical ? "radical" : "distance");
        if (radical) {
            showRadicals();
            return;
        }
        final boolean secondary = secondaryResults != null
                && units.getSelectedIndex() == 1;
        final LexicalStatistics.NeighborLists result =
                secondary ? secondaryResults : primaryResults;
        final int neighborCount = displayedNeighborCount;
        // Example: Korean results with a jamo list and index 1 give "_jamo", so with a count of 20
        // the title is "ONS_jamo and OLD20_jamo Neighbours". Without a secondary list the suffix
        // is empty, giving "ONS and OLD20 Neighbours".
        final String suffix = secondaryResults == null ? ""
                : chinese ? secondary ? "_comp" : "_char"
                : indic ? secondary ? "_elem" : "_aksh"
                : secondary ? "_jamo" : "_syl";
        setTitle("ONS" + suffix + " and OLD" + neighborCount + suffix
                + " Neighbours");
        setPanelTitle(orthographicPanel, "ONS" + suffix + " neighbours");
        setPanelTitle(closestPanel, "Closest words for OLD" + neighborCount
                + suffix);
        // The tooltip follows the same branches as the suffix, so it always describes the units
        // named in the panel title.
        orthographicSummary.setToolTipText(secondaryResults == null
                ? "Orthographic Neighbourhood Size (Coltheart's N): distinct "
                + "lexicon words of the same grapheme length differing by "
                + "exactly one substitution; comparisons are case-sensitive."
                : chinese ? secondary
                ? "ONS_comp: lexicon words of the same component length "
                + "differing by exactly one component substitution. Terminal "
                + "components use the recorded IDS order, without layout operators "
                + "or character boundaries. Positional forms remain distinct. "
                + "Missing decompositions and non-Han text retain whole grapheme units."
                : "ONS_char: lexicon words of the same character length "
                + "differing by exactly one character substitution; exact "
                + "matches are excluded."
                : indic
                ? secondary
                ? "ONS_elem: lexicon words of the same element length differing by exactly one element substitution. "
                + "Elements are consonant/vowel letters (including attached nukta), vowel signs, virama and other "
                + "marks in logical order. Gurmukhi addak, bindi and tippi remain distinct signs; independent "
                + "vowels stay atomic. Inherent vowels are not inserted. Join controls affect akshara boundaries "
                + "but do not count as elements. Other scripts retain grapheme units."
                : "ONS_aksh: lexicon words of the same akshara length differing by exactly one akshara "
                + "substitution. Virama-linked consonants form one akshara; ZWNJ prevents joining."
                : secondary
                ? "ONS_jamo: lexicon words of the same canonical jamo length "
                + "differing by exactly one jamo substitution; exact matches "
                + "are excluded. Compound jamo count as single Unicode jamo."
                : "ONS_syl: lexicon words of the same syllable-block length "
                + "differing by exactly one block substitution; exact matches "
                + "are excluded.");
        // A Chinese character view that is also flagged Indic falls through to the Indic text
        // here, unlike in the suffix.
        closestTable.setToolTipText(chinese && secondary
                ? "Component Levenshtein distances. Terminal components use the "
                + "recorded IDS order, without layout operators or character "
                + "boundaries. Positional forms remain distinct. Missing "
                + "decompositions and non-Han text retain whole grapheme units."
                : indic
                ? "Akshara/element Levenshtein distances. Elements are consonant/vowel letters (including attached "
                + "nukta), vowel signs, virama and other marks in logical order. Gurmukhi addak, bindi and tippi "
                + "remain distinct signs; independent vowels stay atomic. Inherent vowels are not inserted. "
                + "Join controls affect akshara boundaries but do not count as elements. Other scripts retain "
                + "grapheme units."
                : "Select cells to copy them; click a heading to sort.");
        // The frequency row is shown only when the chosen result carries a target frequency.
        targetFrequencyLabel.setVisible(result.targetFrequency() != null);
        targetFrequency.setVisible(result.targetFrequency() != null);
        targetFrequencyValue = result.targetFrequency();
        refreshDecimals();
        // A change in frequency availability alters the column count, and JTable then rebuilds its
        // columns. That is why the widths are set again after both models are filled.
        orthographicModel.setRows(result.orthographic(),
                result.frequenciesAvailable());
        closestModel.setRows(result.closest(), result.frequenciesAvailable());
        for (var table : List.of(orthographicTable, closestTable)) {
            table.getColumnModel().getColumn(0).setPreferredWidth(170);
            table.getColumnModel().getColumn(1).setPreferredWidth(65);
            // Column 2 exists only when frequencies are available, so its width is set only then.
            if (result.frequenciesAvailable())
                table.getColumnModel().getColumn(2).setPreferredWidth(80);
        }
        // Example: one neighbour gives "1 neighbor · one substitution", and three give "3
        // neighbors · one substitution".
        final int count = result.orthographic().size();
        orthographicSummary.setText(
                count + (count == 1 ? " neighbor" : " neighbors")
                        + " · one substitution");
        // Example: with 12 candidates, a count of 20 and suffix "_syl", the summary reads "12
        // available; 20 required for OLD20_syl".
        closestSummary.setText(result.oldCandidates() < neighborCount
                ? result.oldCandidates() + " available; " + neighborCount
                        + " required for OLD" + neighborCount + suffix
                : "Closest " + neighborCount + " · ties follow lexicon order");
        // Revalidates and repaints so the new titles and column sets appear immediately.
        validate();
        repaint();
    }

    /**
     * Fills the radical card for units indexes 2 to 5. It is reached only when Chinese radical
     * results exist.
     */
    private void showRadicals() {
        final int selected = units.getSelectedIndex();
        final boolean types = selected >= 4;
        final String measure = (String) units.getSelectedItem();
        // Math.max turns an index of -1 (no selection) into the first character.
        final HanRadicalNeighbors.CharacterLists character =
                radicalResults.characters().get(Math.max(
                        0, characters.getSelectedIndex()));
        // The cases follow the units list: 2 is ONS_phon_rad, 3 is ONS_sem_rad, 4 is
        // radical_type_np, and 5 (the default) is radical_type_wp.
        final HanRadicalNeighbors.Matches matches = switch (selected) {
            case 2 -> radicalResults.phonetic();
            case 3 -> radicalResults.semantic();
            case 4 -> character.noPosition();
            default -> character.withPosition();
        };
        // Example: index 4 for character X gives "radical_type_np · X · Contributing Character
        // Types", while index 2 gives "ONS_phon_rad Neighbours".
        setTitle(measure + (types
                ? " · " + character.character()
                        + " · Contributing Character Types"
                : " Neighbours"));
        setPanelTitle(radicalPanel, measure + (types
                ? " · contributing character types" : " neighbours"));
        // The radical view has no single target frequency, so that row is hidden.
        targetFrequencyLabel.setVisible(false);
        targetFrequency.setVisible(false);
        // The types flag adds the occurrences column. The frequency column depends on whether the
        // radical results have frequencies.
        radicalModel.setRows(matches.members(), types,
                radicalResults.frequenciesAvailable());
        radicalTable.getColumnModel().getColumn(0).setPreferredWidth(170);
        // Column 1 exists in type mode, where it holds character occurrences.
        if (types)
            radicalTable.getColumnModel().getColumn(1).setPreferredWidth(180);
        // For the type measures, selected - 4 passes 0 for the no-position measure and 1 for the
        // with-position measure.
        final String tooltip = selected == 2
                ? "ONS_phon_rad: distinct single-Han-character entries in the "
                        + "selected lexicon sharing a Unihan kPhonetic class with "
                        + "the target; excludes the target itself. Only single-"
                        + "character targets apply. Missing target data is "
                        + "unavailable; unmapped lexicon entries are not counted. "
                        + "Classes identify common phonetic elements, not "
                        + "dictionary indexing radicals or identical pronunciations."
                : selected == 3
                ? "ONS_sem_rad: distinct single-Han-character entries in the "
                        + "selected lexicon sharing the target's explicitly "
                        + "annotated semantic component in the bundled Make Me a "
                        + "Hanzi dictionary; excludes the target itself. Only "
                        + "single-character targets apply. Missing target data is "
                        + "unavailable; unmapped lexicon entries are not counted. "
                        + "Recorded forms remain distinct, including 氵/水 and 讠/言. "
                        + "Dictionary indexing radicals are not used as a fallback."
                : HanRadicalFrequency.tooltip(selected - 4);
        // The detail line shows either the match detail or the reason the measure is unavailable.
        radicalDetail.setText(matches.available()
                ? matches.detail() : matches.unavailable());
        radicalDetail.setToolTipText(tooltip);
        radicalTable.setToolTipText(tooltip
                + " Select cells to copy them; click a heading to sort.");
        radicalSummary.setToolTipText(types
                ? radicalResults.coverage().description() : tooltip);
        // Three outcomes: unavailable; a neighbour count that excludes the target; or, for type
        // measures, a distinct-character count with a token line and coverage text.
        if (!matches.available()) radicalSummary.setText("Unavailable");
        else if (!types) radicalSummary.setText(matches.members().size()
                + " neighbours · target excluded");
        else {
            // selected - 2 passes 2 or 3 to columnName. A null token total yields a fixed message
            // instead of a number.
            final String token = matches.tokens() == null
                    ? "Token frequencies unavailable"
                    : HanRadicalFrequency.columnName(selected - 2) + " = "
                    + app.displayNumbers.format(matches.tokens());
            radicalSummary.setText(LineSpacing.html("<html>" + matches.members().size()
                    + " distinct characters · includes target if present · "
                    + token + "<br>"
                    + radicalResults.coverage().description() + "</html>"));
        }
        // The model may have changed its column set, so the card is revalidated and the table laid
        // out again before repainting.
        tableCards.revalidate();
        validate();
        radicalTable.doLayout();
        repaint();
    }

    /**
     * Casts assume a border built by neighborPanel. Any other border would throw
     * ClassCastException.
     */
    private static void setPanelTitle(JPanel panel, String title) {
        final var border = (CompoundBorder) panel.getBorder();
        ((TitledBorder) border.getOutsideBorder()).setTitle(title);
    }

    /**
     * Reformats the target frequency and repaints all three tables so their renderers apply the
     * new number format. The radical summary embeds a formatted token total, so it is rebuilt when
     * the radical card is active.
     */
    private void refreshDecimals() {
        targetFrequency.setText(targetFrequencyValue == null ? ""
                : app.displayNumbers.format(targetFrequencyValue));
        orthographicTable.repaint();
        closestTable.repaint();
        radicalTable.repaint();
        if (primaryResults != null && chinese && radicalResults != null
                && units.getSelectedIndex() >= 2) showRadicals();
    }

    /**
     * Removes the display listener so later setting changes no longer update this closed dialog.
     */
    @Override
    public void dispose() {
        app.displayNumbers.removeListener(decimalDisplayListener);
        super.dispose();
    }

    /**
     * Two columns (word and distance), or three when frequencies are available.
     */
    private static final class NeighborModel extends AbstractTableModel {
        private List<LexicalStatistics.Neighbor> rows = List.of();
        private boolean frequencies;

        void setRows(List<LexicalStatistics.Neighbor> values,
                boolean withFrequencies) {
            // A structure change is fired only when the column count changes. Otherwise a data
            // change keeps the existing columns and their widths.
            rows = values;
            if (frequencies == withFrequencies) fireTableDataChanged();
            else {
                frequencies = withFrequencies;
                fireTableStructureChanged();
            }
        }

        @Override public int getRowCount() { return rows.size(); }
        @Override public int getColumnCount() { return frequencies ? 3 : 2; }
        @Override public String getColumnName(int column) {
            return switch (column) {
                case 0 -> "Word";
                case 1 -> "Distance";
                default -> "Frequency";
            };
        }
        @Override public Class<?> getColumnClass(int column) {
            return switch (column) {
                case 0 -> String.class;
                case 1 -> Integer.class;
                default -> BigDecimal.class;
            };
        }
        /**
         * Column 2 is requested only when frequencies is true, because the column count hides it
         * otherwise.
         */
        @Override public Object getValueAt(int row, int column) {
            return switch (column) {
                case 0 -> rows.get(row).word();
                case 1 -> rows.get(row).distance();
                default -> rows.get(row).frequency();
            };
        }
    }

    /**
     * One to three columns. Example: type mode with frequencies gives Character, Character
     * occurrences, Token frequency; plain mode with frequencies gives Character, Word frequency.
     */
    private static final class RadicalModel extends AbstractTableModel {
        private List<HanRadicalFrequency.Member> rows = List.of();
        private boolean types;
        private boolean frequencies;

        void setRows(List<HanRadicalFrequency.Member> values, boolean typeList,
                boolean withFrequencies) {
            rows = values;
            // Compares against the old flags before overwriting them, so a structure change is
            // fired only when the column set differs.
            final boolean changed = types != typeList
                    || frequencies != withFrequencies;
            types = typeList;
            frequencies = withFrequencies;
            if (changed) fireTableStructureChanged();
            else fireTableDataChanged();
        }

        @Override public int getRowCount() { return rows.size(); }
        @Override public int getColumnCount() {
            return 1 + (types ? 1 : 0) + (frequencies ? 1 : 0);
        }
        /**
         * Column 1 means occurrences only in type mode. Otherwise it is the frequency column,
         * named by the mode.
         */
        @Override public String getColumnName(int column) {
            return column == 0 ? "Character"
                    : (types && column == 1 ? "Character occurrences"
                    : (types ? "Token frequency" : "Word frequency"));
        }
        @Override public Class<?> getColumnClass(int column) {
            return column == 0 ? String.class
                    : (types && column == 1 ? Long.class : BigDecimal.class);
        }
        /**
         * Occurrences are boxed as Long to match getColumnClass, so they get the centred Long
         * renderer.
         */
        @Override public Object getValueAt(int row, int column) {
            return column == 0 ? rows.get(row).character()
                    : (types && column == 1 ? Long.valueOf(rows.get(row).occurrences())
                    : rows.get(row).frequency());
        }
    }
}
