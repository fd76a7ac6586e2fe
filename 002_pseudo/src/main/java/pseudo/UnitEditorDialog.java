/*
 * Lets the user edit units one per line in a document-modal dialog and returns the parsed result.
 * Every document change reparses the whole text with UnitImport.parse in one-unit-per-line mode
 * with symbols included, updates the unique, duplicate and invalid counts, and enables Apply only
 * when there is at least one unit and no invalid line. show blocks in setVisible until the dialog
 * is disposed, then returns the last parse's units if Apply was pressed, or null for Cancel,
 * Escape or closing the window.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class UnitEditorDialog extends JDialog {
    private final LineSpacing.TextPane units =
            new LineSpacing.TextPane(false, 14, 0);
    private final JLabel summary = new JLabel();
    private final JButton apply = new JButton("Apply");
    /**
     * Result of the latest refresh; the constructor runs refresh, so it is never null by the time
     * show reads it.
     */
    private UnitImport.Report report;
    /**
     * Set only by Apply; Cancel, Escape and the close box all leave it false.
     */
    private boolean accepted;

    UnitEditorDialog(Window owner, List<String> initial, DisplayText displayText,
            WindowPlacement windows) {
        super(owner, "Edit Units", Dialog.ModalityType.DOCUMENT_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImages(AppIcon.windowImages());

        JPanel root = new JPanel(new BorderLayout(0, 12));
        root.setBorder(new EmptyBorder(18, 18, 18, 18));
        root.add(new JLabel("One complete unit per line."), BorderLayout.NORTH);

        // A null initial list opens an empty editor.
        units.setText(initial == null ? "" : String.join("\n", initial));
        units.setCaretPosition(0);
        displayText.register(units, true);
        JScrollPane scroll = new JScrollPane(units);
        scroll.setPreferredSize(new Dimension(560, 350));
        root.add(scroll, BorderLayout.CENTER);

        JPanel footer = new JPanel(new BorderLayout(0, 8));
        footer.add(summary, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(event -> dispose());
        apply.addActionListener(event -> {
            // Set before dispose so show sees it once setVisible returns.
            accepted = true;
            dispose();
        });
        buttons.add(cancel);
        buttons.add(apply);
        footer.add(buttons, BorderLayout.SOUTH);
        root.add(footer, BorderLayout.SOUTH);
        setContentPane(root);

        units.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent event) { refresh(); }
            @Override public void removeUpdate(DocumentEvent event) { refresh(); }
            @Override public void changedUpdate(DocumentEvent event) { refresh(); }
        });
        getRootPane().setDefaultButton(apply);
        getRootPane().registerKeyboardAction(event -> dispose(),
                KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The first parse sets the summary and Apply state before pack sizes the dialog.
        refresh();
        pack();
        windows.register("unit-editor", this, () -> setLocationRelativeTo(owner));
    }

    private void refresh() {
        // The three-argument parse enables comments, so lines starting with # are ignored here.
        report = UnitImport.parse(units.getText(), UnitImport.Format.ONE_UNIT_PER_LINE, true);
        summary.setText(report.units().size() + " unique units · " + report.duplicates()
                + " duplicates · " + report.invalid() + " invalid lines");
        apply.setEnabled(!report.units().isEmpty() && report.invalid() == 0);
    }

    static List<String> show(Window owner, List<String> initial,
            DisplayText displayText, WindowPlacement windows) {
        UnitEditorDialog dialog = new UnitEditorDialog(owner, initial, displayText, windows);
        dialog.setVisible(true);
        // Returns the units from the last refresh, matching the summary shown when Apply was
        // clicked.
        return dialog.accepted ? dialog.report.units() : null;
    }
}
