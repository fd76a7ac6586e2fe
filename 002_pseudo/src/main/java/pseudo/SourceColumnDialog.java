/*
 * Two modal Swing dialogs used by SourceTableImport. chooseSheet lets the user pick a worksheet by
 * name and turns the answer back into an index. show builds one panel from an Inspection: a column
 * combo box, a header check box and a read-only preview of the sampled rows. Two listeners keep
 * the combo box and the preview's selected column in step. The confirm dialog is reshown until the
 * user either cancels or confirms with a column chosen.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/** Dialog for choosing and verifying the source-string column in a spreadsheet. */
final class SourceColumnDialog {

    private SourceColumnDialog() {
    }

    /**
     * Returns the position of the chosen name in sheets, or -1 when the dialog is closed or
     * cancelled, because showInputDialog then yields null. sheets must hold at least one name for
     * getFirst, which preselects the first sheet; SourceTableImport returns early on an empty
     * list. With duplicate sheet names, indexOf gives the first match.
     */
    static int chooseSheet(Component owner, String workbook, List<String> sheets) {
        Object choice = JOptionPane.showInputDialog(owner,
                "Choose the worksheet to import from " + workbook + ".", "Select Source Sheet",
                JOptionPane.QUESTION_MESSAGE, null, sheets.toArray(), sheets.getFirst());
        return choice == null ? -1 : sheets.indexOf(choice);
    }

    static SourceTableImport.Selection show(Component owner, String source,
            SourceTableImport.Inspection inspection) {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JLabel("Choose the column of source strings for " + source + "."),
                BorderLayout.NORTH);
        // The labels are 1-based, so three columns give "Column 1" to "Column 3". The same array
        // names the table's columns, so a combo index always equals the matching table column
        // index.
        String[] columns = new String[inspection.columns()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = "Column " + (i + 1);
        }
        JComboBox<String> column = new JComboBox<>(columns);
        // suggestedColumn may be -1, which leaves the combo box empty; the loop below then refuses
        // OK until a column is picked.
        column.setSelectedIndex(inspection.suggestedColumn());
        JCheckBox header = new JCheckBox("First nonempty row contains column names",
                inspection.header());
        JPanel controls = new JPanel();
        controls.add(new JLabel("Source strings:"));
        controls.add(column);
        controls.add(header);
        panel.add(controls, BorderLayout.SOUTH);

        DefaultTableModel model = new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        for (List<String> row : inspection.preview()) {
            model.addRow(row.toArray());
        }
        JTable preview = new JTable(model);
        // Fixed 150-pixel columns with auto-resize off make wide sheets scroll sideways inside the
        // 600-pixel view instead of squeezing every column.
        preview.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int i = 0; i < columns.length; i++) {
            preview.getColumnModel().getColumn(i).setPreferredWidth(150);
        }
        preview.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With column selection allowed, clicking any preview cell selects its whole column, which
        // reaches the combo box through the listener below.
        preview.setColumnSelectionAllowed(true);
        if (inspection.suggestedColumn() >= 0) {
            preview.setColumnSelectionInterval(inspection.suggestedColumn(),
                    inspection.suggestedColumn());
        }
        column.addActionListener(event -> {
            int selected = column.getSelectedIndex();
            if (selected >= 0) {
                preview.setColumnSelectionInterval(selected, selected);
            }
        });
        // The inequality check ends the feedback loop. Setting the combo index fires the action
        // listener, which reselects the same table column; that column then already matches, so
        // nothing more happens.
        preview.getColumnModel().getSelectionModel().addListSelectionListener(event -> {
            int selected = preview.getSelectedColumn();
            if (selected >= 0 && selected != column.getSelectedIndex()) {
                column.setSelectedIndex(selected);
            }
        });
        JScrollPane previewScroll = new JScrollPane(preview);
        previewScroll.setPreferredSize(new Dimension(600, 150));
        panel.add(previewScroll, BorderLayout.CENTER);

        // The same panel is shown again after a refused OK, so the user's choices survive. Cancel
        // or closing returns null, which the caller turns into a cancellation.
        while (true) {
            int choice = JOptionPane.showConfirmDialog(owner, panel, "Select Source Column",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (choice != JOptionPane.OK_OPTION) {
                return null;
            }
            if (column.getSelectedIndex() >= 0) {
                return new SourceTableImport.Selection(column.getSelectedIndex(),
                        header.isSelected());
            }
            JOptionPane.showMessageDialog(owner, "Choose the column of source strings.",
                    "Select Source Column", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
