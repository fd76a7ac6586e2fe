/*
 * Builds the Criteria window, whose four tabs edit the one Criteria object that the App holds.
 * Control listeners write each change straight into the criteria, often followed by asking the
 * main window to re-check whether generating is possible. In the other direction, sync,
 * lexiconLoaded, refreshXgrams and updateAllJComboBoxes fill the controls from the criteria while
 * the updating flag is set, so the listeners stay quiet. Imports run on plain threads or
 * SwingWorkers between beginFileImport and finishFileImport, a counted pair that locks editing in
 * the main window and refreshes the lexicon and n-gram views when the last import ends. N-gram
 * collection reports its progress and takes cancellation through the package-visible methods at
 * the end.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The Criteria window: the writing system and its units, how nonwords are constructed (method,
 * counts and positions, and the Korean, Chinese and Indic construction of ConstructionEditor), the
 * lexicons whose words nonwords may not be, and the n-gram constraints. Every control writes
 * straight into the criteria. File imports run in the background; while one runs the main window
 * and this one take no edits and nothing is generated.
 */
final class CriteriaGUI extends JFrame {
    /**
     * Writing-system name for a unit list not taken from a preset; selectWritingSystem compares
     * the chosen name with it to decide whether the units start empty.
     */
    private static final String CUSTOM_UNITS = "Custom / imported units";
    /**
     * Labels of the replacement-letter choice; the selected index picks the TypeOfAlphabet
     * constant at the same position, so this order must follow that enum's order.
     */
    private static final String[] TYPE_LABELS = {"Vowels and consonants", "Vowels", "Consonants"};

    /**
     * The main window; listeners call it to re-check whether generating is possible and to learn
     * whether a criteria import may start.
     */
    AppGUI pseudoGUI;
    private final App app;
    /**
     * Taken from app.getCriteria(); this window keeps no copy of the settings, only controls that
     * show and write them.
     */
    private final Criteria criteria;
    private final JTabbedPane tabs = new JTabbedPane();
    /** Set while controls are filled from the criteria, so their listeners write nothing back. */
    private boolean updating;
    /**
     * False while the main window or an import locks editing; rebuildPositions reads it so that
     * position choices built during that time start disabled too.
     */
    private boolean editingEnabled = true;
    /**
     * Number of running imports; it changes only on the event thread, and only the step up from
     * zero or down to zero toggles the main window.
     */
    private int fileImports;
    /**
     * Set by the Cancel button on the event thread and read through xgramCancellationRequested;
     * volatile makes that write visible to another thread that polls the flag.
     */
    private volatile boolean xgramCancel;
    /**
     * Set once the collected n-grams have replaced the old data; from then on finishXgramImport
     * keeps the success message instead of the cancelled one.
     */
    private boolean xgramCommitted;

    private final JLabel status = new JLabel(" ");
    private final JProgressBar progress = new JProgressBar();
    private final JButton cancelImport = new JButton("Cancel");

    // Writing System
    private final JComboBox<String> writingSystem = new JComboBox<>();
    private final JPanel letterSection = section("Alphabet");
    private final JTextField vowels = new JTextField(28);
    private final JTextField consonants = new JTextField(28);
    private final JComboBox<LetterCase> letterCase = new JComboBox<>(LetterCase.values());
    private final JCheckBox excludeAccented = new JCheckBox("Exclude accented letters");
    private final JButton resetAlphabet = new JButton("Reset Alphabet");
    private final JLabel alphabetError = new JLabel(" ");
    /**
     * True while the vowel or consonant text fails letters; the criteria keep the last valid
     * alphabet meanwhile, because alphabetEdited writes nothing invalid.
     */
    private boolean alphabetInvalid;
    private final JPanel unitSection = section("Units");
    private final JLabel unitSummary = new JLabel();
    private final JButton loadUnits = new JButton("Load Units...");
    private final JButton editUnits = new JButton("Edit Units...");
    private final JButton saveUnits = new JButton("Save Units...");
    private final JButton clearUnits = new JButton("Clear Units");
    private final JPanel jamoSection = section("Korean jamo (jamo construction)");
    private final JTextField[] jamo = {new JTextField(28), new JTextField(28), new JTextField(28)};
    private final JLabel jamoError = new JLabel(" ");
    private final JButton resetJamo = new JButton("Reset Jamo");
    /**
     * Like alphabetInvalid, for the three jamo fields; the criteria keep their last valid jamo
     * while it is set.
     */
    private boolean jamoInvalid;

    // Construction
    private final ConstructionEditor construction;
    /** The number of units to change, delete, add and insert, in the order ConstructionEditor uses. */
    @SuppressWarnings("unchecked")
    private final JComboBox<Integer>[] counts = new JComboBox[4];
    /**
     * Created empty in methodEditor and indexed like counts; they are handed to ConstructionEditor
     * together with the position labels.
     */
    private final JLabel[] countUnits = new JLabel[4];
    /** One label and one row of position choices per CreationType, by ordinal. */
    private final JLabel[] positionLabels = new JLabel[CreationType.values().length];
    private final JPanel[] positionRows = new JPanel[CreationType.values().length];
    private final JCheckBox adjacent = new JCheckBox("Adjacent letters only");
    private final JComboBox<String> replacementType = new JComboBox<>(TYPE_LABELS);
    private final JCheckBox sameClass =
            new JCheckBox("Replace vowels with vowels and consonants with consonants");

    // Lexicons
    private final JPanel lexiconPage = new JPanel(new BorderLayout(0, 12));
    private final DefaultListModel<String> lexiconNames = new DefaultListModel<>();
    private final JList<String> lexicons = new JList<>(lexiconNames);
    private final JButton loadLexicon = new JButton("Load Lexicon...");
    private final JButton removeLexicon = new JButton("Remove");
    private final JButton lexiconStats = new JButton("Similarity Stats...");
    /** The compare-mode stats window this tab opened, which follows the lexicon the button hands it. */
    private SimilarityStatsWindow lexiconStatsWindow;
    private final JCheckBox rejectLexiconWords =
            new JCheckBox("Reject nonwords that are words of a loaded lexicon");
    private final JLabel lexiconSummary = new JLabel();
    /**
     * The summary calculation in flight, if any; a new selection cancels it, and its done method
     * ignores the result once another worker has replaced it.
     */
    private SwingWorker<LexiconSummary, Void> summaryWorker;

    // N-grams
    private final JPanel xgramPage = new JPanel(new BorderLayout(0, 12));
    private final JLabel xgramSource = new JLabel();
    private final JButton loadXgrams = new JButton("Load Frequency File...");
    private final JComboBox<String> xgramLexicon = new JComboBox<>();
    private final JButton collectXgrams = new JButton("Use Lexicon");
    private final JButton viewXgrams = new JButton("View N-grams...");
    private final JButton clearXgrams = new JButton("Clear");
    private final JCheckBox checkBigrams = new JCheckBox("Bigrams");
    private final JCheckBox checkTrigrams = new JCheckBox("Trigrams");
    private final JCheckBox positionSpecific = new JCheckBox("Position-specific");
    /**
     * Created on the first View N-grams and reused while displayable; setEditingEnabled and
     * dispose pass on to it.
     */
    private XgramsGUI xgramsGUI;

