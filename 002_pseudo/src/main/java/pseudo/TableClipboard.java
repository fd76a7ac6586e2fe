/*
 * Makes a table select single cells and copy the selection with the platform's copy shortcut,
 * through its transfer handler.
 */
package pseudo;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/** Binds the menu-shortcut copy key to copying the selected table cells. */
final class TableClipboard {
    private TableClipboard() {}

    static void configure(JTable table) {
        table.setCellSelectionEnabled(true);
        // The menu shortcut mask is Ctrl on most platforms and Command on macOS.
        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        table.getInputMap(JComponent.WHEN_FOCUSED)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcut), "pseudo-copy-cell");
        table.getActionMap().put("pseudo-copy-cell", TransferHandler.getCopyAction());
    }
}
