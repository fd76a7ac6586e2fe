/*
 * Shows a document-modal dialog that previews how a text would split into units under a chosen
 * format, with an option to include numbers, punctuation and symbols, and hands back the result if
 * the user presses Import. The static show methods build the dialog in asynchronous mode and block
 * in setVisible until it closes, then read accepted, report and the selected format. Each change
 * to the format box or the symbols box calls refresh. refresh parses either on the calling thread
 * or in a SwingWorker, and applyReport then fills the preview list, summary and details and
 * enables Import only when there are units. dispose cancels any running worker, so a parse that
 * finishes after closing changes nothing.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

final class UnitImportDialog extends JDialog {
    /**
     * Result of an accepted dialog. Import is disabled while a parse runs and re-enabled only by
     * applyReport, so the report always comes from the format that was selected when Import was
     * pressed.
     */
    record Selection(UnitImport.Report report, UnitImport.Format format) {}

    private final JComboBox<UnitImport.Format> format = new JComboBox<>(UnitImport.Format.values());
    private final JCheckBox symbols = new JCheckBox("Include numbers, punctuation, and symbols");
    private final DefaultListModel<String> model = new DefaultListModel<>();
    private final JList<String> preview = new JList<>(model);
    private final DisplayText displayText;
    private final JLabel summary = new JLabel();
    private final LineSpacing.TextPane details = new LineSpacing.TextPane(true, 7, 52);
    private final JButton importButton = new JButton("Import");
    private final JProgressBar progress = new JProgressBar();
    private final String text;
    /**
     * Chooses between parsing inside refresh on the caller's thread and parsing in a SwingWorker.
     * Only the private constructor can set it to true, which the static show does.
     */
    private final boolean asynchronous;
    /**
     * When true, the symbols box starts checked and parse receives false as its last argument.
     * Otherwise the box starts unchecked and parse receives true.
     */
    private final boolean inventoryTable;
    /**
     * The background parse in flight, or null. done compares itself with this field to ignore a
     * worker that a later refresh has replaced.
     */
    private SwingWorker<UnitImport.Report, Void> worker;
    /**
     * Set to null while an asynchronous parse runs, and stays null if that parse fails. Import
     * stays disabled until applyReport stores a new value.
     */
    private UnitImport.Report report;
    /**
     * Set only by the Import button before it disposes the dialog. Cancel, Escape and closing the
     * window all leave it false, so show returns null.
     */
    private boolean accepted;

    UnitImportDialog(
            Window owner,
            String name,
            String text,
            UnitImport.Format initial,
            DisplayText displayText,
            WindowPlacement windows) {
        // Synchronous mode with inventoryTable false: each refresh parses immediately on the
        // caller's thread.
        this(owner, name, text, initial, displayText, windows, false, false);
    }

    private UnitImportDialog(
            Window owner,
            String name,
            String text,
            UnitImport.Format initial,
            DisplayText displayText,
            WindowPlacement windows,
            boolean asynchronous,
            boolean inventoryTable) {
        // DOCUMENT_MODAL blocks the owner's document, so setVisible(true) in show does not return
        // until the dialog is disposed.
        super(owner, "Import Units", Dialog.ModalityType.DOCUMENT_MODAL);
        this.text = text;
        this.displayText = displayText;
        this.asynchronous = asynchronous;
        this.inventoryTable = inventoryTable;
        symbols.setSelected(inventoryTable);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());
        var content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(new EmptyBorder(18, 18, 18, 18));
        var options = new JPanel();
        options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
        options.add(new JLabel(name));
        options.add(Box.createVerticalStrut(10));
        format.setSelectedItem(initial);
        format.setAlignmentX(LEFT_ALIGNMENT);
        options.add(format);
        options.add(symbols);
        options.add(Box.createVerticalStrut(8));
        options.add(new JLabel("Preview of unique units (Unicode NFC):"));
        content.add(options, BorderLayout.NORTH);
        preview.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // A visible row count of -1 together with HORIZONTAL_WRAP makes the list wrap its cells
        // into as many rows as the viewport width needs.
        preview.setVisibleRowCount(-1);
        displayText.register(preview, true);
        var scroll = new JScrollPane(preview);
        scroll.setPreferredSize(new Dimension(560, 190));
        content.add(scroll, BorderLayout.CENTER);
        var bottom = new JPanel(new BorderLayout(0, 8));
        details.setEditable(false);
        details.setOpaque(false);
        var information = new JPanel(new BorderLayout(0, 6));
        information.add(summary, BorderLayout.NORTH);
        information.add(details, BorderLayout.CENTER);
        progress.setIndeterminate(true);
        progress.setVisible(false);
        information.add(progress, BorderLayout.SOUTH);
        bottom.add(information, BorderLayout.CENTER);
        var buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        var cancel = new JButton("Cancel");
        cancel.addActionListener(event -> dispose());
        importButton.addActionListener(event -> {
            accepted = true;
            dispose();
        });
        buttons.add(cancel);
        buttons.add(importButton);
        bottom.add(buttons, BorderLayout.SOUTH);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
        // These listeners are added only after the initial format and checkbox state have been
        // set, so the setup itself does not trigger refresh.
        format.addActionListener(event -> refresh());
        symbols.addActionListener(event -> refresh());
        getRootPane().setDefaultButton(importButton);
        getRootPane().registerKeyboardAction(
                event -> dispose(),
                KeyStroke.getKeyStroke("ESCAPE"),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The first preview is built before pack. In synchronous mode, the packed size therefore
        // already fits the filled summary and details. setMinimumSize then stops the user from
        // shrinking the dialog below that size.
        refresh();
        pack();
        setMinimumSize(getSize());
        // The supplied action centres the dialog on its owner. WindowPlacement decides when that
        // action runs.
        windows.register("unit-import", this, () -> setLocationRelativeTo(owner));
    }

    private void refresh() {
        // Both controls are read once here, so the worker parses with these captured values even
        // if the user changes the controls during the parse.
        var selected = (UnitImport.Format) format.getSelectedItem();
        boolean includeSymbols = symbols.isSelected();
        if (!asynchronous) {
            applyReport(UnitImport.parse(text, selected, includeSymbols, !inventoryTable), selected);
            return;
        }
        if (worker != null) {
            // The replaced worker's done sees isCancelled and returns, leaving the UI to the new
            // worker.
            worker.cancel(true);
        }
        report = null;
        // Disabling Import here stops the user from accepting the previous report while the new
        // settings are still being parsed.
        importButton.setEnabled(false);
        summary.setText("Preparing preview…");
        progress.setVisible(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        worker = new SwingWorker<>() {
            @Override
            protected UnitImport.Report doInBackground() {
                return UnitImport.parse(
                        text, selected, includeSymbols, !inventoryTable);
            }

            @Override
            protected void done() {
                // done runs on the event thread for every worker, including cancelled and
                // superseded ones. Only the current, uncancelled worker may update the UI.
                if (worker != this || isCancelled()) {
                    return;
                }
                // Clearing the field before the result is applied means dispose finds nothing left
                // to cancel.
                worker = null;
                progress.setVisible(false);
                setCursor(Cursor.getDefaultCursor());
                try {
                    applyReport(get(), selected);
                } catch (InterruptedException exception) {
                    // Restores the interrupt flag that get cleared.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException exception) {
                    // On failure, report stays null, so Import stays disabled. String.valueOf
                    // turns a null cause message into the text "null".
                    summary.setText("Unable to prepare preview.");
                    details.setText(String.valueOf(exception.getCause().getMessage()));
                }
            }
        };
        worker.execute();
    }

    private void applyReport(UnitImport.Report parsed, UnitImport.Format selected) {
        report = parsed;
        model.clear();
        // The preview is capped at 1,000 entries. For example, 2,500 units show only the first
        // 1,000, and a note about the cap is added to the details below.
        model.addAll(report.units().stream().limit(1_000).toList());
        displayText.refresh(preview, true);
        // The list's direction follows the direction DisplayText detects for all the units joined
        // together, not for each unit separately.
        preview.setComponentOrientation(
                DisplayText.isRightToLeft(String.join("", report.units()))
                        ? ComponentOrientation.RIGHT_TO_LEFT
                        : ComponentOrientation.LEFT_TO_RIGHT);
        summary.setText(report.units().size() + " unique · " + report.duplicates() + " duplicates · "
                + report.excluded() + " excluded · " + report.invalid() + " invalid");
        // The count of rows with extra columns is reported only for the CHARACTERS_FROM_WORDS
        // format. Other formats get no line for it.
        String info =
                selected == UnitImport.Format.CHARACTERS_FROM_WORDS
                                ? report.extraColumns() + " rows have extra columns; only the first column was used.\n"
                                : "";
        String info2 = "Multi-character units use longest matching at grapheme boundaries. "
                + "Unmatched text uses individual grapheme clusters.\n"
                + "Import replaces the current unit set and clears collected n-grams when it changes.\n";
        info += info2;
        if (report.units().size() > 1_000) {
            info += "Preview shows the first 1,000 units.\n";
        }
        details.setText(
                info + String.join("\n", report.warnings()));
        // An empty report keeps Import disabled, so an accepted Selection always has at least one
        // unit.
        importButton.setEnabled(!report.units().isEmpty());
    }

    /**
     * Every way of closing the dialog ends here. That includes Cancel, Import, Escape and the
     * window's close box under DISPOSE_ON_CLOSE. So a pending parse is always cancelled before the
     * window goes away.
     */
    @Override
    public void dispose() {
        if (worker != null) {
            worker.cancel(true);
            worker = null;
        }
        super.dispose();
    }

    static Selection show(
            Window owner,
            String name,
            String text,
            UnitImport.Format initial,
            DisplayText displayText,
            WindowPlacement windows) {
        // Uses inventoryTable false, which leaves the symbols box unchecked at the start.
        return show(owner, name, text, initial, displayText, windows, false);
    }

    static Selection show(
            Window owner,
            String name,
            String text,
            UnitImport.Format initial,
            DisplayText displayText,
            WindowPlacement windows,
            boolean inventoryTable) {
        // Always builds the dialog in asynchronous mode, so parsing never blocks the event thread
        // while the dialog is open.
        var dialog = new UnitImportDialog(
                owner, name, text, initial, displayText, windows, true, inventoryTable);
        dialog.setVisible(true);
        // Returns null on any close other than Import. The format is read from the combo box after
        // the dialog has been disposed.
        return dialog.accepted
                ? new Selection(dialog.report, (UnitImport.Format) dialog.format.getSelectedItem())
                : null;
    }
}