    /**
     * Builds the method editors before ConstructionEditor, which takes them, then the tabs. It
     * fills every control from the criteria before pack, so the packed size fits the filled text,
     * and that size becomes the minimum.
     */
    CriteriaGUI(AppGUI owner, App app) {
        super("Criteria");
        this.pseudoGUI = owner;
        this.app = app;
        this.criteria = app.getCriteria();
        setIconImages(AppIcon.windowImages());
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // When AppGUI.isOSX() is false, the window gets its own menu bar holding the Window menu.
        if (!AppGUI.isOSX()) {
            JMenuBar menuBar = new JMenuBar();
            menuBar.add(new WindowMenu(app.windows, this));
            setJMenuBar(menuBar);
        }

        // Editors are indexed by CreationType ordinal. methodEditor also creates the counts,
        // countUnits, positionLabels and positionRows entries, so this loop must run before those
        // arrays are handed to ConstructionEditor.
        JPanel[] editors = new JPanel[CreationType.values().length];
        for (CreationType type : CreationType.values()) editors[type.ordinal()] = methodEditor(type);
        JPanel alphabetOptions = new JPanel();
        alphabetOptions.setLayout(new BoxLayout(alphabetOptions, BoxLayout.Y_AXIS));
        alphabetOptions.add(row(new JLabel("Replacement letters:"), replacementType));
        alphabetOptions.add(row(sameClass));
        for (Component child : alphabetOptions.getComponents()) ((JComponent) child).setAlignmentX(LEFT_ALIGNMENT);
        JLabel unitHelp = new JLabel("Replacement units come from the unit list on the Writing System tab.");
        // The last argument lets ConstructionEditor switch to tab index 0, which is the Writing
        // System tab, the first one added below.
        construction = new ConstructionEditor(criteria, owner, editors, alphabetOptions, countUnits,
                positionLabels, unitHelp, pseudoGUI::checkIfGeneratingIsPossible,
                () -> tabs.setSelectedIndex(0));
        // The updating guard stops sync, which sets this index from the criteria, from writing the
        // same value straight back.
        replacementType.addActionListener(event -> {
            if (updating) return;
            criteria.setTypeOfSubstitutionAdditionInsertion(
                    TypeOfAlphabet.values()[replacementType.getSelectedIndex()]);
            pseudoGUI.checkIfGeneratingIsPossible();
        });
        sameClass.addActionListener(event -> {
            if (updating) return;
            // Same-class replacement changes what the construction editor shows, so that editor is
            // refreshed before the main window re-checks generating.
            criteria.replaceVowelsWithVowels = sameClass.isSelected();
            construction.refresh();
            pseudoGUI.checkIfGeneratingIsPossible();
        });

        tabs.addTab("Writing System", writingSystemPage());
        JPanel constructionPage = new JPanel(new BorderLayout());
        constructionPage.add(construction, BorderLayout.NORTH);
        tabs.addTab("Construction", new JScrollPane(constructionPage));
        tabs.addTab("Lexicons", lexiconPage());
        tabs.addTab("N-grams", xgramPage());

        JPanel bottom = new JPanel(new BorderLayout(12, 0));
        bottom.add(status, BorderLayout.CENTER);
        JPanel running = new JPanel(new FlowLayout(FlowLayout.TRAILING, 8, 0));
        progress.setVisible(false);
        cancelImport.setVisible(false);
        cancelImport.setToolTipText("Stop collecting n-grams");
        // Only requests a stop: the running collection reads the flag. Disabling the button keeps
        // a second press from doing anything more.
        cancelImport.addActionListener(event -> {
            xgramCancel = true;
            cancelImport.setEnabled(false);
        });
        running.add(progress);
        running.add(cancelImport);
        bottom.add(running, BorderLayout.EAST);

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(tabs, BorderLayout.CENTER);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);

        app.displayText.register(vowels, false);
        app.displayText.register(consonants, false);
        for (JTextField field : jamo) app.displayText.register(field, false);
        app.displayText.register(lexicons, false);

