/*
 * Builds a Swing window that turns a set of corpus files and folders into a word or n-gram
 * frequency table and exports it. Inputs and settings are collected on the event thread. generate
 * copies them into locals and passes them to a SwingWorker that counts through Corpus, publishes
 * progress into the statistics label and, when it finishes, fills FrequencyModel and the result
 * field. The worker field is shared by generation and saving and also serves as the busy flag:
 * while it is set, drops and input additions are refused and most controls are disabled. Changes
 * to inputs or generation settings call invalidateResult, which drops the current list, so saveTo
 * only acts on a list produced by a later generate.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Bidi;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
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
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * Keeps at most one generated list at a time: result and the model's rows and ranks are cleared
 * together by invalidateResult and filled together in the generation worker's done.
 */
final class CorpusGUI extends JFrame {
    private final App app;
    private final AppGUI owner;
    /**
     * Holds absolute, normalized paths with no duplicates, as addInputs enforces; generate reads
     * them in list order.
     */
    private final DefaultListModel<Path> inputs = new DefaultListModel<>();
    private final JList<Path> inputList = new JList<>(inputs);
    private final JButton addFiles = new JButton("Add Files...");
    private final JButton addFolder = new JButton("Add Folder...");
    private final JButton remove = new JButton("Remove");
    private final JCheckBox recursive = new JCheckBox("Include subfolders", true);
    private final JComboBox<String> inputEncoding = new JComboBox<>(TextEncoding.choices());
    private final JCheckBox lowerCase = new JCheckBox("Convert tokens to lowercase", true);
    private final JCheckBox punctuation = new JCheckBox("Remove punctuation and symbols", true);
    private final JCheckBox joiners = new JCheckBox("Keep internal apostrophes and hyphens", true);
    private final JCheckBox excludeNumbers = new JCheckBox("Exclude tokens containing numbers", true);
    private final JTextField tmxLanguage = new JTextField(8);
    private final JComboBox<Corpus.Order> order = new JComboBox<>(Corpus.Order.values());
    /**
     * Uses a double model so the upper bound can reach Long.MAX_VALUE, which is beyond the int
     * range; generate reads the value back with longValue, so an entry such as 2.5 becomes a
     * threshold of 2.
     */
    private final JSpinner minimum = new JSpinner(
            new SpinnerNumberModel(1D, 1D, (double) Long.MAX_VALUE, 1D));
    /**
     * The model limits the size to 1 through 10, and generate checks the same range again after
     * committing typed text.
     */
    private final JSpinner ngramSize = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
    private final JButton generate = new JButton("Generate List");
    private final JButton cancel = new JButton("Cancel");
    private final JButton save = new JButton("Save List...");
    private final JComboBox<Corpus.Format> format = new JComboBox<>(Corpus.Format.values());
    private final JLabel outputEncoding = new JLabel();
    /**
     * Kept as a single instance so that dispose removes the same listener object the constructor
     * registered; a new method reference would be a different object.
     */
    private final Runnable exportSettingsListener = this::refreshExportSettings;
    private final JLabel statistics = new JLabel("No corpus processed.");
    private final JLabel status = new JLabel("Add or drop corpus files or folders to begin.");
    private final JProgressBar progress = new JProgressBar();
    private final FrequencyModel model = new FrequencyModel();
    private final JTable table = new JTable(model) {
        @Override
        public Object getValueAt(int row, int column) {
            // Computes column 0 from the view row instead of the model row, so Number counts 1, 2,
            // 3 down the displayed order after any sort; for example, when the table is sorted by
            // Type, the top visible row shows 1 whatever its index in model.rows.
            return convertColumnIndexToModel(column) == 0 ? row + 1 : super.getValueAt(row, column);
        }
    };
    /**
     * The running generation or save task, or null when idle; each worker callback compares itself
     * with this field, so a task that is no longer stored here leaves the window alone.
     */
    private SwingWorker<?, ?> worker;
    /**
     * Counts from the last completed generation; null before the first one and after any
     * invalidation, which keeps Save disabled.
     */
    private Corpus.Result result;

