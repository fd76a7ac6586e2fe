/*
 * Builds a settings dialog that loads the application's current preferences into its controls and
 * writes each control change straight back, either to the App object or to static fields on
 * Pseudo, followed by preferences.save(). The constructor first builds the pages with
 * initComponents, then addSettingsPages turns the General page into a grid, adds the Orthographic
 * Similarity page and, only under FULL_FUNCTIONALITY, the Visual Similarity page, and replaces the
 * tab strip with a sidebar list kept in step with the tabbed pane. The updating flag is the shared
 * state that matters most: while updateContent or refreshUnavailableSetting copies values into
 * controls, every listener returns early, so loading never triggers a save. Closing by the
 * window's close box or by Escape validates the neighbour count, the maximum attempts and the
 * visual model settings in that order, and hides the dialog only when all three pass.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class PreferencesGUI extends javax.swing.JDialog {

    /**
     * Assigned only after initComponents has already registered the control listeners, which is
     * why several handlers check it for null before using it.
     */
    App theApp = null;
    
    /**
     * True while the dialog itself is copying preference values into the controls; every change
     * handler returns early while it is set, so a programmatic selection does not save or
     * overwrite the value being loaded.
     */
    private boolean updating;
    /**
     * Held in a field so that dispose removes the exact instance that was added in the
     * constructor.
     */
    private final Runnable unavailableResultsListener = this::refreshUnavailableSetting;
    /**
     * Item order must match the char array in the delimiter listener and the switch in
     * updateContent: index 0 comma, 1 semicolon, 2 tab, 3 vertical bar.
     */
    private final javax.swing.JComboBox<String> delimiterChoice = new javax.swing.JComboBox<>(new String[]{"Comma (,)", "Semicolon (;)", "Tab", "Vertical bar (|)"});
    private final javax.swing.JComboBox<ExportFormat> outputFormatChoice = new javax.swing.JComboBox<>(ExportFormat.values());
    /**
     * updateContent can append an extra label to this list when the stored encoding is not among
     * the fixed choices.
     */
    private final javax.swing.JComboBox<String> outputEncodingChoice = new javax.swing.JComboBox<>(ExportEncoding.choices());
    private final javax.swing.JLabel oldCountLabel = new javax.swing.JLabel();
    /**
     * Starts at 20 and accepts 1 to 10000 in steps of 1; closePreferences reports the same range
     * when the typed value cannot be committed.
     */
    private final javax.swing.JSpinner oldNeighborCount = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(20, 1, 10000, 1));
    private final javax.swing.JComboBox<VisualScoreMethod> visualScoreMethod = new javax.swing.JComboBox<>(VisualScoreMethod.values());
    /**
     * Created in addSettingsPages from the tab titles, so it is null until that method runs; the
     * tab change listener below depends on it.
     */
    private javax.swing.JList<String> settingsList;
    private VisualSimilarityPreferencesPanel visualSimilarityPanel;
    private javax.swing.JPanel measuresPanel;
    private javax.swing.JPanel visualModelPanel;
    private javax.swing.JPanel displayPanel;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2, jCheckBox3, jCheckBox4;
    private javax.swing.JLabel fileEncodingLabel;
    private javax.swing.JComboBox<String> fileEncodingComboBox;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1, jPanel2, jPanel3;
    private javax.swing.JLabel saveStatusLabel;
    private javax.swing.JButton resetSettingsButton;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTextField jTextField1;

    /**
     * Creates new form PreferencesGUI.
     */
    public PreferencesGUI(java.awt.Frame parent, App theApp, boolean modal) {
        super(parent, modal);
        // Called before initComponents, so it runs before any of this dialog's components are
        // created.
        TabTitleRendering.configure();
        // Creates every control and the content pane's GroupLayout; nothing below may touch those
        // fields before this call.
        initComponents();
        this.theApp = theApp;
        // The same tooltip goes on both the label and the field so hovering over either one shows
        // it.
        String attemptsTip = LineSpacing.html("<html>Limits attempts per source when using Start.<br>" +
            "The default is 20,000; increase it if a warning appears.<br>" +
            "Generate all nonwords is not limited.</html>");
        jTextField1.setToolTipText(attemptsTip);
        jLabel1.setToolTipText(attemptsTip);
        // Converts the displayed label back to a setting value with TextEncoding.setting before
        // storing and saving it.
        fileEncodingComboBox.addActionListener(e -> {
            if (!updating && theApp != null) {
                theApp.gCurrentFileEncoding = TextEncoding.setting(
                    (String) fileEncodingComboBox.getSelectedItem());
                theApp.preferences.save();
            }
        });
        // updateContent reads this panel back as displayPanel.getComponent(0), so it must be that
        // panel's first child.
        displayPanel.add(new DisplayPreferencesPanel(theApp), BorderLayout.CENTER);
        // The visual model panel is filled under the same flag that creates visualSimilarityPanel,
        // so the casts of component 0 in updateContent and closePreferences run only when this
        // child exists.
        if (Pseudo.FULL_FUNCTIONALITY) visualModelPanel.add(new VisualModelPreferencesPanel(theApp), BorderLayout.CENTER);
        // Must come before updateContent, which refreshes visualSimilarityPanel, and before the
        // tab change listener, which reads settingsList.
        addSettingsPages();
        updateContent();
        theApp.addUnavailableResultsListener(unavailableResultsListener);
        // Every edit saves the field when it parses as a positive whole number; any other text is
        // ignored here and caught later by closePreferences.
        jTextField1.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { saveValidAttempts(); }
            @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { saveValidAttempts(); }
            @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { saveValidAttempts(); }
        });
        // initComponents sets DO_NOTHING_ON_CLOSE, so the close box reaches closePreferences only
        // through this listener and can be refused by its validation.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                PreferencesGUI.this.closePreferences();
            }
        });
        // Escape follows the same validation path as the close box instead of closing directly.
        getRootPane().registerKeyboardAction(e -> closePreferences(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        saveStatusLabel.setFont(saveStatusLabel.getFont().deriveFont(Font.PLAIN, 12f));
        jTabbedPane1.addChangeListener(e -> {
            // The index is pushed only when it differs, so the list listener's own change to the
            // tabbed pane does not bounce back into the list.
            if (settingsList.getSelectedIndex() != jTabbedPane1.getSelectedIndex()) {
                settingsList.setSelectedIndex(jTabbedPane1.getSelectedIndex());
            }
            // Only the Visual Similarity page gets the Apply hint; for every other page the label
            // says changes are saved automatically.
            saveStatusLabel.setText(jTabbedPane1.getSelectedComponent() == visualSimilarityPanel
                ? "Use Apply for server settings; other changes are saved automatically."
                : "Changes are saved automatically.");
            if (visualSimilarityPanel != null &&
                    jTabbedPane1.getSelectedComponent() == visualSimilarityPanel) {
                // Model discovery is started again each time the Visual Similarity page is shown,
                // not once at construction.
                visualSimilarityPanel.discoverModels();
            }
            // The dialog is re-packed on every page switch so its size follows the newly selected
            // page.
            fitSelectedTab();
        });
        pack();
        setResizable(false);
        // Registers the dialog under the key "preferences" and passes positionContainerAtCenter as
        // its placement action.
        theApp.windows.register("preferences", this,
            () -> positionContainerAtCenter(this));
        fitSelectedTab();
    }

    /**
     * Unregistering the listener stops the app from calling refreshUnavailableSetting on a
     * disposed dialog; the visual panel gets its cleanup before the window resources are released.
     */
    @Override public void dispose() {
        if (theApp != null) theApp.removeUnavailableResultsListener(unavailableResultsListener);
        if (visualSimilarityPanel != null) visualSimilarityPanel.cleanup();
        super.dispose();
    }

    /**
     * Saves and restores the previous flag instead of clearing it, so a call made while
     * updateContent is running does not end that method's suppression early.
     */
    private void refreshUnavailableSetting() {
        boolean wasUpdating = updating;
        updating = true;
        try {
            jCheckBox1.setSelected(theApp.showUnavailableResults());
        } finally {
            updating = wasUpdating;
        }
    }

    private void addSettingsPages() {
        // The Visual Decision Models panel stops being its own page here; further down it is
        // handed to visualSimilarityPanel.addVisualModelSettings instead.
        jTabbedPane1.remove(visualModelPanel);

        // "General" page: file and export settings in a grid.
        jPanel3.removeAll();
        // Replaces the GroupLayout set up in initComponents; the same checkbox, label and combo
        // objects are then placed again by grid position.
        jPanel3.setLayout(new java.awt.GridBagLayout());
        // A single constraints object is reused for every cell: each row advances gridy, column 0
        // holds labels with weightx 0, and column 1 gets weightx 1 so it takes any extra width.
        java.awt.GridBagConstraints gc = new java.awt.GridBagConstraints();
        gc.anchor = java.awt.GridBagConstraints.LINE_START;
        gc.insets = new java.awt.Insets(4, 12, 4, 12);
        gc.gridx = 0;
        gc.gridy = 0;
        // The lower-case checkbox spans both columns on row 0; the rows below are label and
        // control pairs.
        gc.gridwidth = 2;
        jPanel3.add(jCheckBox2, gc);
        gc.gridy++;
        gc.gridwidth = 1;
        jPanel3.add(fileEncodingLabel, gc);
        gc.gridx = 1;
        gc.weightx = 1;
        jPanel3.add(fileEncodingComboBox, gc);
        gc.gridx = 0; gc.gridy++; gc.weightx = 0;
        JLabel outputFormatLabel = new JLabel("Output format:");
        outputFormatLabel.setLabelFor(outputFormatChoice);
        jPanel3.add(outputFormatLabel, gc);
        gc.gridx = 1; gc.weightx = 1;
        jPanel3.add(outputFormatChoice, gc);
        gc.gridx = 0; gc.gridy++; gc.weightx = 0;
        JLabel outputEncodingLabel = new JLabel("CSV encoding:");
        outputEncodingLabel.setLabelFor(outputEncodingChoice);
        jPanel3.add(outputEncodingLabel, gc);
        gc.gridx = 1; gc.weightx = 1;
        jPanel3.add(outputEncodingChoice, gc);
        outputFormatChoice.setToolTipText("Save result tables as CSV or an Excel workbook (.xlsx).");
        outputEncodingChoice.setToolTipText("UTF-8 (BOM) helps Excel detect CSV encoding. Defaults: BOM on macOS/Windows; no BOM on Linux. Auto reuses input encodings. Excel workbooks always support Unicode.");
        // The encoding and delimiter choices stay enabled only while the format is CSV; choosing
        // any other format greys both out, although their stored values remain.
        outputFormatChoice.addActionListener(event -> {
            if (updating) return;
            theApp.setExportFormat((ExportFormat) outputFormatChoice.getSelectedItem());
            outputEncodingChoice.setEnabled(theApp.exportFormat() == ExportFormat.CSV);
            delimiterChoice.setEnabled(theApp.exportFormat() == ExportFormat.CSV);
            theApp.preferences.save();
        });
        outputEncodingChoice.addActionListener(event -> {
            if (updating) return;
            String selected = (String) outputEncodingChoice.getSelectedItem();
            theApp.setExportEncoding(ExportEncoding.setting(selected));
            theApp.preferences.save();
        });
        gc.gridx = 0; gc.gridy++; gc.weightx = 0;
        JLabel delimiterLabel = new JLabel("CSV delimiter:");
        delimiterLabel.setLabelFor(delimiterChoice);
        jPanel3.add(delimiterLabel, gc);
        gc.gridx = 1; gc.weightx = 1;
        jPanel3.add(delimiterChoice, gc);
        delimiterChoice.addActionListener(event -> {
            if (updating) return;
            // The selected index picks from this array, for example the "Tab" item at index 2
            // stores '\t'.
            char[] choices = {',', ';', '\t', '|'};
            theApp.setExportDelimiter(choices[delimiterChoice.getSelectedIndex()]);
            theApp.preferences.save();
        });

        // "Orthographic Similarity" page: the OLD neighbour count plus descriptions of the other measures.
        JPanel measures = new JPanel();
        // Kept so closePreferences can bring this page forward when the neighbour count is
        // invalid.
        measuresPanel = measures;
        measures.setBorder(javax.swing.BorderFactory.createEmptyBorder(16, 16, 16, 16));
        measures.setLayout(new javax.swing.BoxLayout(measures, javax.swing.BoxLayout.Y_AXIS));
        JPanel oldRow = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 0, 0));
        oldRow.add(oldCountLabel);
        oldRow.add(oldNeighborCount);
        oldRow.setBorder(measureBorder("Orthographic Levenshtein Distance (OLD)"));
        // Fixing the maximum height at the preferred height stops the vertical BoxLayout from
        // stretching the row, while the unlimited width lets it fill the page.
        oldRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, oldRow.getPreferredSize().height));
        // Every child of the vertical box uses left alignment so the bordered sections line up on
        // the same edge.
        oldRow.setAlignmentX(Component.LEFT_ALIGNMENT);
        measures.add(oldRow);
        measures.add(Box.createVerticalStrut(16));
        measures.add(measureSection("Orthographic Neighbourhood Size (ONS)",
                "Coltheart's N counts same-length words that differ by one substitution."));
        measures.add(Box.createVerticalStrut(16));
        measures.add(measureSection("Orthographic Neighbourhood Frequency (ONF)",
                "Counts ONS neighbours with a frequency higher than the target word."));
        measures.add(Box.createVerticalStrut(16));
        measures.add(measureSection("Open Bigrams", "Not currently available."));
        oldNeighborCount.addChangeListener(event -> {
            if (updating) return;
            theApp.setOldNeighborCount((Integer) oldNeighborCount.getValue());
            // The label is built from the value the app now holds, for example a count of 50 shows
            // "OLD50: number of closest words  ".
            oldCountLabel.setText("OLD" + theApp.oldNeighborCount() + ": number of closest words  ");
            theApp.preferences.save();
        });
        jTabbedPane1.addTab("Orthographic Similarity", measures);
        // Without full functionality visualSimilarityPanel stays null, and later code checks that
        // null to skip all visual settings.
        if (Pseudo.FULL_FUNCTIONALITY) {
            // The shared visualScoreMethod combo is given to the panel, which lays it out; its
            // listener is attached here.
            visualSimilarityPanel = new VisualSimilarityPreferencesPanel(theApp, visualScoreMethod);
            visualSimilarityPanel.addVisualModelSettings(visualModelPanel);
            visualScoreMethod.setToolTipText("Used for new vision-model comparisons. "
                + "Saved unit similarities keep their original method.");
            visualScoreMethod.addActionListener(event -> {
                if (updating) return;
                theApp.setVisualScoreMethod((VisualScoreMethod) visualScoreMethod.getSelectedItem());
                theApp.preferences.save();
            });
            jTabbedPane1.addTab("Visual Similarity", visualSimilarityPanel);
        }

        // Left sidebar listing the settings sections.
        String[] names = new String[jTabbedPane1.getTabCount()];
        for (int i = 0; i < names.length; i++) names[i] = jTabbedPane1.getTitleAt(i);
        settingsList = new javax.swing.JList<>(names);
        settingsList.setCellRenderer(new DefaultListCellRenderer() {
            @Override public java.awt.Component getListCellRendererComponent(JList<?> list,
                    Object value, int index, boolean selected, boolean focused) {
                super.getListCellRendererComponent(list, value, index, selected, focused);
                // Wraps the default renderer border with 8 pixels of left and 16 of right padding
                // on each row.
                setBorder(BorderFactory.createCompoundBorder(getBorder(),
                    BorderFactory.createEmptyBorder(0, 8, 0, 16)));
                return this;
            }
        });
        // A font change, for example from a look-and-feel switch, recomputes the fixed cell sizes.
        settingsList.addPropertyChangeListener("font", event -> sizeSettingsList());
        sizeSettingsList();
        settingsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // The initial selection is copied before the selection listener is attached, so this call
        // does not switch pages.
        settingsList.setSelectedIndex(jTabbedPane1.getSelectedIndex());
        settingsList.addListSelectionListener(event -> {
            // Ignores intermediate drag events and the -1 index of a cleared selection.
            if (!event.getValueIsAdjusting() && settingsList.getSelectedIndex() >= 0) {
                jTabbedPane1.setSelectedIndex(settingsList.getSelectedIndex());
            }
        });
        // Hide the tab area and the content border so the sidebar takes the place of the tabs.
        jTabbedPane1.setUI(new javax.swing.plaf.basic.BasicTabbedPaneUI() {
            @Override protected int calculateTabAreaHeight(int tabPlacement, int runCount, int maxTabHeight) {
                return 0;
            }
            @Override protected void paintTabArea(java.awt.Graphics g,
                    int tabPlacement, int selectedIndex) {
            }
            @Override protected java.awt.event.MouseListener createMouseListener() {
                return null;
            }
            @Override protected Insets getContentBorderInsets(int tabPlacement) {
                return new Insets(0, 0, 0, 0);
            }
            @Override protected void paintContentBorder(java.awt.Graphics g,
                    int tabPlacement, int selectedIndex) {
            }
        });
        java.awt.Container content = getContentPane();
        // The content pane still has the GroupLayout built in initComponents, so the tabbed pane's
        // slot in its groups can be handed to another component.
        javax.swing.GroupLayout layout = (javax.swing.GroupLayout) content.getLayout();
        JPanel pages = new JPanel(new BorderLayout(12, 0));
        // The swap happens while the tabbed pane is still a child of the content pane; only
        // afterwards is it moved into pages next to the sidebar, with a 12-pixel gap.
        layout.replace(jTabbedPane1, pages);
        pages.add(settingsList, BorderLayout.WEST);
        pages.add(jTabbedPane1, BorderLayout.CENTER);
    }

    /**
     * Gives every list row one fixed width and height, taken from the widest and tallest rendered
     * title.
     */
    private void sizeSettingsList() {
        // The font property can be null while the list is still being set up, and measuring needs
        // font metrics.
        if (settingsList.getFont() == null) return;
        int longest = 0;
        // The minimum row height is 1.2 times the font's line height rounded up, for example a
        // line height of 15 gives 18.
        int itemHeight = (int) Math.ceil(settingsList.getFontMetrics(settingsList.getFont()).getHeight() * 1.2);
        for (int index = 0; index < settingsList.getModel().getSize(); index++) {
            String name = settingsList.getModel().getElementAt(index);
            // Each title is rendered as selected and focused, so the measurement includes any
            // border those states add.
            Dimension cell = settingsList.getCellRenderer()
                .getListCellRendererComponent(settingsList, name, index, true, true)
                .getPreferredSize();
            longest = Math.max(longest, cell.width);
            itemHeight = Math.max(itemHeight, cell.height);
        }
        // Eight pixels are added to the widest cell, so a 120-pixel title gives rows 128 pixels
        // wide.
        settingsList.setFixedCellWidth(longest + 8);
        settingsList.setFixedCellHeight(itemHeight);
    }

    /**
     * Builds one titled, single-label section for the Orthographic Similarity page, pinned to its
     * preferred height and aligned left like the OLD row.
     */
    private static JPanel measureSection(String title, String description) {
        JPanel section = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 0, 0));
        section.setBorder(measureBorder(title));
        section.add(new JLabel(description));
        section.setAlignmentX(Component.LEFT_ALIGNMENT);
        section.setMaximumSize(new Dimension(Integer.MAX_VALUE, section.getPreferredSize().height));
        return section;
    }

    /**
     * Titled border on the outside with 10 pixels of padding on top and 12 on the other sides
     * inside it.
     */
    private static javax.swing.border.Border measureBorder(String title) {
        return javax.swing.BorderFactory.createCompoundBorder(
            javax.swing.BorderFactory.createTitledBorder(title),
            javax.swing.BorderFactory.createEmptyBorder(10, 12, 12, 12));
    }

    private void fitSelectedTab() {
        // The location is read before pack so only the size follows the current page;
        // WindowPlacement.fit then adjusts that rectangle against the available screens.
        Point location = getLocation();
        pack();
        setBounds(WindowPlacement.fit(new Rectangle(location, getSize()), getSize(),
            WindowPlacement.screens()));
    }

    private void updateContent() {
        // Every control assignment below runs with listeners suppressed; the finally block clears
        // the flag even if one of the refresh calls throws.
        updating = true;
        try {
        jCheckBox2.setSelected(theApp.gConvertToLowerCase);
        fileEncodingComboBox.setSelectedItem(TextEncoding.label(theApp.gCurrentFileEncoding));
        jCheckBox4.setSelected(Pseudo.gClearNonWordListWhenGeneratingNonwords);
        jCheckBox1.setSelected(Pseudo.gShowUnableToFindPseudoword);
        jCheckBox3.setSelected(Pseudo.gDebug);
        jTextField1.setText(String.valueOf(Pseudo.gMaxIterations));
        outputFormatChoice.setSelectedItem(theApp.exportFormat());
        String outputLabel = ExportEncoding.label(theApp.exportEncoding());
        // The JComboBox array constructor gives a DefaultComboBoxModel, so the cast holds; a
        // stored encoding label missing from the choices is appended so it can still be shown
        // selected.
        if (((javax.swing.DefaultComboBoxModel<?>) outputEncodingChoice.getModel())
                .getIndexOf(outputLabel) < 0) outputEncodingChoice.addItem(outputLabel);
        outputEncodingChoice.setSelectedItem(outputLabel);
        outputEncodingChoice.setEnabled(theApp.exportFormat() == ExportFormat.CSV);
        delimiterChoice.setEnabled(theApp.exportFormat() == ExportFormat.CSV);
        // Maps the stored delimiter to its item index; any character other than these three shows
        // as comma, and the stored value is not changed because the listener is suppressed.
        delimiterChoice.setSelectedIndex(switch (theApp.exportDelimiter()) {
            case ';' -> 1;
            case '\t' -> 2;
            case '|' -> 3;
            default -> 0;
        });
        oldNeighborCount.setValue(theApp.oldNeighborCount());
        oldCountLabel.setText("OLD" + theApp.oldNeighborCount() + ": number of closest words  ");
        visualScoreMethod.setSelectedItem(theApp.visualScoreMethod());
        if (visualSimilarityPanel != null) visualSimilarityPanel.refreshSettings();
        ((DisplayPreferencesPanel) displayPanel.getComponent(0)).refresh(theApp.displayText);
        // visualSimilarityPanel being non-null means full functionality is on, which is also when
        // the visual model panel was given its child.
        if (visualSimilarityPanel != null)
            ((VisualModelPreferencesPanel) visualModelPanel.getComponent(0)).refresh();
        } finally {
            updating = false;
        }
    }



    /**
    * Positions the container centered horizontally and one third down the screen,
    * clamping its size to the screen.
    * 
    * @param dialog the container to position
    */
    public void positionContainerAtCenter(java.awt.Container dialog) {
        // The clamped size feeds only the position arithmetic; for a 1920 by 1080 screen and a 600
        // by 400 dialog, x is (1920 - 600) / 2 = 660 and y is (1080 - 400) / 3 = 226.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {dialogSize.height = screenSize.height;}
        if (dialogSize.width > screenSize.width) {dialogSize.width = screenSize.width;}
        dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                           (screenSize.height - dialogSize.height) / 3);
    }

    /**
     * Returns true only after storing and saving a positive value: "  500 " becomes 500, while
     * "0", "abc" or a number too large for int return false and keep the previous value.
     */
    private boolean saveValidAttempts() {
        // Returns false when listeners are suppressed or before the app is attached, without
        // reading the field.
        if (updating || theApp == null) return false;
        try {
            int attempts = Integer.parseInt(jTextField1.getText().strip());
            if (attempts <= 0) return false;
            Pseudo.gMaxIterations = attempts;
            theApp.preferences.save();
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    private void closePreferences() {
        try {
            // Forces the spinner's typed text into its model; unparseable or out-of-range text
            // throws, and the dialog stays open on the page holding the spinner.
            oldNeighborCount.commitEdit();
        } catch (java.text.ParseException | IllegalArgumentException exception) {
            jTabbedPane1.setSelectedComponent(measuresPanel);
            JOptionPane.showMessageDialog(this,
                "The number of closest words must be between 1 and 10000.",
                "Invalid Neighbor Count", JOptionPane.ERROR_MESSAGE);
            oldNeighborCount.requestFocusInWindow();
            return;
        }
        // Also persists a valid value here, so the check on close and the save are one step.
        if (!saveValidAttempts()) {
            jTabbedPane1.setSelectedComponent(jPanel1);
            JOptionPane.showMessageDialog(this,
                "Maximum attempts must be a positive whole number.",
                "Invalid Maximum Attempts", JOptionPane.ERROR_MESSAGE);
            jTextField1.requestFocusInWindow();
            return;
        }
        // When the visual model settings do not commit, the Visual Similarity page is shown and
        // the dialog stays open.
        if (visualSimilarityPanel != null &&
            !((VisualModelPreferencesPanel) visualModelPanel.getComponent(0)).commit()) {
            jTabbedPane1.setSelectedComponent(visualSimilarityPanel);
            return;
        }
        // Only hides the dialog; it is not disposed, so the listeners and registration stay in
        // place for the next time it is shown.
        setVisible(false);
    }

    /**
     * Creates the controls, connects each listener to a handler method, lays out the General,
     * Generating, Display and Visual Decision Models pages in that tab order, and adds the bottom
     * row with the reset button and status label.
     */
    private void initComponents() {

        jTabbedPane1 = new PreferencesTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jCheckBox2 = new javax.swing.JCheckBox();
        fileEncodingLabel = new javax.swing.JLabel();
        // The combo's labels come from TextEncoding.choices(); updateContent selects by
        // TextEncoding.label, so both must produce the same strings.
        fileEncodingComboBox = new javax.swing.JComboBox<>(TextEncoding.choices());
        jButton2 = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        displayPanel = new javax.swing.JPanel(new BorderLayout());
        visualModelPanel = new javax.swing.JPanel(new BorderLayout());
        jCheckBox1 = new javax.swing.JCheckBox();
        jCheckBox3 = new javax.swing.JCheckBox();
        jCheckBox4 = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        saveStatusLabel = new javax.swing.JLabel();
        resetSettingsButton = new javax.swing.JButton();

        // Window closing is handled only by the listener the constructor adds, which can refuse to
        // close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Settings");
        setResizable(false);

        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder("Files"));
        fileEncodingLabel.setText("Input encoding:");
        fileEncodingLabel.setLabelFor(fileEncodingComboBox);
        fileEncodingComboBox.setToolTipText("Automatic detects Unicode text. Select a known encoding for older files if detection is inconclusive.");
        jCheckBox2.setText("Convert Strings to Lower Case");
        jCheckBox2.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // A button ChangeListener fires for rollover and press changes as well as selection, so
        // the handler can run several times per click; each run writes the current isSelected
        // value.
        jCheckBox2.addChangeListener(new javax.swing.event.ChangeListener() 
        {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) 
            {
                jCheckBox2StateChanged(evt);
            }
        });

        // This GroupLayout holds only until addSettingsPages replaces it with a GridBagLayout.
        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
          jPanel3Layout.createSequentialGroup()
                .addGap(12,12,12)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                     .addComponent(jCheckBox2)
                     .addGroup(jPanel3Layout.createSequentialGroup()
                              .addComponent(fileEncodingLabel)
                              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(fileEncodingComboBox))
                )
                .addGap(12,12, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
          jPanel3Layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jCheckBox2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                      .addComponent(fileEncodingLabel)
                      .addComponent(fileEncodingComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, Short.MAX_VALUE)
        );
        jButton2.setText("Check for new version of Pseudo");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
           @Override
           public void actionPerformed(java.awt.event.ActionEvent evt) {
              jButton2ActionPerformed(evt);
           }
         });

            javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
            jPanel2.setLayout(jPanel2Layout);
            jPanel2Layout.setHorizontalGroup(
                     jPanel2Layout.createSequentialGroup()
                    .addGap(16, 16, 16)
                    .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                             .addComponent(jButton2)
                             .addComponent(jPanel3,  javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            )
                    .addGap(16,16,16)
            );
            jPanel2Layout.setVerticalGroup(
              jPanel2Layout.createSequentialGroup()
                    .addGap(16, 16, 16)
                    .addComponent(jButton2,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(16,16,16)
                    .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(16, 16, Short.MAX_VALUE)
            );

        // Tab order here sets the indexes the sidebar later mirrors.
        jTabbedPane1.addTab("General", jPanel2);

        jCheckBox1.setText("Indicate when unable to create nonwords from a source string");
        jCheckBox1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBox1.addChangeListener(new javax.swing.event.ChangeListener() 
        {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) 
            {
                jCheckBox1StateChanged(evt);
            }
        });
        jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
           @Override
           public void actionPerformed(java.awt.event.ActionEvent evt) {
              jCheckBox1ActionPerformed(evt);
           }
         });
        jCheckBox3.setText("Debug");
        jCheckBox3.addChangeListener(new javax.swing.event.ChangeListener() {
          @Override
          public void stateChanged(javax.swing.event.ChangeEvent evt) 
          {
              jCheckBox3StateChanged(evt);
          }
        });
        jCheckBox3.addActionListener(new java.awt.event.ActionListener() {
           @Override
           public void actionPerformed(java.awt.event.ActionEvent evt) {
              jCheckBox3ActionPerformed(evt);
           }
         });
        jCheckBox4.setText("Remove existing nonwords when creating new ones");
        jCheckBox4.addChangeListener(new javax.swing.event.ChangeListener() 
        {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) 
            {
                jCheckBox4StateChanged(evt);
            }
        });

        jLabel1.setText("Maximum attempts:");
        
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createSequentialGroup()
                 .addGap(16, 16, 16)
                 .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                         .addComponent(jCheckBox4)
                         .addComponent(jCheckBox1)
                         .addComponent(jCheckBox3)
                         .addGroup(jPanel1Layout.createSequentialGroup()
                             .addComponent(jLabel1)
                             .addGap(12, 12, 12)
                             .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE))
                         )
                 .addGap(16, 16, Short.MAX_VALUE)
            );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addComponent(jCheckBox4,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addComponent(jCheckBox1,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addComponent(jCheckBox3,  javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                           .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                           .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(16, 16, Short.MAX_VALUE)
            );

        jTabbedPane1.addTab("Generating", jPanel1);
        jTabbedPane1.addTab("Display", displayPanel);
        // Added here only so it has a place during construction; addSettingsPages removes this tab
        // again.
        jTabbedPane1.addTab("Visual Decision Models", visualModelPanel);

        saveStatusLabel.setText("Changes are saved automatically.");
        resetSettingsButton.setText("Reset Settings");
        resetSettingsButton.setToolTipText("Restore all preferences to their defaults");
        resetSettingsButton.addActionListener(this::resetSettingsButtonActionPerformed);

        // addSettingsPages later replaces jTabbedPane1 in this layout with a panel that holds the
        // sidebar and the tabbed pane.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(resetSettingsButton)
                        .addGap(12,12,12)
                        .addComponent(saveStatusLabel)))
                .addGap(12, 12, 12)
        );
        // The page area is held at its preferred height so pack sizes the dialog to it.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jTabbedPane1,
                    javax.swing.GroupLayout.PREFERRED_SIZE,
                    javax.swing.GroupLayout.DEFAULT_SIZE,
                    javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(8,8,8)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                       .addComponent(resetSettingsButton)
                       .addComponent(saveStatusLabel))
                .addGap(12, 12, 12)
        );

        pack();
    }

    /**
     * After the reset, updateContent reloads every control with listeners suppressed so nothing is
     * saved twice, then the dialog is refitted to the reloaded page.
     */
    private void resetSettingsButtonActionPerformed(java.awt.event.ActionEvent event) {
        theApp.preferences.reset();
        updateContent();
        fitSelectedTab();
    }

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        theApp.checkForNewVersionPseudo(false);
    }

    private void jCheckBox2StateChanged(javax.swing.event.ChangeEvent evt) {
        if (!updating && theApp != null) {
            theApp.gConvertToLowerCase = jCheckBox2.isSelected();
            theApp.preferences.save();
        }
    }

    /**
     * If the app notifies its unavailable-results listeners, refreshUnavailableSetting runs with
     * updating set, so this handler does not save a second time.
     */
    private void jCheckBox1StateChanged(javax.swing.event.ChangeEvent evt) {
        if (!updating && theApp != null) {
            theApp.setShowUnavailableResults(jCheckBox1.isSelected());
            theApp.preferences.save();
        }
    }

    private void jCheckBox3ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void jCheckBox3StateChanged(javax.swing.event.ChangeEvent evt) 
    {                                       
        if (!updating && theApp != null) {
            // Writes a static field on Pseudo directly instead of going through the App object.
            Pseudo.gDebug = jCheckBox3.isSelected();
            theApp.preferences.save();
        }
    }                                      

    private void jCheckBox1ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void jCheckBox4StateChanged(javax.swing.event.ChangeEvent evt) 
    {                                       
        if (!updating && theApp != null) {
            // Like the debug flag, this setting lives in a static Pseudo field that updateContent
            // reads back.
            Pseudo.gClearNonWordListWhenGeneratingNonwords = jCheckBox4.isSelected();
            theApp.preferences.save();
        }
    }                                      

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Only queues an empty task on the event dispatch thread; no dialog is created here.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
            }
        });
    }
}