        // Counts are built first because updateAllJComboBoxes also rebuilds the position rows;
        // then the writing system, the lexicons and the n-grams are shown from the criteria.
        updateAllJComboBoxes();
        syncWritingSystemFromCriteria();
        lexiconLoaded();
        refreshXgrams();
        pack();
        setMinimumSize(getSize());
        // Registered under the key criteria with a placement action that centres the window on the
        // main window.
        app.windows.register("criteria", this, () -> setLocationRelativeTo(owner));
    }

    @Override
    public void dispose() {
        // Cancels a running summary so its worker does not outlive the window, and disposes the
        // n-gram window that this one created.
        if (summaryWorker != null) summaryWorker.cancel(true);
        if (xgramsGUI != null) xgramsGUI.dispose();
        super.dispose();
    }

    //================================================================================
    // Layout

    private static JPanel section(String title) {
        // A titled GridBag panel into which add places label and control rows.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
                BorderFactory.createEmptyBorder(6, 12, 8, 12)));
        return panel;
    }

    /** Adds a label and its control as one row of a section; a null label lets the control span both columns. */
    private static void add(JPanel section, JComponent label, JComponent control) {
        // gridy is the component count before this row, so rows keep their order. A labelled row
        // adds two components and the next gridy skips one, which GridBagLayout treats as an empty
        // row of no height. Example: label and field at 0, next row at 2.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = section.getComponentCount();
        gc.anchor = GridBagConstraints.LINE_START;
        gc.insets = new Insets(4, 0, 4, 12);
        if (label != null) {
            section.add(label, gc);
            gc.gridx = 1;
        } else {
            gc.gridwidth = 2;
        }
        // Only the control takes extra width; the label was added while weightx was still 0, so
        // its column keeps its preferred size.
        gc.weightx = 1;
        section.add(control, gc);
    }

    private static JPanel row(Component... components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 6, 2));
        for (Component component : components) panel.add(component);
        return panel;
    }

    /** Sections stacked at the top of a tab, each as wide as the tab. */
    private static JPanel page(JComponent... sections) {
        // A single column: each section gets gridx 0 and a new row and fills the width. The stack
        // sits at BorderLayout NORTH, so extra height stays below it.
        JPanel stack = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, 0, 8, 0);
        for (JComponent section : sections) stack.add(section, gc);
        JPanel page = new JPanel(new BorderLayout());
        page.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        page.add(stack, BorderLayout.NORTH);
        return page;
    }

    private JPanel writingSystemPage() {
        writingSystem.setToolTipText("A language alphabet, Korean Hangul, or a unit list such as syllables or characters");
        // This listener also fires when sync sets the model and the selection; selectWritingSystem
        // returns early under the updating flag.
        writingSystem.addActionListener(event -> selectWritingSystem());

        add(letterSection, new JLabel("Vowels:"), vowels);
        add(letterSection, new JLabel("Consonants:"), consonants);
        add(letterSection, new JLabel("Letter case:"), row(letterCase, excludeAccented));
        add(letterSection, null, alphabetError);
        add(letterSection, null, resetAlphabet);
        alphabetError.setForeground(Color.RED);
        vowels.setToolTipText("The vowels; editing them makes a custom alphabet");
        consonants.setToolTipText("The consonants; editing them makes a custom alphabet");
        excludeAccented.setToolTipText("Leave letters with accents or other marks out of generated nonwords");
        resetAlphabet.setToolTipText("Restore the default English alphabet");
        // Both fields share one listener, so an edit to either re-checks the pair together.
        onEdit(this::alphabetEdited, vowels, consonants);
        letterCase.addActionListener(event -> {
            if (updating) return;
            criteria.setLetterCase((LetterCase) letterCase.getSelectedItem());
            // Case and accent choices change the alphabet itself, so every control is refilled,
            // texts included.
            syncWritingSystemFromCriteria();
        });
        excludeAccented.addActionListener(event -> {
            if (updating) return;
            criteria.setExcludeAccentedLetters(excludeAccented.isSelected());
            syncWritingSystemFromCriteria();
        });
        // Not guarded by updating: a button fires only on a click, never while the controls are
        // being filled.
        resetAlphabet.addActionListener(event -> {
            criteria.resetAlphabet();
            syncWritingSystemFromCriteria();
        });

        add(unitSection, null, unitSummary);
        add(unitSection, null, row(loadUnits, editUnits, saveUnits, clearUnits));
        loadUnits.setToolTipText("Load units from a text, CSV or Excel file, with a preview");
        loadUnits.addActionListener(event -> {
            // canOfferCriteriaImport decides whether the import may start; when it may not, the
            // click does nothing here.
            if (pseudoGUI.canOfferCriteriaImport()) criteria.cmdLoadCharacterDatabaseFile(this);
        });
        editUnits.addActionListener(event -> editUnits());
        saveUnits.addActionListener(event -> saveUnits());
        // Clearing leaves the unit summary's empty message, and refreshControls then disables Save
        // and Clear.
        clearUnits.addActionListener(event -> {
            criteria.emptyCharacterDatabase();
            syncWritingSystemFromCriteria();
        });

        String[] roles = {"Initial consonants:", "Medial vowels:", "Final consonants:"};
        // Field i takes role HangulJamoAlphabet.ROLES.get(i); jamoEdited and sync rely on the same
        // index pairing.
        for (int i = 0; i < jamo.length; i++) add(jamoSection, new JLabel(roles[i]), jamo[i]);
        add(jamoSection, null, jamoError);
        add(jamoSection, null, resetJamo);
        jamoError.setForeground(Color.RED);
        onEdit(this::jamoEdited, jamo);
        resetJamo.setToolTipText("Use the jamo of the selected syllable blocks");
        resetJamo.addActionListener(event -> {
            criteria.resetJamoAlphabets();
            syncWritingSystemFromCriteria();
        });

        JPanel choice = new JPanel(new BorderLayout(12, 0));
        choice.add(new JLabel("Writing system:"), BorderLayout.WEST);
        choice.add(writingSystem, BorderLayout.CENTER);
        // Sections that sync hides keep their place in the stack, but a hidden component takes no
        // space in GridBagLayout.
        return page(choice, letterSection, unitSection, jamoSection);
    }

    /** The count and position controls of one creation method, shown by ConstructionEditor. */
    private JPanel methodEditor(CreationType type) {
        // Transposition has no count control, since it always swaps two units. The other types map
        // to counts slots by ordinal, skipping transposition: substitution 0 to 0, deletion 2 to
        // 1, addition 3 to 2, insertion 4 to 3.
        JPanel editor = new JPanel();
        editor.setLayout(new BoxLayout(editor, BoxLayout.Y_AXIS));
        int index = type.ordinal();
        positionLabels[index] = new JLabel();
        positionRows[index] = row();
        if (type != CreationType.TRANSPOSITION) {
            int count = index == 0 ? 0 : index - 1;
            counts[count] = new JComboBox<>();
            countUnits[count] = new JLabel();
            // countChosen recomputes the same slot from the type.
            counts[count].addActionListener(event -> countChosen(type));
            counts[count].setToolTipText("How many units to " + verb(type));
            editor.add(row(new JLabel("Number:"), counts[count], countUnits[count]));
        }
        editor.add(row(positionLabels[index], positionRows[index]));
        if (type == CreationType.TRANSPOSITION) {
            // The adjacent box lives in the transposition editor; construction is read when the
            // box fires, after the constructor has assigned it.
            adjacent.addActionListener(event -> {
                if (updating) return;
                criteria.setAdjacentTransposition(adjacent.isSelected());
                construction.refresh();
            });
            editor.add(row(adjacent));
        }
        // BoxLayout places children by their alignmentX, so each row is set left-aligned to keep
        // the rows from centring.
        for (Component child : editor.getComponents()) ((JComponent) child).setAlignmentX(LEFT_ALIGNMENT);
        return editor;
    }

    private JPanel lexiconPage() {
        JPanel loaded = section("Lexicons (drop .txt, .csv or Excel files here)");
        lexicons.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lexicons.setVisibleRowCount(6);
        // Only the settled selection starts a summary, so dragging across rows does not start one
        // calculation per row.
        lexicons.addListSelectionListener(event -> {
            if (!event.getValueIsAdjusting()) refreshLexiconSummary();
        });
        JScrollPane list = new JScrollPane(lexicons);
        list.setPreferredSize(new java.awt.Dimension(320, 120));
        JPanel buttons = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(0, 0, 6, 0);
        buttons.add(loadLexicon, gc);
        buttons.add(removeLexicon, gc);
        buttons.add(lexiconStats, gc);
        JPanel top = new JPanel(new BorderLayout(12, 0));
        top.add(list, BorderLayout.CENTER);
        top.add(buttons, BorderLayout.EAST);
        add(loaded, null, top);
        add(loaded, null, rejectLexiconWords);
        loadLexicon.setToolTipText("Load a word list: one word per line, or a CSV or Excel table with word, frequency and document-count columns");
        loadLexicon.addActionListener(event -> {
            if (pseudoGUI.canOfferCriteriaImport()) criteria.cmdLoadLexicon(this);
        });
        // lexiconLoaded refills the list after the removal and moves the selection to a row that
        // still exists.
        removeLexicon.addActionListener(event -> {
            int index = lexicons.getSelectedIndex();
            if (index < 0) return;
            criteria.removeLexicon(index);
            lexiconLoaded();
        });
        lexiconStats.setToolTipText("Orthographic similarity of the selected lexicon's words to a loaded lexicon");
        lexiconStats.addActionListener(event -> openLexiconStats());
        rejectLexiconWords.addActionListener(event -> {
            if (!updating) criteria.checkLexicons = rejectLexiconWords.isSelected();
        });
        JPanel summary = section("Summary");
        add(summary, null, lexiconSummary);
        // Each of the three targets gets its own handler, so a drop on the section, the list or
        // the list's viewport is accepted alike; the files go to loadCriteriaFiles as lexicons.
        for (JComponent target : List.of(loaded, lexicons, list.getViewport()))
            target.setTransferHandler(new TextFileDropHandler(target, pseudoGUI::canOfferCriteriaImport,
                    LexiconTableImport::supported, files -> {
                        // Returning true reports the drop as taken; the files are read later in
                        // the background.
                        loadCriteriaFiles(files, false);
                        return true;
                    }));
        lexiconPage.add(page(loaded, summary), BorderLayout.CENTER);
        return lexiconPage;
    }

    private JPanel xgramPage() {
        JPanel data = section("N-gram data (drop a .txt frequency list here)");
        add(data, null, xgramSource);
        add(data, null, row(loadXgrams));
        add(data, new JLabel("Lexicon:"), row(xgramLexicon, collectXgrams));
        add(data, null, row(viewXgrams, clearXgrams));
        loadXgrams.setToolTipText("A text file with one word per line, each followed by its frequency");
        loadXgrams.addActionListener(event -> {
            if (pseudoGUI.canOfferCriteriaImport()) criteria.cmdLoadXgrams(this);
        });
        collectXgrams.setToolTipText("Collect the n-grams of the words of this lexicon");
        collectXgrams.addActionListener(event -> collectFromLexicon());
        viewXgrams.addActionListener(event -> showXgrams());
        clearXgrams.setToolTipText("Discard the n-gram data and their token-frequency bounds");
        clearXgrams.addActionListener(event -> {
            // Data and bounds are cleared together, then the source text and the controls that
            // depend on loaded data are refreshed.
            criteria.clearXgramDatabases();
            criteria.resetMinMaxXgrams();
            refreshXgrams();
        });
        JPanel checks = section("Checks");
        add(checks, null, row(checkBigrams, checkTrigrams, positionSpecific));
        add(checks, null, new JLabel(LineSpacing.html("<html>A nonword passes when each of its bigrams"
                + " or trigrams occurs in the data,<br>at the same position when position-specific,"
                + " and within<br>the token-frequency bounds set in View N-grams.</html>")));
        checkBigrams.addActionListener(event -> {
            if (!updating) criteria.checkBigrams = checkBigrams.isSelected();
        });
        checkTrigrams.addActionListener(event -> {
            if (!updating) criteria.checkTrigrams = checkTrigrams.isSelected();
        });
        // One box drives both the bigram and the trigram position flags; refreshXgrams shows it
        // from the bigram flag alone.
        positionSpecific.addActionListener(event -> {
            if (updating) return;
            criteria.checkBigramsPosSpecific = positionSpecific.isSelected();
            criteria.checkTrigramsPosSpecific = positionSpecific.isSelected();
        });
        data.setTransferHandler(new TextFileDropHandler(data, pseudoGUI::canOfferCriteriaImport,
                file -> file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".txt"), files -> {
                    loadCriteriaFiles(files, true);
                    return true;
                }));
        xgramPage.add(page(data, checks), BorderLayout.CENTER);
        return xgramPage;
    }

    /**
     * Typed edits are handled after the document notification, when the field has laid out its
     * new text; edits made while the controls are filled are not handled at all.
     */
    private void onEdit(Runnable edited, JTextField... fields) {
        DocumentListener listener = new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent event) { changed(); }
            @Override public void removeUpdate(DocumentEvent event) { changed(); }
            @Override public void changedUpdate(DocumentEvent event) { changed(); }

            private void changed() {
                // The field that changed is not passed on; edited re-reads every field it checks.
                if (!updating) SwingUtilities.invokeLater(edited);
            }
        };
        for (JTextField field : fields) field.getDocument().addDocumentListener(listener);
    }

    /**
     * Valid fields return to the look-and-feel's text colour instead of a fixed one.
     */
    private static void mark(JTextField field, boolean invalid) {
        field.setForeground(invalid ? Color.RED : UIManager.getColor("TextField.foreground"));
    }

    //================================================================================
    // Writing system

    /** Every selectable writing system, and the current one when it is custom. */
    private List<String> writingSystemNames() {
        // Order: language presets, Korean, the non-alphabetic unit presets, then the current name
        // if none of them matches, so setSelectedItem in sync finds it.
        List<String> names = new ArrayList<>();
        LanguageAlphabet.presets().forEach(preset -> names.add(preset.name()));
        names.add(UnitPreset.KOREAN_LANGUAGE);
        names.addAll(List.of(UnitPreset.nonAlphabeticNames()));
        String current = criteria.writingSystemName();
        if (!names.contains(current)) names.add(current);
        return names;
    }

    private void selectWritingSystem() {
        String name = (String) writingSystem.getSelectedItem();
        // Returning when the choice equals the current system keeps a re-selection from switching
        // or emptying anything.
        if (updating || name == null || name.equals(criteria.writingSystemName())) return;
        if (name.equals(CUSTOM_UNITS)) {
            // Custom units start empty unless the current units are already custom.
            criteria.setLetterInventory(false);
            if (!criteria.writingSystemName().equals(CUSTOM_UNITS)) criteria.emptyCharacterDatabase();
        } else {
            // Presets are switched through the App, with the main window passed along.
            app.switchWritingSystem(pseudoGUI, name);
        }
        syncWritingSystemFromCriteria();
    }

    /** A letter is a letter with its combining marks; anything else makes the alphabet invalid. */
    private static boolean letters(String text) {
        // Works on grapheme clusters: the first code point must be a letter and each later one a
        // non-spacing, spacing or enclosing mark. Example: e followed by U+0301 passes as one
        // unit, while a space or a digit fails. Text that is not well formed fails before any unit
        // is read.
        if (!TextUnits.wellFormed(text)) return false;
        for (String unit : TextUnits.graphemes(text)) {
            int[] codePoints = unit.codePoints().toArray();
            if (!Character.isLetter(codePoints[0])) return false;
            for (int i = 1; i < codePoints.length; i++) {
                int type = Character.getType(codePoints[i]);
                if (type != Character.NON_SPACING_MARK && type != Character.COMBINING_SPACING_MARK
                        && type != Character.ENCLOSING_MARK) return false;
            }
        }
        return true;
    }

    private void alphabetEdited() {
        // Surrounding whitespace is stripped before the check, so only inner spaces make the text
        // invalid.
        String vowelText = vowels.getText().strip(), consonantText = consonants.getText().strip();
        boolean vowelsValid = letters(vowelText), consonantsValid = letters(consonantText);
        mark(vowels, !vowelsValid);
        mark(consonants, !consonantsValid);
        alphabetInvalid = !vowelsValid || !consonantsValid;
        alphabetError.setText(alphabetInvalid ? "Use letters only, each with its accents, without spaces." : " ");
        // Writes only a valid pair that differs from the current source text, so typing back the
        // same text leaves the alphabet as it is.
        if (!alphabetInvalid && !(vowelText.equals(criteria.getSourceVowels())
                && consonantText.equals(criteria.getSourceConsonants()))) {
            // The argument order is consonants first, then vowels.
            criteria.setCustomAlphabetView(consonantText, vowelText);
        }
        // sync(false) refreshes every other control but keeps the typed text and its red marks.
        sync(false);
    }

    private void jamoEdited() {
        List<String> errors = new ArrayList<>();
        // Each field is parsed on its own, so every invalid field turns red; only the first error
        // message is shown.
        for (int i = 0; i < jamo.length; i++) {
            try {
                HangulJamoAlphabet.parse(jamo[i].getText(), HangulJamoAlphabet.ROLES.get(i));
                mark(jamo[i], false);
            } catch (IllegalArgumentException exception) {
                mark(jamo[i], true);
                errors.add(exception.getMessage());
            }
        }
        jamoInvalid = !errors.isEmpty();
        jamoError.setText(jamoInvalid ? errors.getFirst() + "." : " ");
        // The three fields are applied together, and only when all of them parse.
        if (!jamoInvalid) criteria.setJamoAlphabets(jamo[0].getText(), jamo[1].getText(), jamo[2].getText());
        sync(false);
    }

    private void editUnits() {
        // A null result ends here and the units stay as they were.
        List<String> units = UnitEditorDialog.show(this, criteria.getCharacterList(), app.displayText,
                app.windows);
        if (units == null) return;
        criteria.setCharacterUnits(units, "Edited units", UnitImport.Format.ONE_UNIT_PER_LINE);
        syncWritingSystemFromCriteria();
    }

    private void saveUnits() {
        JFileChooser chooser = new JFileChooser(app.gCurrentPath);
        app.configureExportChooser(chooser, "units");
        if (FileDialogs.showSave(chooser, this) != JFileChooser.APPROVE_OPTION) return;
        // The export format's extension is added before the existence check, so the prompt asks
        // about the file that will actually be written.
        Path path = TabularExport.withExtension(chooser.getSelectedFile().toPath(), app.exportFormat());
        if (Files.exists(path) && JOptionPane.showConfirmDialog(this,
                "Replace " + path.getFileName() + "?", "Replace Existing File",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
        // The folder is remembered even if the write then fails.
        app.gCurrentPath = path.toString();
        try {
            UnitInventoryFiles.write(path, criteria.getCharacterList(),
                    app.exportOptions(criteria.characterInputEncoding));
        } catch (IOException exception) {
            JOptionPane.showMessageDialog(this, LineSpacing.message(exception.getMessage()),
                    "Unable to Save", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads the unit file in the background, previews its units, and makes them the writing
     * system when the preview is accepted.
     */
    void loadCharacterFile(File file) {
        if (!pseudoGUI.canOfferCriteriaImport()) return;
        // Encoding and delimiter are read on the event thread before the worker starts, so the
        // background read uses the values of this moment.
        String encoding = app.gCurrentFileEncoding;
        char delimiter = app.exportDelimiter();
        beginFileImport();
        new SwingWorker<UnitInventoryFiles.Loaded, Void>() {
            @Override
            protected UnitInventoryFiles.Loaded doInBackground() throws IOException {
                // Runs off the event thread; an IOException reaches done as the cause of an
                // ExecutionException.
                return UnitInventoryFiles.read(file.toPath(), encoding, delimiter);
            }

            @Override
            protected void done() {
                try {
                    UnitInventoryFiles.Loaded loaded = get();
                    // Tabular files default to one unit per line, other files to characters taken
                    // from words; the dialog returns the chosen format, or null when nothing is to
                    // be applied.
                    UnitImportDialog.Selection selection = UnitImportDialog.show(CriteriaGUI.this,
                            file.getName(), loaded.text(), loaded.tabular()
                                    ? UnitImport.Format.ONE_UNIT_PER_LINE
                                    : UnitImport.Format.CHARACTERS_FROM_WORDS,
                            app.displayText, app.windows, loaded.tabular());
                    if (selection != null) {
                        criteria.setLetterInventory(false);
                        criteria.setCharacterUnits(selection.report().units(), file.getName(),
                                selection.format());
                        // After setCharacterUnits, which resets the encoding.
                        criteria.characterInputEncoding = loaded.encoding();
                        // Refreshes every control, texts included, for the new units.
                        characterUnitsChanged();
                    }
                } catch (InterruptedException exception) {
                    // Restores the thread's interrupt status instead of swallowing it.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException exception) {
                    Criteria.LOGGER.log(java.util.logging.Level.WARNING, "Unable to load units",
                            exception.getCause());
                    JOptionPane.showMessageDialog(CriteriaGUI.this, LineSpacing.message(
                            "Unable to read " + file.getName() + ":\n" + exception.getCause().getMessage()),
                            "Unable to Load Units", JOptionPane.ERROR_MESSAGE);
                } finally {
                    // In finally, so the import count drops and editing returns whether the
                    // preview was accepted, declined or failed.
                    finishFileImport();
                }
            }
        }.execute();
    }

    void characterUnitsChanged() {
        syncWritingSystemFromCriteria();
    }

    /** Shows the criteria in every control, the main window's writing system and its Start button. */
    void syncWritingSystemFromCriteria() {
        sync(true);
    }

    /** With texts false, the letter and jamo fields keep what is being typed in them. */
    private void sync(boolean texts) {
        // Reads the writing-system state first; the jamo section applies only to a unit inventory
        // that uses Korean construction.
        String name = criteria.writingSystemName();
        boolean letters = criteria.usesLetterInventory();
        boolean korean = !letters && criteria.usesKoreanConstruction();
        // A null unit list is shown as an empty one.
        List<String> units = criteria.getCharacterList() == null ? List.of() : criteria.getCharacterList();
        updating = true;
        try {
            // A new model each time picks up a custom name that writingSystemNames added.
            writingSystem.setModel(new DefaultComboBoxModel<>(writingSystemNames().toArray(String[]::new)));
            writingSystem.setSelectedItem(name);
            letterSection.setVisible(letters);
            unitSection.setVisible(!letters);
            jamoSection.setVisible(korean);
            // With texts false, the typed texts and their invalid flags stay, so a half-typed
            // alphabet is not overwritten by the stored one.
            if (texts) {
                vowels.setText(criteria.getSourceVowels());
                consonants.setText(criteria.getSourceConsonants());
                mark(vowels, false);
                mark(consonants, false);
                alphabetInvalid = false;
                alphabetError.setText(" ");
                if (korean) {
                    for (int i = 0; i < jamo.length; i++) {
                        Criteria.JamoRole role = HangulJamoAlphabet.ROLES.get(i);
                        jamo[i].setText(HangulJamoAlphabet.display(criteria.jamoAlphabet(role), role));
                        mark(jamo[i], false);
                    }
                    jamoInvalid = false;
                    jamoError.setText(" ");
                }
            }
            letterCase.setSelectedItem(criteria.getLetterCase());
            excludeAccented.setSelected(criteria.excludesAccentedLetters());
            // Example: 15 units loaded from a file show 15 units, the file name, the first 12
            // units and an ellipsis; a single unit reads as 1 unit.
            unitSummary.setText(units.isEmpty() ? "No units. Load or edit units, or choose a preset."
                    : units.size() + (units.size() == 1 ? " unit" : " units")
                            + (criteria.characterFileName == null ? "" : " · " + criteria.characterFileName)
                            + ": " + String.join(" ", units.subList(0, Math.min(12, units.size())))
                            + (units.size() > 12 ? " …" : ""));
            // The font is reset first, so GlyphFonts.render starts from the label font each time.
            unitSummary.setFont(UIManager.getFont("Label.font"));
            GlyphFonts.render(unitSummary, unitSummary.getText());
            replacementType.setSelectedIndex(criteria.getTypeOfSubstitutionAdditionInsertion().ordinal());
            sameClass.setSelected(criteria.replaceVowelsWithVowels);
            adjacent.setSelected(criteria.getAdjacentTransposition());
        } finally {
            updating = false;
        }
        // These run after updating is cleared: positions, construction and enabled states follow
        // the new criteria before the main window re-checks.
        rebuildPositions();
        construction.refresh();
        refreshControls();
        pseudoGUI.setActiveScript(name);
        // A preset is recognised by an equal unit list, not by name, so units edited back to a
        // preset's list take its right-to-left setting. Without a match the direction comes from
        // the joined units; for letters it comes from the alphabet.
        UnitPreset preset = UnitPreset.presets().stream()
                .filter(candidate -> candidate.units().equals(units)).findFirst().orElse(null);
        app.displayText.setRightToLeft(letters ? DisplayText.isRightToLeft(criteria.getAlphabet())
                : preset != null ? preset.rightToLeft() : DisplayText.isRightToLeft(String.join("", units)));
        pseudoGUI.checkIfGeneratingIsPossible();
    }

    /** Whether the active alphabet has letter case: the preset's own, or a custom one's letters. */
    private boolean alphabetHasCase() {
        // Used only to enable the letter-case choice; when no preset matches, the answer comes
        // from the criteria's check of the custom alphabet.
        return LanguageAlphabet.presets().stream()
                .filter(preset -> preset.name().equals(criteria.alphabetLanguage))
                .findFirst().map(LanguageAlphabet::hasUppercase)
                .orElseGet(criteria::customAlphabetHasCase);
    }

    //================================================================================
    // Counts and positions

    private List<Integer> positions(CreationType type) {
        return switch (type) {
            case SUBSTITUTION -> criteria.getSubstitutionPositions();
            case TRANSPOSITION -> criteria.getTranspositionPositions();
            case DELETION -> criteria.getDeletionPositions();
            case ADDITION -> criteria.getAdditionPositions();
            case INSERTION -> criteria.getInsertionPositions();
        };
    }

    private int count(CreationType type) {
        return switch (type) {
            case SUBSTITUTION -> criteria.getNumberOfLettersToChange();
            // Transposition always swaps two units, so its count is fixed and it shows two
            // position choices when two are stored.
            case TRANSPOSITION -> 2;
            case DELETION -> criteria.getNumberOfLettersToDelete();
            case ADDITION -> criteria.getNumberOfLettersToAdd();
            case INSERTION -> criteria.getNumberOfLettersToInsert();
        };
    }

    private static String verb(CreationType type) {
        return switch (type) {
            case SUBSTITUTION -> "substitute";
            case TRANSPOSITION -> "swap";
            case DELETION -> "delete";
            case ADDITION -> "add";
            case INSERTION -> "insert";
        };
    }

    private void countChosen(CreationType type) {
        // Maps the type to its counts slot as methodEditor does; transposition never gets here
        // because it has no count box.
        JComboBox<Integer> combo = counts[type.ordinal() == 0 ? 0 : type.ordinal() - 1];
        // A null item can appear while a model is replaced; it is ignored, as are selections made
        // while the controls are filled.
        if (updating || combo.getSelectedItem() == null) return;
        int number = (Integer) combo.getSelectedItem();
        switch (type) {
            case SUBSTITUTION -> criteria.setNumberOfLettersToChange(number);
            case DELETION -> criteria.setNumberOfLettersToDelete(number);
            case ADDITION -> {
                criteria.setNumberOfLettersToAdd(number);
                // Addition also hands the new count to setAdditionPositions before the rows are
                // rebuilt from the stored positions.
                criteria.setAdditionPositions(number);
            }
            case INSERTION -> criteria.setNumberOfLettersToInsert(number);
            default -> { }
        }
        // The rows are rebuilt because the number of position choices follows the count.
        rebuildPositions();
        construction.refresh();
    }

    private void setPosition(CreationType type, int index, int value) {
        // Copies the stored list, changes one entry and sets the whole list back, so the criteria
        // receive a new list rather than an edit of the one they returned.
        List<Integer> changed = new ArrayList<>(positions(type));
        changed.set(index, value);
        switch (type) {
            case SUBSTITUTION -> criteria.setSubstitutionPositions(changed);
            case TRANSPOSITION -> criteria.setTranspositionPositions(changed);
            case DELETION -> criteria.setDeletionPositions(changed);
            case ADDITION -> criteria.setAdditionPositions(changed);
            case INSERTION -> criteria.setInsertionPositions(changed);
        }
        construction.refresh();
    }

    /**
     * One choice per counted unit: Random or a position from 1 to the longest source string, Front
     * or Back for additions, and the letter after which to insert for insertions.
     */
    private void rebuildPositions() {
        // The highest position offered; at least 1, so an empty source list still gives one
        // numbered choice.
        int longest = Math.max(1, criteria.getMaxNumberOfLettersToChange());
        for (CreationType type : CreationType.values()) {
            JPanel choices = positionRows[type.ordinal()];
            choices.removeAll();
            List<Integer> stored = positions(type);
            // Shows as many choices as the count asks for, but never more than the stored list
            // holds.
            for (int i = 0; i < Math.min(count(type), stored.size()); i++) {
                int index = i, value = stored.get(i);
                JComboBox<String> position = new JComboBox<>();
                position.addItem("Random");
                if (type == CreationType.ADDITION) {
                    position.addItem("Front");
                    position.addItem("Back");
                    // Addition values are -1 Random, 0 Front and 1 Back, so the combo index is the
                    // value plus one.
                    position.setSelectedIndex(value + 1);
                } else {
                    // Insertion goes after a position, so it stops one short of the longest: with
                    // longest 5, insert after 1 to 4. A stored value beyond that range still gets
                    // its items and stays selected.
                    int last = type == CreationType.INSERTION ? Math.max(1, longest - 1) : longest;
                    for (int n = 1; n <= Math.max(last, value); n++) position.addItem(Integer.toString(n));
                    // For other types -1 is Random at index 0, and value n is the item n at index
                    // n.
                    position.setSelectedIndex(Math.max(0, value));
                }
                position.setToolTipText(type == CreationType.INSERTION ? "Insert after this position"
                        : type == CreationType.ADDITION ? "Where to add" : "Where to " + verb(type));
                position.setEnabled(editingEnabled);
                // Writes back with the inverse mapping: for addition the index minus one,
                // otherwise 0 becomes -1 and n stays n. The listener is added after the selection
                // is set, so building the combo writes nothing.
                position.addActionListener(event -> {
                    int selected = position.getSelectedIndex();
                    setPosition(type, index, type == CreationType.ADDITION ? selected - 1
                            : selected == 0 ? -1 : selected);
                });
                choices.add(position);
            }
            // Components were removed and added, so the row is laid out and painted again.
            choices.revalidate();
            choices.repaint();
        }
    }

    /** Rebuilds the count choices from 1 to the longest source string, keeping the counts set. */
    void updateAllJComboBoxes() {
        // Example: longest 6 and a stored count of 8 give choices 1 to 8, so the stored count
        // stays selectable.
        int longest = Math.max(1, criteria.getMaxNumberOfLettersToChange());
        CreationType[] counted = {CreationType.SUBSTITUTION, CreationType.DELETION,
                CreationType.ADDITION, CreationType.INSERTION};
        // Guarded so that setting models and selections does not run countChosen.
        updating = true;
        try {
            for (int i = 0; i < counts.length; i++) {
                int current = count(counted[i]);
                DefaultComboBoxModel<Integer> model = new DefaultComboBoxModel<>();
                for (int n = 1; n <= Math.max(longest, current); n++) model.addElement(n);
                counts[i].setModel(model);
                counts[i].setSelectedItem(current);
            }
        } finally {
            updating = false;
        }
        // Runs once updating is cleared, so rows and construction follow the rebuilt counts.
        rebuildPositions();
        construction.refresh();
    }

    //================================================================================
    // Enabling and state

    void setEditingEnabled(boolean enabled) {
        // Passes the state to the construction editor and to any n-gram window before refreshing
        // this window's own controls.
        editingEnabled = enabled;
        construction.setEditingEnabled(enabled);
        if (xgramsGUI != null) xgramsGUI.setEditingEnabled(enabled);
        refreshControls();
    }

    private void refreshControls() {
        // Editing-only controls follow editingEnabled; Similarity Stats and View N-grams depend
        // only on a selection or on loaded data, so they stay usable during an import.
        boolean on = editingEnabled;
        List<String> units = criteria.getCharacterList();
        boolean hasUnits = units != null && !units.isEmpty();
        boolean hasLexicons = !lexiconNames.isEmpty();
        // Loaded n-gram data is recognised by a non-null monogram list.
        boolean hasXgrams = criteria.getMonogramList() != null;
        for (JComponent control : List.of(writingSystem, vowels, consonants, excludeAccented,
                resetAlphabet, loadUnits, editUnits, resetJamo, loadLexicon, loadXgrams)) {
            control.setEnabled(on);
        }
        for (JTextField field : jamo) field.setEnabled(on);
        // Letter case is offered only when the alphabet has case.
        letterCase.setEnabled(on && alphabetHasCase());
        saveUnits.setEnabled(on && hasUnits);
        clearUnits.setEnabled(on && hasUnits);
        removeLexicon.setEnabled(on && lexicons.getSelectedIndex() >= 0);
        lexiconStats.setEnabled(lexicons.getSelectedIndex() >= 0);
        rejectLexiconWords.setEnabled(on && hasLexicons);
        xgramLexicon.setEnabled(on && hasLexicons);
        collectXgrams.setEnabled(on && hasLexicons);
        viewXgrams.setEnabled(hasXgrams);
        for (JComponent control : List.of(clearXgrams, checkBigrams, checkTrigrams, positionSpecific)) {
            control.setEnabled(on && hasXgrams);
        }
    }

    /** True while a letter, jamo or n-gram bound field holds text that cannot be applied. */
    boolean hasInvalidSettings() {
        // Each invalid flag counts only while its section is in use: the alphabet for a letter
        // inventory, the jamo for Korean units, and the bounds only while the n-gram window is
        // visible.
        return (alphabetInvalid && criteria.usesLetterInventory())
                || (jamoInvalid && !criteria.usesLetterInventory() && criteria.usesKoreanConstruction())
                || (xgramsGUI != null && xgramsGUI.isVisible() && xgramsGUI.hasInvalidBounds());
    }

    public void setWaitCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void setNormalCursor() {
        setCursor(Cursor.getDefaultCursor());
    }

    //================================================================================
    // File imports

    boolean isFileImportRunning() {
        return fileImports > 0;
    }

    /** The first import turns editing off in both windows; see finishFileImport. */
    private void beginFileImport() {
        // The post-increment compares the count before this import, so only the first of
        // overlapping imports disables the main window's buttons and sets the wait cursor.
        if (fileImports++ == 0) {
            pseudoGUI.mySetButtonEnabled(false);
            setWaitCursor();
        }
    }

    private void finishFileImport() {
        // The pre-decrement returns until the last running import finishes; then the main window
        // is restored and the lexicon and n-gram views are refreshed once.
        if (--fileImports > 0) return;
        pseudoGUI.mySetButtonEnabled(true);
        // As after a source import: the list lengths turn off what needs list content.
        pseudoGUI.setSourceListLength(pseudoGUI.getSourceList().size());
        pseudoGUI.setPseudoWordListLength(pseudoGUI.getPseudoWordList().size());
        setNormalCursor();
        lexiconLoaded();
        refreshXgrams();
    }

    /** Loads n-gram frequency files (xgrams) or lexicons one after another in the background. */
    void loadCriteriaFiles(List<File> files, boolean xgrams) {
        // Empty lists and refused imports start nothing, so every beginFileImport has its finish.
        if (files.isEmpty() || !pseudoGUI.canOfferCriteriaImport()) return;
        // The copy keeps later changes to the caller's list away from the background thread.
        List<File> inputs = List.copyOf(files);
        beginFileImport();
        // One thread reads the files in turn; each MyThread task is run directly rather than
        // started, so the files load one after another.
        new Thread(() -> {
            try {
                for (File file : inputs) {
                    MyThread task = new MyThread();
                    task.setCriteriaPointers(criteria, this);
                    task.setFunction(xgrams ? MyThread.Type.LOAD_FILE_XGRAMS : MyThread.Type.LOAD_LEXICON);
                    task.setFile(file);
                    task.run();
                }
            } finally {
                // Posted from finally, so the import count drops on the event thread even when a
                // load throws.
                SwingUtilities.invokeLater(this::finishFileImport);
            }
        }, "criteria-import").start();
    }

    /**
     * Loads lexicons for another window: its dialogs open over owner, identity receives each
     * lexicon added, and done runs on the event thread when all files are read. Returns false when
     * an import is already running.
     */
    boolean loadLexiconFiles(List<File> files, Component owner, Consumer<Object> identity,
            Runnable done) {
        // Unlike loadCriteriaFiles, this refuses while any import runs and returns false so that
        // the caller can react.
        if (files.isEmpty() || isFileImportRunning()) return false;
        List<File> inputs = List.copyOf(files);
        beginFileImport();
        new Thread(() -> {
            try {
                for (File file : inputs) {
                    // A new lexicon is detected by a change in the last lexicon's identity,
                    // compared by reference; a file that adds no lexicon leaves it unchanged and
                    // is not reported.
                    Object before = criteria.lastLexiconIdentity();
                    criteria.loadFileForWords(this, owner, file);
                    Object after = criteria.lastLexiconIdentity();
                    if (after != null && after != before) SwingTasks.run(() -> identity.accept(after));
                }
            } finally {
                // finishFileImport runs before done, so the lists are already refreshed when the
                // caller continues.
                SwingUtilities.invokeLater(() -> {
                    finishFileImport();
                    done.run();
                });
            }
        }, "lexicon-import").start();
        return true;
    }

    //================================================================================
    // Lexicons

    void lexiconLoaded() {
        // The selection and the old size are read before the list is cleared. Example: with two
        // names and a third loaded, row 2 is selected; with row 2 of 3 selected and one removed,
        // row 1 is selected.
        int selected = lexicons.getSelectedIndex(), previous = lexiconNames.getSize();
        List<String> names = criteria.getLexiconNameList() == null ? List.of() : criteria.getLexiconNameList();
        // Guarded so that filling the list, the n-gram lexicon box and the reject box writes
        // nothing back.
        updating = true;
        try {
            lexiconNames.clear();
            lexiconNames.addAll(names);
            xgramLexicon.setModel(new DefaultComboBoxModel<>(names.toArray(String[]::new)));
            rejectLexiconWords.setSelected(criteria.checkLexicons);
        } finally {
            updating = false;
        }
        // A new lexicon is selected; otherwise the selection stays where it was.
        lexicons.setSelectedIndex(names.isEmpty() ? -1
                : names.size() > previous || selected < 0 || selected >= names.size()
                        ? names.size() - 1 : selected);
        // With no lexicons left, the summary is reset directly to its empty message.
        if (names.isEmpty()) refreshLexiconSummary();
        refreshControls();
    }

    /** Opens the stats window in compare mode for the selected lexicon, or hands an open one the selection. */
    private void openLexiconStats() {
        int index = lexicons.getSelectedIndex();
        if (index < 0) return;
        // The lexicon's word list itself is the identity handed to the stats window.
        Object identity = criteria.getLexiconList().get(index);
        // A closed window is replaced and an open one is re-targeted, so one compare window serves
        // this tab.
        if (lexiconStatsWindow == null || !lexiconStatsWindow.isDisplayable())
            lexiconStatsWindow = new SimilarityStatsWindow(pseudoGUI, app, identity);
        else
            lexiconStatsWindow.setSourceLexicon(identity);
        // Clears the iconified bit so a minimised window is restored before it is shown and
        // raised.
        lexiconStatsWindow.setExtendedState(lexiconStatsWindow.getExtendedState() & ~Frame.ICONIFIED);
        lexiconStatsWindow.setVisible(true);
        lexiconStatsWindow.toFront();
    }

    void showLexiconsTab(Object identity) {
        // Refreshes the list first so that a lexicon just loaded has a row, then selects the row
        // whose list is the same object as identity; when nothing matches, no row is selected
        // anew.
        lexiconLoaded();
        tabs.setSelectedComponent(lexiconPage);
        List<List<String>> loaded = criteria.getLexiconList();
        for (int index = 0; loaded != null && index < loaded.size(); index++) {
            if (loaded.get(index) == identity) lexicons.setSelectedIndex(index);
        }
    }

    /** Calculates the selected lexicon's summary in the background. */
    private void refreshLexiconSummary() {
        // Cancels the previous calculation before starting another, so only the newest one can
        // update the label.
        if (summaryWorker != null) summaryWorker.cancel(true);
        int index = lexicons.getSelectedIndex();
        refreshControls();
        if (index < 0 || criteria.getLexiconList() == null || index >= criteria.getLexiconList().size()) {
            lexiconSummary.setText("No lexicon selected.");
            return;
        }
        List<String> words = criteria.getLexiconList().get(index);
        List<BigDecimal> frequencies = criteria.getLexiconFrequencies(index);
        List<BigDecimal> documents = criteria.getLexiconDocumentCounts(index);
        // Units are passed only for a unit inventory; null marks a letter inventory, and
        // summaryText labels the lengths to match.
        List<String> units = criteria.usesLetterInventory() ? null : criteria.getCharacterList();
        lexiconSummary.setText("Calculating…");
        summaryWorker = new SwingWorker<>() {
            @Override
            protected LexiconSummary doInBackground() {
                // Passes the worker's cancellation check into the calculation.
                return LexiconSummary.calculate(words, frequencies, documents, units, this::isCancelled);
            }

            @Override
            protected void done() {
                // A worker that was replaced or cancelled leaves the label alone, so a slow
                // earlier summary cannot overwrite a newer one.
                if (summaryWorker != this || isCancelled()) return;
                try {
                    lexiconSummary.setText(summaryText(get(), units != null));
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException | CancellationException exception) {
                    // A failed or cancelled calculation shows a short placeholder instead.
                    lexiconSummary.setText("No summary.");
                }
            }
        };
        summaryWorker.execute();
    }

    private String summaryText(LexiconSummary summary, boolean units) {
        // Builds an HTML table, one row per line call; grapheme rows appear only for units, and
        // akshara and document-count rows only when something was counted.
        StringBuilder text = new StringBuilder("<html><table cellpadding=1>");
        line(text, "Words", Integer.toString(summary.words()));
        line(text, units ? "Length (units)" : "Length (letters)",
                range(summary.minLength(), summary.maxLength(), summary.meanLength()));
        if (units) {
            line(text, "Graphemes", range(summary.graphemes().min(), summary.graphemes().max(),
                    summary.graphemes().mean()));
        }
        if (summary.aksharas().count() > 0) {
            line(text, "Aksharas", range(summary.aksharas().min(), summary.aksharas().max(),
                    summary.aksharas().mean()));
        }
        line(text, "Frequencies", summary.frequencyCount() == 0 ? "none"
                : summary.frequencyCount() + " words, " + range(summary.minFrequency(),
                        summary.maxFrequency(), summary.meanFrequency()));
        LexiconSummary.DecimalRange documents = summary.documentCounts();
        if (documents.count() > 0) {
            line(text, "Document counts", documents.count() + " words, "
                    + range(documents.min(), documents.max(), documents.mean()));
        }
        return text.append("</table></html>").toString();
    }

    /**
     * Minimum and maximum go through whole, and the mean through the display format; a null
     * minimum marks an empty range and shows a dash.
     */
    private String range(Number min, Number max, BigDecimal mean) {
        if (min == null) return "–";
        return whole(min) + " to " + whole(max) + ", mean " + app.displayNumbers.format(mean);
    }

    /** Whole numbers as they are, others with the display's decimal places. */
    private String whole(Number value) {
        // Example: the BigDecimal 12.000 strips to scale 0 and shows as 12, while 12.5 and any
        // value that is not a BigDecimal use the display format.
        return value instanceof BigDecimal decimal && decimal.stripTrailingZeros().scale() <= 0
                ? decimal.toBigInteger().toString() : app.displayNumbers.format(value);
    }

    private static void line(StringBuilder text, String name, String value) {
        text.append("<tr><td>").append(name).append(":</td><td>").append(value).append("</td></tr>");
    }

    //================================================================================
    // N-grams

    private void refreshXgrams() {
        // Loaded data is again recognised by a non-null monogram list; the text names the kind of
        // source, its name, the word count and the bigram and trigram type counts.
        boolean loaded = criteria.getMonogramList() != null;
        updating = true;
        try {
            xgramSource.setText(!loaded ? "No n-gram data. Load a frequency file or use a lexicon."
                    : (criteria.xgramFromLexicon ? "Lexicon " : "File ") + criteria.xgramFileName + ": "
                            + criteria.wordList.size() + " words, " + types(criteria.getBigramList())
                            + " bigrams, " + types(criteria.getTrigramList()) + " trigrams");
            checkBigrams.setSelected(criteria.checkBigrams);
            checkTrigrams.setSelected(criteria.checkTrigrams);
            positionSpecific.setSelected(criteria.checkBigramsPosSpecific);
        } finally {
            updating = false;
        }
        // An open n-gram window is refreshed too, so its tables follow the new data.
        if (xgramsGUI != null && xgramsGUI.isDisplayable()) xgramsGUI.refresh();
        refreshControls();
    }

    private static int types(List<List<StrElement>> grams) {
        // Counts types as the size of the first inner list; null or empty data counts as 0.
        return grams == null || grams.isEmpty() ? 0 : grams.getFirst().size();
    }

    private void showXgrams() {
        if (xgramsGUI == null || !xgramsGUI.isDisplayable()) {
            // A new window starts with this window's editing state; an existing one is only
            // refreshed.
            xgramsGUI = new XgramsGUI(this, app, pseudoGUI::checkIfGeneratingIsPossible);
            xgramsGUI.setEditingEnabled(editingEnabled);
        } else {
            xgramsGUI.refresh();
        }
        xgramsGUI.setExtendedState(xgramsGUI.getExtendedState() & ~JFrame.ICONIFIED);
        xgramsGUI.setVisible(true);
        xgramsGUI.toFront();
    }

    private void collectFromLexicon() {
        int index = xgramLexicon.getSelectedIndex();
        // The snapshot list is read on the event thread and the chosen snapshot is fixed before
        // the thread starts.
        List<Criteria.LexiconSnapshot> snapshots = criteria.lexiconSnapshots();
        if (index < 0 || index >= snapshots.size() || !pseudoGUI.canOfferCriteriaImport()) return;
        Criteria.LexiconSnapshot lexicon = snapshots.get(index);
        beginFileImport();
        // beginFileImport locks editing; beginXgramImport shows the progress bar and resets the
        // cancel and commit flags for this run.
        beginXgramImport();
        new Thread(() -> {
            try {
                criteria.collectLexiconXgrams(this, lexicon);
            } finally {
                // Posted from finally, so editing returns even when the collection throws.
                SwingUtilities.invokeLater(this::finishFileImport);
            }
        }, "ngram-collection").start();
    }

    void beginXgramImport() {
        // Both flags are reset, so a cancel or commit from a previous run cannot affect this one.
        xgramCancel = false;
        xgramCommitted = false;
        // Indeterminate until beginXgramReading or beginXgramCalculation supplies a total.
        progress.setIndeterminate(true);
        progress.setVisible(true);
        cancelImport.setEnabled(true);
        cancelImport.setVisible(true);
        status.setText("Collecting n-grams…");
    }

    void finishXgramImport() {
        progress.setVisible(false);
        cancelImport.setVisible(false);
        // Without a commit the message says whether a cancel was asked for or nothing was
        // collected; after a commit the success text from xgramCollectionCommitted stays.
        if (!xgramCommitted) {
            status.setText(xgramCancel ? "N-gram collection cancelled." : "No n-grams were collected.");
        }
        refreshXgrams();
    }

    void beginXgramReading(int total) {
        progress.setIndeterminate(false);
        // At least 1, so a total of 0 still gives the bar a valid maximum.
        progress.setMaximum(Math.max(1, total));
        progress.setValue(0);
        status.setText("Reading frequency file…");
    }

    void updateXgramReading(int done) {
        progress.setValue(done);
    }

    void beginXgramCalculation(int total) {
        progress.setIndeterminate(false);
        progress.setMaximum(Math.max(1, total));
        progress.setValue(0);
        status.setText("Counting n-grams…");
    }

    void updateXgramCalculation(int done, int total) {
        // The maximum is set again with each update, so a total that changes while counting is
        // followed.
        progress.setMaximum(Math.max(1, total));
        progress.setValue(done);
    }

    boolean xgramCancellationRequested() {
        return xgramCancel;
    }

    /** The new n-grams are in place; cancelling can no longer discard them. */
    void xgramCollectionCommitted() {
        // Cancel is disabled because the data is already replaced, and the views are refreshed at
        // once.
        xgramCommitted = true;
        cancelImport.setEnabled(false);
        status.setText("N-grams collected from " + criteria.xgramFileName + ".");
        refreshXgrams();
    }

    FrequencyImport.MissingMode chooseMissingFrequencies(String fileName, FrequencyImport.Report report) {
        int count = report.missingCount();
        // Example: a count of 1 reads 1 row of the file has no frequency, and a count of 3 reads 3
        // rows of the file have no frequency.
        return chooseMissing(count + (count == 1 ? " row of " + fileName + " has" : " rows of "
                + fileName + " have") + " no frequency.");
    }

    FrequencyImport.MissingMode chooseLexiconFrequencies(String lexicon, int words) {
        return chooseMissing("Some of the " + words + " words of " + lexicon + " have no frequency.");
    }

    private FrequencyImport.MissingMode chooseMissing(String problem) {
        Object[] options = {"Skip words", "Use 1 for all", "Cancel"};
        int choice = JOptionPane.showOptionDialog(this, LineSpacing.message(problem
                + "\n\nSkip words leaves the words without a frequency out.\nUse 1 for all gives"
                + " every word the frequency 1,\nso the n-grams count words instead of tokens."),
                "Missing Frequencies", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                options, options[0]);
        // Choice 0 skips and choice 1 uses 1 for all; any other value, including -1 when the
        // dialog is closed, cancels.
        return choice == 0 ? FrequencyImport.MissingMode.SKIP
                : choice == 1 ? FrequencyImport.MissingMode.ONE_FOR_ALL : FrequencyImport.MissingMode.CANCEL;
    }

    void showZeroFrequencyError(String fileName, int count, List<Integer> lines, int words) {
        String where = lines.stream().map(String::valueOf).collect(Collectors.joining(", "))
                + (count > lines.size() ? ", …" : "");
        JOptionPane.showMessageDialog(this, LineSpacing.message("Skipped " + count
                + (count == 1 ? " row" : " rows") + " of " + fileName + " with the frequency 0 (line "
                + where + ").\nThe n-grams come from " + words + (words == 1 ? " word." : " words.")),
                "Zero Frequencies", JOptionPane.ERROR_MESSAGE);
    }

    void showDuplicateWordsWarning(String fileName, FrequencyImport.Report report) {
        int count = report.duplicateCount();
        JOptionPane.showMessageDialog(this, LineSpacing.message(fileName + ": " + count
                + (count == 1 ? " row repeats" : " rows repeat") + " a word listed before.\n"
                + "The frequencies of each word were added together."),
                "Duplicate Words", JOptionPane.WARNING_MESSAGE);
    }
}
