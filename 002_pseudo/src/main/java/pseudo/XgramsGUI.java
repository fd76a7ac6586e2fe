/*
 * Shows one tab per XgramType, each a read-only table filled from the criteria's monogram, bigram
 * or trigram lists; bigram and trigram tabs also hold minimum and maximum token-frequency fields.
 * refresh reloads every page from the criteria, and the updating flag keeps the fields' listeners
 * quiet while it does. Outside refresh, each edit parses both fields of the page, writes them to
 * the criteria only when both parse, colours bad text red and runs the boundsChanged callback.
 * Callers read hasInvalidBounds, and closing the window runs the callback once more after the
 * close has been handled.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

/**
 * The collected monogram, bigram and trigram tables, with the token-frequency bounds that the
 * bigram and trigram checks apply, and their export.
 */
final class XgramsGUI extends JFrame {
    /**
     * The order here must match the order of values in each row array built by reload.
     */
    private static final String[] COLUMNS = {"Position", "N-gram", "Type frequency", "Token frequency"};

    private final App app;
    private final Criteria criteria;
    /**
     * Run after every bound edit, valid or not, and after the window closes, so the owner can
     * re-read hasInvalidBounds.
     */
    private final Runnable boundsChanged;
    private final JTabbedPane tabs = new JTabbedPane();
    private final Map<XgramType, Page> pages = new EnumMap<>(XgramType.class);
    /**
     * True during refresh, so the setText calls there do not reach edited and applyBounds.
     */
    private boolean updating;

    /** One tab: a table of one n-gram size, and for bigrams and trigrams the two bounds. */
    private final class Page {
        final XgramType type;
        final List<Object[]> rows = new ArrayList<>();
        final AbstractTableModel model = new AbstractTableModel() {
            @Override public int getRowCount() { return rows.size(); }
            @Override public int getColumnCount() { return COLUMNS.length; }
            @Override public String getColumnName(int column) { return COLUMNS[column]; }
            @Override public Object getValueAt(int row, int column) { return rows.get(row)[column]; }
        };
        final JLabel count = new JLabel();
        final JTextField minimum = new JTextField(8);
        final JTextField maximum = new JTextField(8);
        /**
         * Set by applyBounds when either field fails to parse; cleared by refresh.
         */
        boolean invalid;

        Page(XgramType type) {
            this.type = type;
        }

        List<List<StrElement>> lists() {
            // The switch lists every XgramType constant with no default, so a new constant will
            // not compile until it gets a case.
            return switch (type) {
                case MONOGRAMS -> criteria.getMonogramList();
                case BIGRAMS -> criteria.getBigramList();
                case TRIGRAMS -> criteria.getTrigramList();
            };
        }

        /** Rows by position, "All" first, each position ordered as the export orders it. */
        void reload() {
            rows.clear();
            List<List<StrElement>> lists = lists();
            // A null result from the criteria leaves the table empty instead of failing.
            if (lists != null) {
                for (int position = 0; position < lists.size(); position++) {
                    // Sorting a copy leaves the criteria's own list in its order.
                    List<StrElement> entries = new ArrayList<>(lists.get(position));
                    entries.sort(new MyStrElementComparator());
                    // Index 0 shows as "All" and later indexes as the number itself, so the list
                    // at index 2 shows position 2.
                    for (StrElement entry : entries)
                        rows.add(new Object[] {position == 0 ? "All" : position, entry.getStr(),
                                entry.getCounter(), frequency(entry.getFrequency())});
                }
            }
            // The whole row list was cleared and refilled, so the table is told that all data
            // changed.
            model.fireTableDataChanged();
            // Produces text such as "0 rows", "1 row" or "12 rows".
            count.setText(rows.size() + (rows.size() == 1 ? " row" : " rows"));
            if (type != XgramType.MONOGRAMS) {
                // Monogram pages have no bound fields; a stored bound of -1 shows as a blank
                // field.
                minimum.setText(bound(criteria.getXgramsMinMax(type, criteria.TOKEN_FREQ, criteria.MIN_FREQ)));
                maximum.setText(bound(criteria.getXgramsMinMax(type, criteria.TOKEN_FREQ, criteria.MAX_FREQ)));
            }
        }

        /** Blank means no bound; anything else must be a number of at least 0. */
        void applyBounds() {
            Double low = parse(minimum), high = parse(maximum);
            // Neither bound is written unless both parse, so a bad maximum also keeps a newly
            // valid minimum out of the criteria.
            invalid = low == null || high == null;
            if (!invalid) {
                criteria.setXgramsMinMax(type, criteria.TOKEN_FREQ, criteria.MIN_FREQ, low);
                criteria.setXgramsMinMax(type, criteria.TOKEN_FREQ, criteria.MAX_FREQ, high);
            }
            // Runs even when the page is invalid, so the owner learns of the change of state.
            boundsChanged.run();
        }
    }

