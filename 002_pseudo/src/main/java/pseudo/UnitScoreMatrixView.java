/*
 * Builds a modeless dialog that shows a UnitScoreMatrix as a square table of formatted scores,
 * with each unit heading both a row and a column. The table model reads the matrix live, so
 * reformatting needs only a data-changed event. sizeTable recomputes column widths and row height
 * from the current font and number of decimal places. A font change on the table and a
 * decimal-place change from app.displayNumbers both trigger a resize, and the decimal listener is
 * detached once the dialog is disposed.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

final class UnitScoreMatrixView {
  private UnitScoreMatrixView() {}

  static JDialog create(Window owner, App app, UnitScoreMatrix matrix) {
    // Column 0 holds the row's unit label, and column c holds the score from the row's unit to
    // unit c-1. With units [a, b] the table has 2 rows and 3 columns, and cell (0, 2) shows
    // score(a, b).
    AbstractTableModel tableModel =
        new AbstractTableModel() {
          public int getRowCount() {
            return matrix.units.size();
          }

          public int getColumnCount() {
            return matrix.units.size() + 1;
          }

          public String getColumnName(int column) {
            return column == 0 ? "Unit" : matrix.units.get(column - 1);
          }

          public Object getValueAt(int row, int column) {
            return column == 0
                ? matrix.units.get(row)
                : app.displayNumbers.format(
                    matrix.score(matrix.units.get(row), matrix.units.get(column - 1)));
          }
        };

    JTable table = new JTable(tableModel);
    TableClipboard.configure(table);
    table
        .getTableHeader()
        .setToolTipText(
            "Rows are the first unit; columns are the second unit. Scores can differ by direction.");
    // Labels and scores both use the table's font, centred. The label test uses the model index,
    // so it still finds the unit column after the user drags columns around.
    table.setDefaultRenderer(
        Object.class,
        new DefaultTableCellRenderer() {
          public Component getTableCellRendererComponent(
              JTable table,
              Object value,
              boolean selected,
              boolean focused,
              int row,
              int column) {
            super.getTableCellRendererComponent(table, value, selected, focused, row, column);
            setFont(table.getFont());
            setHorizontalAlignment(CENTER);
            if (table.convertColumnIndexToModel(column) == 0 && value != null)
              GlyphFonts.render(this, value.toString());
            return this;
          }
        });
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setShowGrid(true);
    // The stock header renderer is kept and wrapped so its look is reused. The wrapper only
    // changes font and alignment, and passes unit headings (model columns after 0) to
    // GlyphFonts.render as the row labels are.
    TableCellRenderer originalHeader = table.getTableHeader().getDefaultRenderer();
    table
        .getTableHeader()
        .setDefaultRenderer(
            (source, value, selected, focused, row, column) -> {
              Component component =
                  originalHeader.getTableCellRendererComponent(
                      source, value, selected, focused, row, column);
              if (component instanceof JLabel label) {
                label.setFont(source.getFont());
                label.setHorizontalAlignment(SwingConstants.CENTER);
                if (source.convertColumnIndexToModel(column) > 0 && value != null)
                  GlyphFonts.render(label, value.toString());
              }
              return component;
            });
    // Sizing runs at once and again on a later event-queue turn, so it also reflects font updates
    // that other listeners apply for the same change.
    table.addPropertyChangeListener(
        "font",
        event -> {
          sizeTable(table, app.displayNumbers);
          SwingUtilities.invokeLater(() -> sizeTable(table, app.displayNumbers));
        });
    app.displayText.register(table, false);
    sizeTable(table, app.displayNumbers);

    JDialog dialog =
        new JDialog(
            owner,
            "Unit Similarity Matrix (Visual / Confusion Matrix)",
            Dialog.ModalityType.MODELESS);
    // Numbers are formatted inside getValueAt, so refiring the data shows the new precision.
    // Resizing then widens the score columns for the longer text.
    Runnable decimalListener =
        () -> {
          tableModel.fireTableDataChanged();
          sizeTable(table, app.displayNumbers);
        };
    app.displayNumbers.addListener(decimalListener);
    // DISPOSE_ON_CLOSE makes closing fire windowClosed, which removes the listener. Otherwise
    // app.displayNumbers would keep calling into a disposed table.
    dialog.addWindowListener(
        new WindowAdapter() {
          public void windowClosed(WindowEvent event) {
            app.displayNumbers.removeListener(decimalListener);
          }
        });
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    JLabel details =
        new JLabel(
            "Model: "
                + matrix.model
                + "   Font: "
                + matrix.font
                + "   Method: "
                + matrix.methodDescription());
    details.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
    dialog.add(details, BorderLayout.NORTH);
    dialog.add(new JScrollPane(table), BorderLayout.CENTER);
    dialog.setSize(800, 500);
    dialog.setLocationRelativeTo(owner);
    return dialog;
  }

  private static void sizeTable(JTable table, DisplayNumbers displayNumbers) {
    // Returns early while the font or the columns are absent.
    if (table.getFont() == null || table.getColumnModel().getColumnCount() == 0) return;
    table.getTableHeader().setFont(table.getFont());
    // Row height starts at the font height plus 8 and grows to fit the tallest rendered unit label
    // plus 6, while the widest label sets the label width.
    int rowHeight = table.getFontMetrics(table.getFont()).getHeight() + 8;
    int rowLabelWidth = 0;
    int unitColumn = table.convertColumnIndexToView(0);
    for (int row = 0; row < table.getRowCount(); row++) {
      Component rendered =
          table.prepareRenderer(table.getCellRenderer(row, unitColumn), row, unitColumn);
      rowLabelWidth = Math.max(rowLabelWidth, rendered.getPreferredSize().width);
      rowHeight = Math.max(rowHeight, rendered.getPreferredSize().height + 6);
    }
    // Score width comes from a sample at the current precision rather than from real values: with
    // 2 decimal places the sample is "7.88", with 0 it is "7". Then 16 pixels of padding are
    // added.
    String example = displayNumbers.decimalPlaces() == 0
        ? "7"
        : "7." + "8".repeat(displayNumbers.decimalPlaces());
    int scoreWidth = 0;
    if (table.getColumnCount() > 1) {
      Component number =
          table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, example, false, false, 0, 1);
      scoreWidth = number.getPreferredSize().width + 16;
    }
    for (int column = 0; column < table.getColumnCount(); column++) {
      TableColumn tableColumn = table.getColumnModel().getColumn(column);
      Component header =
          table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
              table, tableColumn.getHeaderValue(), false, false, -1, column);
      // Each column takes the larger of its header width plus 16 and its content width. unitColumn
      // is the view position of model column 0, so this holds after columns move.
      int width =
          Math.max(
              header.getPreferredSize().width + 16,
              column == unitColumn ? rowLabelWidth + 16 : scoreWidth);
      tableColumn.setPreferredWidth(width);
      tableColumn.setWidth(width);
    }
    table.setRowHeight(rowHeight);
    table.getTableHeader().revalidate();
    table.revalidate();
    table.repaint();
  }
}
