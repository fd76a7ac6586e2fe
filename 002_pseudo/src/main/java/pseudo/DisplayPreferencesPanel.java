/*
 * Builds a settings page with three labelled rows for font family, text size and decimal places.
 * Font and size edits go through applyText into app.displayText, while spinner edits set
 * app.displayNumbers and save app.preferences. refresh copies the current values back into the
 * controls with the updating flag raised, so those same listeners ignore the events it causes.
 */
package pseudo;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The Display page of Settings: the text font and size of lists, tables and fields (DisplayText)
 * and the decimal places of results (DisplayNumbers). Changes apply and are saved at once.
 */
final class DisplayPreferencesPanel extends JPanel {
    static final String DEFAULT_FAMILY = "Default";
    private final App app;
    private final JComboBox<String> family = new JComboBox<>();
    private final JComboBox<String> size = new JComboBox<>();
    /**
     * The range 0 to 10 matches what DisplayNumbers.setDecimalPlaces accepts, so the change
     * listener cannot pass it an out-of-range value; refresh replaces the starting 3 with the
     * shared value.
     */
    private final JSpinner decimals = new JSpinner(new SpinnerNumberModel(3, 0, 10, 1));
    /**
     * True only while refresh runs, so that its own setSelectedItem and setValue calls do not
     * apply or save settings again.
     */
    private boolean updating;

    DisplayPreferencesPanel(App app) {
        super(new GridBagLayout());
        this.app = app;
        family.addItem(DEFAULT_FAMILY);
        for (String name : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (!name.startsWith("Pseudo Fallback ")) family.addItem(name);
        }
        family.setPrototypeDisplayValue("Example font family       ");
        size.addItem(DisplayText.AUTOMATIC);
        for (int points = DisplayText.MIN_SIZE; points <= DisplayText.MAX_SIZE; points++) {
            size.addItem(Integer.toString(points));
        }
        family.setToolTipText("Font of source strings, nonwords and result tables.");
        size.setToolTipText("Automatic follows the system text size.");
        decimals.setToolTipText("Decimal places shown for means, distances and scores.");
        family.addActionListener(event -> applyText());
        size.addActionListener(event -> applyText());
        decimals.addChangeListener(event -> {
            if (updating) return;
            app.displayNumbers.setDecimalPlaces((Integer) decimals.getValue());
            app.preferences.save();
        });

        setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.LINE_START;
        gc.gridy = 0;
        gc.insets = new Insets(4, 0, 4, 12);
        addRow(gc, "Font:", family);
        addRow(gc, "Text size:", size);
        addRow(gc, "Decimal places:", decimals);
        // Runs after the listeners are attached, so the updating flag is what keeps this first
        // fill from applying or saving anything.
        refresh(app.displayText);
    }

    private void addRow(GridBagConstraints gc, String text, javax.swing.JComponent control) {
        JLabel label = new JLabel(text);
        label.setLabelFor(control);
        gc.gridx = 0;
        gc.weightx = 0;
        add(label, gc);
        gc.gridx = 1;
        gc.weightx = 1;
        add(control, gc);
        // The same constraints object is reused, so moving gridy down puts each call on the next
        // row, with the label in column 0 and the stretching control in column 1.
        gc.gridy++;
    }

    /** Shows the current settings without saving them again. */
    void refresh(DisplayText display) {
        updating = true;
        try {
            family.setSelectedItem(display.family().isEmpty() ? DEFAULT_FAMILY : display.family());
            // Falls back to the Default entry whenever no family ends up selected.
            if (family.getSelectedIndex() < 0) family.setSelectedIndex(0);
            size.setSelectedItem(display.usesPlatformSize() ? DisplayText.AUTOMATIC
                    : Integer.toString(display.size()));
            decimals.setValue(app.displayNumbers.decimalPlaces());
        } finally {
            updating = false;
        }
    }

    private void applyText() {
        if (updating) return;
        // Index 0 is the Default entry and is stored as an empty family, which refresh maps back
        // to Default; a negative index is treated the same way.
        String chosen = family.getSelectedIndex() <= 0 ? "" : (String) family.getSelectedItem();
        DisplayText display = app.displayText;
        // Index 0 is AUTOMATIC; every later entry is a point size written as digits, so parseInt
        // below always gets a number.
        if (size.getSelectedIndex() <= 0) {
            // Back to the system size: reset drops the custom size, then the family is set again.
            if (!display.usesPlatformSize()) display.reset();
            display.setFamily(chosen);
        } else {
            display.set(chosen, Integer.parseInt((String) size.getSelectedItem()));
        }
    }
}