    XgramsGUI(CriteriaGUI owner, App app, Runnable boundsChanged) {
        super("N-grams");
        this.app = app;
        this.criteria = app.getCriteria();
        this.boundsChanged = boundsChanged;
        setIconImages(AppIcon.windowImages());
        // Hiding keeps the pages and the bound text for the next time the window is shown.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        if (!AppGUI.isOSX()) {
            JMenuBar menuBar = new JMenuBar();
            menuBar.add(new WindowMenu(app.windows, this));
            setJMenuBar(menuBar);
        }
        for (XgramType type : XgramType.values()) {
            Page page = new Page(type);
            pages.put(type, page);
            // Tabs are added in enum order, which showType relies on when it selects by ordinal.
            tabs.addTab(switch (type) {
                case MONOGRAMS -> "Monograms";
                case BIGRAMS -> "Bigrams";
                case TRIGRAMS -> "Trigrams";
            }, page(page));
        }
        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(tabs, BorderLayout.CENTER);
        content.add(new JLabel("Positions count units from 1; All counts every position."),
                BorderLayout.SOUTH);
        setContentPane(content);
        // A bound left invalid no longer holds Start back once the window is closed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent event) {
                // Queued so that the callback runs after this closing event, including the hide,
                // has been handled.
                SwingUtilities.invokeLater(boundsChanged);
            }
        });
        // Filled before pack, so the count labels and fields have their text when sizes are
        // computed.
        refresh();
        pack();
        // Registered under "ngrams" with a placement action that centres the window on the
        // CriteriaGUI owner.
        app.windows.register("ngrams", this, () -> setLocationRelativeTo(owner));
    }

    private JPanel page(Page page) {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JTable table = new JTable(page.model);
        TableClipboard.configure(table);
        CenteredTableHeaders.configure(table, 0, 1, 2, 3);
        app.displayText.register(table, false);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new java.awt.Dimension(520, 320));
        panel.add(scroll, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.LINE_START;
        gc.insets = new Insets(4, 0, 4, 12);
        bottom.add(page.count, gc);
        // Only bigram and trigram pages show bound fields and get listeners; the monogram page's
        // fields are never added.
        if (page.type != XgramType.MONOGRAMS) {
            gc.gridy = 1;
            bottom.add(new JLabel("Minimum token frequency:"), gc);
            bottom.add(page.minimum, gc);
            bottom.add(new JLabel("Maximum:"), gc);
            bottom.add(page.maximum, gc);
            // For example: "Nonwords are rejected when one of their bigrams lies outside these
            // bounds."
            String tip = "Nonwords are rejected when one of their " + page.type.name().toLowerCase()
                    + " lies outside these bounds. Leave blank for no bound.";
            page.minimum.setToolTipText(tip);
            page.maximum.setToolTipText(tip);
            // Every change to either field, down to a single keystroke, reapplies both bounds of
            // that page.
            DocumentListener edits = new DocumentListener() {
                @Override public void insertUpdate(DocumentEvent event) { edited(page); }
                @Override public void removeUpdate(DocumentEvent event) { edited(page); }
                @Override public void changedUpdate(DocumentEvent event) { edited(page); }
            };
            page.minimum.getDocument().addDocumentListener(edits);
            page.maximum.getDocument().addDocumentListener(edits);
        }
        // Row 2 spans the remaining columns with weight 1, which pushes the Save button to the
        // right edge.
        gc.gridy = 2;
        gc.weightx = 1;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.LINE_END;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        JButton save = new JButton("Save...");
        save.setToolTipText("Save this table as CSV or an Excel workbook (Settings → General)");
        // Saves this page's type, not the type of whichever tab is selected.
        save.addActionListener(event -> criteria.cmdSaveXgrams(this, page.type));
        buttons.add(save);
        bottom.add(buttons, gc);
        panel.add(bottom, BorderLayout.SOUTH);
        return panel;
    }

    private void edited(Page page) {
        // Skips events caused by the setText calls inside refresh.
        if (updating) return;
        page.applyBounds();
        for (JTextField field : List.of(page.minimum, page.maximum)) {
            // Each field is coloured on its own, so only the unparsable one turns red.
            field.setForeground(parse(field) == null ? Color.RED : UIManager.getColor("TextField.foreground"));
        }
    }

    /** Reloads every table and the bounds from the criteria. */
    void refresh() {
        updating = true;
        try {
            for (Page page : pages.values()) {
                page.reload();
                // The reloaded text came from the criteria, so the page counts as valid again and
                // both colours are reset.
                page.invalid = false;
                page.minimum.setForeground(UIManager.getColor("TextField.foreground"));
                page.maximum.setForeground(UIManager.getColor("TextField.foreground"));
            }
        } finally {
            // Cleared in finally, so a failing reload does not leave later edits ignored.
            updating = false;
        }
    }

    void showType(XgramType type) {
        tabs.setSelectedIndex(type.ordinal());
    }

    /** True while a bound holds text that is not a frequency; such a bound is not applied. */
    boolean hasInvalidBounds() {
        return pages.values().stream().anyMatch(page -> page.invalid);
    }

    void setEditingEnabled(boolean enabled) {
        for (Page page : pages.values()) {
            page.minimum.setEnabled(enabled);
            page.maximum.setEnabled(enabled);
        }
    }

    /** Whole frequencies as they are, others with the display's decimal places. */
    private String frequency(double value) {
        // Whole values below 1e15 print with no decimal point, so 42.0 becomes "42"; values such
        // as 2.5, 1e16 or NaN go to the display formatter.
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value)
                : app.displayNumbers.format(value);
    }

    private static String bound(double value) {
        // -1 is the no-bound marker and shows blank; other values lose trailing zeros and
        // exponents, so 5.0 gives "5" and 1e7 gives "10000000".
        return value == -1 ? "" : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** -1 for a blank field, null for text that is not a finite number of at least 0. */
    private static Double parse(JTextField field) {
        String text = field.getText().strip();
        // Blank maps to -1, the same marker that bound turns back into a blank field.
        if (text.isEmpty()) return -1.0;
        try {
            double value = Double.parseDouble(text);
            // Rejects negatives, infinity and NaN: "-3" and "Infinity" give null, while "2.5"
            // gives 2.5.
            return Double.isFinite(value) && value >= 0 ? value : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }
}