    /**
     * Lays out the window and wires its listeners. updateControls runs before pack so the initial
     * enabled states are set, and the minimum size is computed after pack because it needs the
     * packed width and the frame insets.
     */
    CorpusGUI(AppGUI owner, App app) {
        super("Create Frequency List");
        this.app = app;
        this.owner = owner;
        setIconImages(AppIcon.windowImages());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        if (!AppGUI.isOSX()) {
            JMenuBar menuBar = new JMenuBar();
            menuBar.add(new WindowMenu(app.windows, this));
            setJMenuBar(menuBar);
        }

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(16, 18, 16, 18));
        setContentPane(content);

        JPanel top = new JPanel(new BorderLayout(0, 12));
        top.add(new JLabel("For scripts with spaces between words. Supports text, PDF, JSONL, "
                + "OPUS XML and TMX."), BorderLayout.NORTH);

        JPanel sources = new JPanel(new BorderLayout(12, 10));
        sources.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Corpus input (drop files or folders here)"),
                BorderFactory.createEmptyBorder(10, 12, 12, 12)));
        inputList.setVisibleRowCount(3);
        inputList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                // Puts the full path in each row's tooltip, since the list shows only three rows
                // in a scroll pane.
                setToolTipText(value.toString());
                return this;
            }
        });
        JScrollPane inputScroll = new JScrollPane(inputList);
        sources.add(inputScroll, BorderLayout.CENTER);
        inputList.setToolTipText("Drop files or folders to add them; use Include subfolders for "
                + "nested corpus files.");
        inputEncoding.setToolTipText("Select the encoding for text files. PDF text is decoded "
                + "from the document and ignores this setting.");

        // Stacks Add Files, Add Folder and Remove in a single column with 8-pixel gaps.
        JPanel fileButtons = new JPanel(new GridLayout(3, 1, 0, 8));
        fileButtons.add(addFiles);
        fileButtons.add(addFolder);
        fileButtons.add(remove);
        sources.add(fileButtons, BorderLayout.EAST);
        sources.add(row(recursive, new JLabel("Input encoding:"), inputEncoding), BorderLayout.SOUTH);
        top.add(sources, BorderLayout.CENTER);

        // Four rows of two cells, filled left to right: the four checkboxes first, then the four
        // labeled controls.
        JPanel settings = new JPanel(new GridLayout(4, 2, 16, 8));
        settings.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Settings (apply when generating)"),
                BorderFactory.createEmptyBorder(10, 12, 12, 12)));
        settings.add(lowerCase);
        settings.add(excludeNumbers);
        settings.add(punctuation);
        settings.add(joiners);
        settings.add(row(new JLabel("Order:"), order));
        settings.add(row(new JLabel("Minimum frequency:"), minimum));
        settings.add(row(new JLabel("TMX language (optional):"), tmxLanguage));
        settings.add(row(new JLabel("N-gram size:"), ngramSize));

        JPanel settingsAndActions = new JPanel(new BorderLayout(0, 10));
        settingsAndActions.add(settings, BorderLayout.CENTER);
        JPanel generation = new JPanel(new FlowLayout(FlowLayout.TRAILING, 8, 0));
        generation.add(generate);
        generation.add(cancel);
        settingsAndActions.add(generation, BorderLayout.SOUTH);
        top.add(settingsAndActions, BorderLayout.SOUTH);
        punctuation.setToolTipText("Punctuation and symbols separate words; they are not joined "
                + "across removed characters.");
        joiners.setToolTipText("Keep ' ’ - ‐ and ‑ only between letters or letter marks "
                + "(e.g. don't, well-known).");
        excludeNumbers.setToolTipText("Skip tokens that contain Unicode numbers, including digits "
                + "attached to letters.");
        minimum.setToolTipText("Only include types occurring at least this many times in the "
                + "generated list.");
        tmxLanguage.setToolTipText("Count only TMX variants with this language code, such as en or "
                + "ru. Blank counts all languages.");
        ngramSize.setToolTipText("1 counts single tokens, 2 counts adjacent token pairs; up to "
                + "10 tokens.");
        ((JSpinner.DefaultEditor) minimum.getEditor()).getTextField().setColumns(5);
        ((JSpinner.DefaultEditor) ngramSize.getEditor()).getTextField().setColumns(3);
        content.add(top, BorderLayout.NORTH);

        TableClipboard.configure(table);
        table.setFillsViewportHeight(true);
        // Lets the user sort by any column except Number, which is computed from the view row and
        // would not change under a sort.
        table.setAutoCreateRowSorter(true);
        ((TableRowSorter<?>) table.getRowSorter()).setSortable(0, false);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 1));
        // Renders the Type column, which is the only String column. After the shared striping, the
        // Bidi base direction of the text sets the cell orientation, and LEADING alignment follows
        // that orientation, so a right-to-left word is aligned to the right edge and a
        // left-to-right word to the left.
        table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable source, Object value,
                    boolean selected, boolean focus, int row, int column) {
                super.getTableCellRendererComponent(source, value, selected, focus, row, column);
                styleFrequencyCell(this, source, selected, row);
                String text = value == null ? "" : value.toString();
                GlyphFonts.render(this, text);
                // With DIRECTION_DEFAULT_LEFT_TO_RIGHT, the first strong directional character
                // decides the base direction; text with none, such as "123", falls back to left to
                // right.
                setComponentOrientation(new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)
                        .baseIsLeftToRight() ? ComponentOrientation.LEFT_TO_RIGHT
                                : ComponentOrientation.RIGHT_TO_LEFT);
                setHorizontalAlignment(SwingConstants.LEADING);
                return this;
            }
        });
        // Shared by the Integer and Long columns. Numbers are formatted with the default locale's
        // grouping, so 1234567 shows as "1,234,567" in an English locale; a value that is not a
        // Number, such as a rank the ranks map does not hold, shows as empty text.
        DefaultTableCellRenderer numericRenderer = new DefaultTableCellRenderer() {
            private final NumberFormat numbers = NumberFormat.getIntegerInstance();

            @Override
            public Component getTableCellRendererComponent(JTable source, Object value,
                    boolean selected, boolean focus, int row, int column) {
                super.getTableCellRendererComponent(source, value, selected, focus, row, column);
                styleFrequencyCell(this, source, selected, row);
                String text = value instanceof Number number ? numbers.format(number) : "";
                setText(text);
                setToolTipText(text);
                setHorizontalAlignment(SwingConstants.CENTER);
                return this;
            }
        };
        table.setDefaultRenderer(Integer.class, numericRenderer);
        table.setDefaultRenderer(Long.class, numericRenderer);
        // At construction the column model still matches model order, so these indexes give the
        // widths for Number, Type, Frequency, Rank and doc_cnt.
        table.getColumnModel().getColumn(0).setPreferredWidth(65);
        table.getColumnModel().getColumn(1).setPreferredWidth(200);
        table.getColumnModel().getColumn(2).setPreferredWidth(100);
        table.getColumnModel().getColumn(3).setPreferredWidth(65);
        table.getColumnModel().getColumn(4).setPreferredWidth(90);
        table.getTableHeader().setToolTipText("Number counts displayed rows. Rank is by frequency; "
                + "ties share a rank. doc_cnt counts accepted input files containing the type.");
        app.displayText.register(table, false);
        JPanel results = new JPanel(new BorderLayout(12, 10));
        results.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Frequency List"),
                BorderFactory.createEmptyBorder(8, 12, 12, 12)));
        statistics.setToolTipText("Token and n-gram counts follow text processing and precede "
                + "minimum-frequency filtering; PDF lines are extracted text lines.");
        JScrollPane preview = new JScrollPane(table);
        preview.setPreferredSize(new Dimension(420, 165));
        preview.setMinimumSize(new Dimension(240, 80));
        JPanel statisticsPanel = new JPanel(new BorderLayout());
        statisticsPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Corpus statistics"),
                BorderFactory.createEmptyBorder(4, 8, 8, 8)));
        statisticsPanel.setPreferredSize(new Dimension(205, 165));
        statisticsPanel.add(statistics, BorderLayout.NORTH);
        results.add(preview, BorderLayout.CENTER);
        results.add(statisticsPanel, BorderLayout.EAST);
        content.add(results, BorderLayout.CENTER);

        // Installs the same drop handler on every nested panel, viewport and list, so a drop
        // anywhere over the input or result areas reaches addInputs. Drops are accepted only while
        // no task runs, and only readable regular files or directories are taken.
        for (JComponent target : List.of(content, top, sources, inputScroll,
                inputScroll.getViewport(), inputList, results, statisticsPanel, preview,
                preview.getViewport(), table)) {
            target.setTransferHandler(new TextFileDropHandler(target, () -> worker == null,
                    file -> file.canRead() && (file.isFile() || file.isDirectory()),
                    files -> {
                        addInputs(files.stream().map(File::toPath).toList());
                        return true;
                    }));
        }

        JPanel bottom = new JPanel(new BorderLayout(0, 10));
        JPanel export = new JPanel(new BorderLayout(8, 0));
        export.add(row(new JLabel("Columns:"), format, outputEncoding), BorderLayout.CENTER);
        // The listener keeps the output label in step with later changes in the app's export
        // settings; the direct call fills the label now.
        app.addExportSettingsListener(exportSettingsListener);
        refreshExportSettings();
        export.add(save, BorderLayout.EAST);
        bottom.add(export, BorderLayout.NORTH);
        JPanel message = new JPanel(new BorderLayout(0, 4));
        message.add(status, BorderLayout.CENTER);
        progress.setPreferredSize(new Dimension(100, 6));
        message.add(progress, BorderLayout.SOUTH);
        bottom.add(message, BorderLayout.SOUTH);
        content.add(bottom, BorderLayout.SOUTH);

        addFiles.addActionListener(event -> chooseInput(false));
        addFolder.addActionListener(event -> chooseInput(true));
        remove.addActionListener(event -> {
            int[] selected = inputList.getSelectedIndices();
            // Removes from the highest selected index down, because removing a lower index first
            // would shift the later ones; with indices [1, 3], index 3 goes first, then 1.
            for (int i = selected.length - 1; i >= 0; i--) {
                inputs.remove(selected[i]);
            }
            invalidateResult();
        });
        // Selection changes only affect whether Remove is enabled.
        inputList.addListSelectionListener(event -> updateControls());
        // These options change how files are found and tokenized, so the old statistics no longer
        // apply and are cleared along with the list.
        for (JCheckBox check : List.of(recursive, lowerCase, punctuation, joiners, excludeNumbers)) {
            check.addActionListener(event -> invalidateResult());
        }
        inputEncoding.addActionListener(event -> invalidateResult());
        // Each keystroke in the TMX language field invalidates the list, because it changes which
        // TMX variants are counted.
        tmxLanguage.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) { invalidateResult(); }
            public void removeUpdate(DocumentEvent event) { invalidateResult(); }
            public void changedUpdate(DocumentEvent event) { invalidateResult(); }
        });
        // Order and minimum frequency only sort and filter counts that already exist, and the
        // statistics are taken before minimum filtering, so they stay on screen. N-gram size
        // changes the counting itself and clears them.
        order.addActionListener(event -> invalidateResult(true));
        minimum.addChangeListener(event -> invalidateResult(true));
        ngramSize.addChangeListener(event -> invalidateResult());
        generate.addActionListener(event -> generate());
        // cancel(true) may interrupt the background thread; the worker's done still runs and
        // reports the cancellation through get.
        cancel.addActionListener(event -> { if (worker != null) worker.cancel(true); });
        save.addActionListener(event -> chooseSave());
        // Pressing Enter in the window runs generate.
        getRootPane().setDefaultButton(generate);
        updateControls();
        pack();
        Insets frame = getInsets();
        int menuHeight = getJMenuBar() == null ? 0 : getJMenuBar().getPreferredSize().height;
        // Adds the content's minimum height, the frame insets, any menu bar height and 20 pixels
        // of slack. For example, a content minimum of 500 with insets of 28 and 0 and no menu
        // gives 548, so the 580 floor is used.
        int minimumHeight = content.getMinimumSize().height + frame.top + frame.bottom
                + menuHeight + 20;
        setMinimumSize(new Dimension(getWidth(), Math.max(580, minimumHeight)));
        // The callback passed here centers this window over the owner window.
        app.windows.register("corpus", this, () -> setLocationRelativeTo(owner));
    }

    /**
     * Lays components out left to right with no layout gaps and an 8-pixel strut between
     * neighbours but not before the first, so three components become component, strut, component,
     * strut, component.
     */
    private static JPanel row(Component... components) {
        JPanel value = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        for (int i = 0; i < components.length; i++) {
            if (i > 0) {
                value.add(Box.createHorizontalStrut(8));
            }
            value.add(components[i]);
        }
        return value;
    }

    /**
     * Adds 10 pixels of padding on each side around the border the base renderer just set, and
     * stripes unselected rows; selected cells keep the selection colors from the base renderer.
     */
    private static void styleFrequencyCell(DefaultTableCellRenderer cell, JTable table,
                                           boolean selected, int row) {
        cell.setBorder(BorderFactory.createCompoundBorder(cell.getBorder(),
                BorderFactory.createEmptyBorder(0, 10, 0, 10)));
        if (!selected) {
            Color base = table.getBackground();
            Color text = table.getForeground();
            // Even view rows use the table background. Odd rows mix 96 percent background with 4
            // percent foreground: on white with black text each channel is (255*96 + 0*4)/100 =
            // 244, giving (244, 244, 244). Because the row index comes from the view, the stripes
            // stay regular after sorting.
            if ((row & 1) == 0) {
                cell.setBackground(base);
            } else {
                cell.setBackground(new Color(
                        (base.getRed() * 96 + text.getRed() * 4) / 100,
                        (base.getGreen() * 96 + text.getGreen() * 4) / 100,
                        (base.getBlue() * 96 + text.getBlue() * 4) / 100));
            }
        }
    }

    /**
     * Starts in the last remembered directory with a text-file filter; createInputChooser replaces
     * that filter for corpus input.
     */
    private JFileChooser chooser() {
        JFileChooser value = new JFileChooser(app.gCurrentPath);
        value.setFileFilter(new FileNameExtensionFilter(
                "Text files (*.txt, *.text)", "txt", "text"));
        return value;
    }

    /**
     * Stores the chooser's directory on the app and writes the preferences, so the next chooser
     * opens there.
     */
    private void rememberDirectory(JFileChooser value) {
        app.gCurrentPath = value.getCurrentDirectory().getAbsolutePath();
        app.preferences.save();
    }

    /**
     * Returns before remembering the directory if the dialog was not approved. Folder mode allows
     * a single selection, which is why it reads getSelectedFile.
     */
    private void chooseInput(boolean folder) {
        JFileChooser value = createInputChooser(folder);
        if (FileDialogs.showOpen(value, this) != JFileChooser.APPROVE_OPTION) return;
        rememberDirectory(value);
        addInputs(folder ? List.of(value.getSelectedFile().toPath())
                : Arrays.stream(value.getSelectedFiles()).map(File::toPath).toList());
    }

    /**
     * Folder mode allows directories only and turns off multi-selection; file mode lists the
     * corpus extensions and allows several files.
     */
    JFileChooser createInputChooser(boolean folder) {
        JFileChooser value = chooser();
        value.setFileFilter(new FileNameExtensionFilter(
                "Corpus files (*.txt, *.text, *.pdf, *.jsonl, *.xml, *.tmx, *.gz, *.zip)",
                "txt", "text", "pdf", "jsonl", "xml", "tmx", "gz", "zip"));
        value.setDialogTitle(folder ? "Add Corpus Folder" : "Add Corpus Files");
        value.setFileSelectionMode(folder ? JFileChooser.DIRECTORIES_ONLY
                : JFileChooser.FILES_ONLY);
        value.setMultiSelectionEnabled(!folder);
        return value;
    }

    /**
     * Ignored while a task runs. Normalizing before the contains check makes paths such as a/./b
     * and a/b compare equal, so the same input is not listed twice. The list is invalidated even
     * when every path was already present.
     */
    void addInputs(List<Path> paths) {
        if (worker != null) return;
        for (Path path : paths) {
            Path normalized = path.toAbsolutePath().normalize();
            if (!inputs.contains(normalized)) {
                inputs.addElement(normalized);
            }
        }
        invalidateResult();
    }

    private void invalidateResult() {
        invalidateResult(false);
    }

    /**
     * Replaces the model data with empty immutable collections and clears the sort keys, so the
     * next list starts in its generated order. When statisticsStillApply is true the statistics
     * label is kept and the status asks for a new list; an empty input list always shows the
     * starting message.
     */
    private void invalidateResult(boolean statisticsStillApply) {
        result = null;
        model.rows = List.of();
        model.ranks = Map.of();
        model.fireTableDataChanged();
        table.getRowSorter().setSortKeys(null);
        if (!statisticsStillApply) {
            statistics.setText("No corpus processed.");
        }
        status.setText(inputs.isEmpty() ? "Add or drop corpus files or folders to begin."
                : statisticsStillApply
                ? "List settings changed. Generate a new list."
                : "Ready. Generate to apply the current inputs and settings.");
        status.setToolTipText(null);
        updateControls();
    }

    /**
     * Computes every enabled state from the worker, result, rows and selection. Joiners depends on
     * the punctuation option, and since that checkbox invalidates the list, which calls this
     * method, joiners follows it immediately. Save needs an idle window and a non-empty generated
     * list.
     */
    private void updateControls() {
        boolean idle = worker == null;
        for (JComponent component : List.of(addFiles, addFolder, inputList, recursive, inputEncoding,
                lowerCase, punctuation, excludeNumbers, tmxLanguage, order, minimum, ngramSize,
                format, outputEncoding)) {
            component.setEnabled(idle);
        }
        joiners.setEnabled(idle && punctuation.isSelected());
        remove.setEnabled(idle && !inputList.isSelectionEmpty());
        generate.setEnabled(idle && !inputs.isEmpty());
        save.setEnabled(idle && result != null && !model.rows.isEmpty());
        cancel.setEnabled(!idle);
        progress.setIndeterminate(!idle);
        progress.setVisible(!idle);
    }

    /**
     * Removes the export-settings listener and cancels any running task before disposing. The
     * task's done can still run afterwards, and showError skips its dialog once the window is no
     * longer displayable. The progress bar's animation is stopped and its UI delegate dropped
     * first.
     */
    @Override
    public void dispose() {
        app.removeExportSettingsListener(exportSettingsListener);
        if (worker != null) worker.cancel(true);
        progress.setIndeterminate(false);
        progress.setVisible(false);
        progress.setUI(null);
        super.dispose();
    }

    /** Corpus entries and ranks produced off the EDT before publication. */
    private record Generated(Corpus.Result result, List<Corpus.Entry> entries,
                             Map<String, Integer> ranks) {
    }

    /**
     * Does nothing while busy or with no inputs. commitEdit moves any typed but uncommitted
     * spinner text into the model; text that cannot be parsed raises ParseException and stops
     * generation with a message.
     */
    void generate() {
        if (worker != null || inputs.isEmpty()) return;
        try {
            minimum.commitEdit();
        } catch (ParseException exception) {
            showError("Enter a positive whole-number minimum frequency.");
            return;
        }
        try {
            ngramSize.commitEdit();
        } catch (ParseException exception) {
            showError("Enter an n-gram size from 1 to 10.");
            return;
        }
        // Rechecks the range after commitEdit, so the value passed to Corpus.Settings is between 1
        // and 10.
        int size = ((Number) ngramSize.getValue()).intValue();
        if (size < 1 || size > 10) {
            showError("Enter an n-gram size from 1 to 10.");
            return;
        }
        // Copies inputs and settings into locals on the event thread, because doInBackground runs
        // on another thread and reads only these copies.
        List<Path> paths = Collections.list(inputs.elements());
        String encoding = TextEncoding.setting((String) inputEncoding.getSelectedItem());
        // An empty encoding setting is passed as null instead of a charset.
        Corpus.Settings settings = new Corpus.Settings(
                encoding.isEmpty() ? null : Charset.forName(encoding),
                lowerCase.isSelected(), punctuation.isSelected(), joiners.isSelected(),
                excludeNumbers.isSelected(), recursive.isSelected(), tmxLanguage.getText(), size);
        Corpus.Order sorting = (Corpus.Order) order.getSelectedItem();
        long threshold = ((Number) minimum.getValue()).longValue();
        // Clears the old list while worker is still null; worker is assigned below, and the second
        // updateControls then disables the controls.
        invalidateResult();
        SwingWorker<Generated, Corpus.Progress> task = new SwingWorker<Generated, Corpus.Progress>() {
            @Override
            protected Generated doInBackground() throws Exception {
                // For each file and text sample, the callback reads the selected language on the
                // event thread through SwingTasks.call and runs the mismatch check on this thread.
                // With no warning it returns true; otherwise the answer comes from a dialog on the
                // event thread, and is false if the task was cancelled or the window is no longer
                // displayable.
                Corpus.Result counted = Corpus.readWithDecisions(paths, settings,
                        report -> publish(report), this::isCancelled, (file, sample) -> {
                            String selectedLanguage = SwingTasks.call(app::selectedLanguageForDetection);
                            App.LanguageWarning warning = app.detectLanguageMismatch(
                                    file.getFileName().toString(), selectedLanguage, sample);
                            if (warning == null) return true;
                            return SwingTasks.call(() -> !isCancelled() && isDisplayable()
                                    && AppGUI.resolveLanguageWarning(CorpusGUI.this, app, owner, warning));
                        });
                // Filters by the minimum frequency and sorts by the chosen order, then computes
                // ranks from the filtered entries with the same cancellation check.
                List<Corpus.Entry> entries = Corpus.entries(counted, sorting, threshold);
                return new Generated(counted, entries, Corpus.ranks(entries, this::isCancelled));
            }

            @Override
            protected void process(List<Corpus.Progress> chunks) {
                // Ignores chunks from a task that is no longer current or was cancelled. Several
                // published reports can arrive in one call, so only the last one is shown.
                if (worker != this || isCancelled()) return;
                Corpus.Progress current = chunks.getLast();
                // For single tokens, types counts distinct tokens; for larger n-grams the report
                // also shows n-gram tokens, and types counts distinct n-grams.
                String counts = settings.ngramSize() == 1
                        ? String.format("Tokens: %,d<br>Types: %,d",
                                current.tokens(), current.types())
                        : String.format("Tokens: %,d<br>N-gram tokens: %,d<br>N-gram types: %,d",
                                current.tokens(), current.ngramTokens(), current.types());
                statistics.setText(LineSpacing.html(String.format(
                        "<html>Files: %d / %d<br>Lines: %,d<br>%s</html>", current.filesDone(),
                        current.filesTotal(), current.lines(), counts)));
                status.setText("Reading: " + current.file().getFileName());
                status.setToolTipText(current.file().toString());
            }

            @Override
            protected void done() {
                // A task that is no longer the current worker leaves the window state alone.
                if (worker != this) return;
                try {
                    Generated generated = get();
                    result = generated.result();
                    model.rows = generated.entries();
                    model.ranks = generated.ranks();
                    model.fireTableDataChanged();
                    // Types comes from the size of the frequency map, which is counted before
                    // minimum-frequency filtering, as the statistics tooltip states.
                    String counts = settings.ngramSize() == 1
                            ? String.format("Tokens: %,d<br>Types: %,d", result.tokens(),
                                    result.frequencies().size())
                            : String.format("Tokens: %,d<br>N-gram tokens: %,d<br>N-gram types: %,d",
                                    result.tokens(), result.ngramTokens(),
                                    result.frequencies().size());
                    statistics.setText(LineSpacing.html(String.format(
                            "<html>Files: %d<br>Lines: %,d<br>%s</html>", result.files().size(),
                            result.lines(), counts)));
                    status.setText(String.format(
                            "Complete. %,d tokens excluded by the settings.%s",
                            result.skipped(), model.rows.isEmpty()
                                    ? " No types to save." : " Ready to save."));
                    status.setToolTipText(null);
                } catch (CancellationException exception) {
                    status.setText("Generation cancelled. No list created.");
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException exception) {
                    status.setText("Generation failed. Check the files and input encoding.");
                    showError(exception.getCause().getMessage());
                } finally {
                    // Clears the busy state whatever the outcome, so the controls are enabled
                    // again.
                    worker = null;
                    updateControls();
                }
            }
        };
        // Assigns worker before execute, so the window is already busy when the background thread
        // begins publishing.
        worker = task;
        status.setText("Finding corpus files...");
        updateControls();
        task.execute();
    }

    private void refreshExportSettings() {
        // Shows "Excel (.xlsx)" for Excel export, otherwise "CSV · " followed by "Auto" when no
        // export encoding is set, or by the encoding's label.
        outputEncoding.setText(app.exportFormat() == ExportFormat.EXCEL ? "Excel (.xlsx)"
                : "CSV · " + (app.exportEncoding().isEmpty() ? "Auto"
                        : ExportEncoding.label(app.exportEncoding())));
        outputEncoding.setToolTipText("Output format, CSV encoding and delimiter are set in"
                + " Settings → General.");
    }

    /**
     * Applies the export format's extension to the chosen path before checking for an existing
     * file, then remembers the directory and saves.
     */
    private void chooseSave() {
        JFileChooser value = chooser();
        value.setDialogTitle("Save Frequency List");
        app.configureExportChooser(value, "frequency-list");
        if (FileDialogs.showSave(value, this) != JFileChooser.APPROVE_OPTION) return;
        Path output = TabularExport.withExtension(value.getSelectedFile().toPath(),
                app.exportFormat());
        // Asks before replacing when the dialog is not native, or when adding the extension
        // changed the path; a native dialog whose path was left unchanged gets no prompt here.
        if ((!FileDialogs.usesNative() || !output.equals(value.getSelectedFile().toPath()))
                && Files.exists(output)) {
            int answer = JOptionPane.showConfirmDialog(this,
                    "Replace " + output.getFileName() + "?", "Replace Existing File",
                    JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) return;
        }
        rememberDirectory(value);
        saveTo(output);
    }

    /**
     * Requires an idle window and a non-empty generated list. An existing destination is compared
     * by its real path and a new one by its absolute normalized path, and any match with an input
     * of the last generation is refused, so the corpus is not overwritten.
     */
    void saveTo(Path output) {
        if (worker != null || result == null || model.rows.isEmpty()) return;
        try {
            Path destination = Files.exists(output) ? output.toRealPath()
                    : output.toAbsolutePath().normalize();
            if (result.inputFiles().contains(destination)) {
                showError("Choose a different output file to preserve the input corpus.");
                return;
            }
        } catch (IOException exception) {
            showError(exception.getMessage());
            return;
        }
        // Copies entries in the current view order, so the export follows whatever sort the user
        // applied to the table.
        List<Corpus.Entry> rows = new ArrayList<>(table.getRowCount());
        for (int view = 0; view < table.getRowCount(); view++) {
            rows.add(model.rows.get(table.convertRowIndexToModel(view)));
        }
        Corpus.Format selectedFormat = (Corpus.Format) format.getSelectedItem();
        // Export options come from the app settings, given the input encoding recorded by the last
        // generation.
        TabularExport.Options options = app.exportOptions(result.inputEncoding());
        SwingWorker<Void, Void> task = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                Corpus.export(output, rows, selectedFormat, options, this::isCancelled);
                return null;
            }

            @Override
            protected void done() {
                if (worker != this) return;
                // Clears worker before get, so the list and controls are usable again whether the
                // save succeeded, failed or was cancelled.
                worker = null;
                try {
                    get();
                    // Reports Excel for Excel output, otherwise the display name of the CSV
                    // encoding used.
                    status.setText("Saved: " + output.getFileName()
                            + " (" + (options.format() == ExportFormat.EXCEL ? "Excel"
                                    : options.encoding().displayName()) + ")");
                    status.setToolTipText(output.toString());
                } catch (CancellationException exception) {
                    status.setText("Save cancelled.");
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException exception) {
                    status.setText("Save failed. The list is still available.");
                    showError(exception.getCause().getMessage());
                } finally {
                    updateControls();
                }
            }
        };
        worker = task;
        status.setText("Saving...");
        updateControls();
        task.execute();
    }

    private void showError(String message) {
        // No dialog is shown once the window is no longer displayable, such as after dispose.
        if (isDisplayable()) {
            JOptionPane.showMessageDialog(this, LineSpacing.message(message),
                    "Create Frequency List", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Table data for the current list: rows holds the entries in generated order and ranks maps
     * each word to its rank. Both fields are replaced as a whole by invalidateResult and by the
     * generation worker's done.
     */
    private static final class FrequencyModel extends AbstractTableModel {
        private List<Corpus.Entry> rows = List.of();
        private Map<String, Integer> ranks = Map.of();

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public String getColumnName(int column) {
            return switch (column) {
                case 0 -> "Number";
                case 1 -> "Type";
                case 2 -> "Frequency";
                case 3 -> "Rank";
                default -> "doc_cnt";
            };
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return switch (column) {
                case 1 -> String.class;
                case 2, 4 -> Long.class;
                default -> Integer.class;
            };
        }

        @Override
        public Object getValueAt(int row, int column) {
            Corpus.Entry entry = rows.get(row);
            return switch (column) {
                case 0 -> row + 1;
                case 1 -> entry.word();
                case 2 -> entry.frequency();
                case 3 -> ranks.get(entry.word());
                default -> entry.documentCount();
            };
        }
    }
}
