/*
 * Gives the chosen model columns a header renderer that copies the look of the table header's
 * default renderer but centers the content horizontally. Columns missing from the view are
 * skipped. When the default component is not a JLabel, it is returned unchanged.
 */
package pseudo;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class CenteredTableHeaders {
  private CenteredTableHeaders() {}

  static void configure(JTable table, int... modelColumns) {
    for (int modelColumn : modelColumns) {
      // The column model is indexed by view position, so the model index is converted; a negative
      // result means the column is not shown.
      int viewColumn = table.convertColumnIndexToView(modelColumn);
      if (viewColumn < 0) continue;
      TableCellRenderer renderer = new TableCellRenderer() {
        // One label per column is reused on every paint call.
        private final JLabel centered = new JLabel();

        @Override
        public Component getTableCellRendererComponent(JTable owner, Object value,
            boolean selected, boolean focused, int row, int column) {
          // The default renderer is looked up on each call rather than stored, so it follows a
          // header whose default renderer changes.
          Component original = owner.getTableHeader().getDefaultRenderer()
              .getTableCellRendererComponent(owner, value, selected, focused, row, column);
          if (!(original instanceof JLabel label)) return original;
          centered.setText(label.getText());
          centered.setIcon(label.getIcon());
          centered.setFont(label.getFont());
          centered.setForeground(label.getForeground());
          centered.setBackground(label.getBackground());
          centered.setBorder(label.getBorder());
          centered.setOpaque(label.isOpaque());
          centered.setComponentOrientation(label.getComponentOrientation());
          centered.setVerticalAlignment(label.getVerticalAlignment());
          centered.setHorizontalTextPosition(label.getHorizontalTextPosition());
          centered.setVerticalTextPosition(label.getVerticalTextPosition());
          centered.setIconTextGap(label.getIconTextGap());
          // Only the horizontal alignment differs from the default label; every property copied
          // above keeps the header's appearance.
          centered.setHorizontalAlignment(SwingConstants.CENTER);
          return centered;
        }
      };
      table.getColumnModel().getColumn(viewColumn).setHeaderRenderer(renderer);
    }
  }
}
