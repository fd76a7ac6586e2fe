package pseudo;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/** Routes Edit-menu clipboard commands to the editable control that has focus. */
final class EditMenuActions {
    private final KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    /**
     * A weak reference, so remembering a component does not keep it alive.
     */
    private WeakReference<JComponent> lastTarget = new WeakReference<>(null);
    private final PropertyChangeListener focusListener = event -> remember(event.getNewValue());
    /**
     * Injectable, so the focus owner can be supplied without the global focus manager.
     */
    private final Supplier<Component> focusOwner;

    EditMenuActions(JMenuItem cut, JMenuItem copy, JMenuItem paste) {
        this(cut, copy, paste, KeyboardFocusManager.getCurrentKeyboardFocusManager()::getFocusOwner);
    }

    EditMenuActions(JMenuItem cut, JMenuItem copy, JMenuItem paste, Supplier<Component> focusOwner) {
        this.focusOwner = focusOwner;
        // Seeds the fallback with the component that already has focus.
        remember(focus.getPermanentFocusOwner());
        // Track the last editable permanent focus owner as a fallback target for the menu items.
        focus.addPropertyChangeListener("permanentFocusOwner", focusListener);
        // Uses the platform menu shortcut modifier, which is Command on macOS and Ctrl elsewhere.
        int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        install(cut, KeyEvent.VK_X, shortcutMask, TransferHandler.getCutAction());
        install(copy, KeyEvent.VK_C, shortcutMask, TransferHandler.getCopyAction());
        install(paste, KeyEvent.VK_V, shortcutMask, TransferHandler.getPasteAction());
    }

    /** Text components, tables and lists are valid targets for cut, copy and paste. */
    private static boolean supportsEditing(Component component) {
        return component instanceof JTextComponent || component instanceof JTable || component instanceof JList;
    }

    private void remember(Object value) {
        // A non-editable focus owner leaves the remembered target unchanged.
        if (value instanceof JComponent component && supportsEditing(component)) {
            lastTarget = new WeakReference<>(component);
        }
    }

    private void install(JMenuItem item, int key, int shortcutMask, Action action) {
        item.setAccelerator(KeyStroke.getKeyStroke(key, shortcutMask));
        item.addActionListener(event -> {
            Component focusOwner = this.focusOwner.get();
            // supportsEditing(null) is false, so a missing focus owner yields no direct target.
            JComponent target = supportsEditing(focusOwner) ? (JComponent) focusOwner : null;
            // When nothing or a menu holds focus, fall back to the last editable component.
            // Any other focus owner blocks this fallback.
            if (target == null && (focusOwner == null
                    || focusOwner instanceof JMenuItem || focusOwner instanceof JMenu)) {
                JComponent recent = lastTarget.get();
                // When no window is active, any showing remembered component is accepted.
                Window active = focus.getActiveWindow();
                // Accept the remembered component only while it is showing in the active window.
                if (recent != null && recent.isShowing() && (active == null
                        || SwingUtilities.getWindowAncestor(recent) == active)) {
                    target = recent;
                }
            }
            // TransferHandler actions act on the event source, so the target must have a handler
            // and be showing and enabled.
            if (target != null && target.isShowing() && target.isEnabled() && target.getTransferHandler() != null) {
                action.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED,
                        (String) action.getValue(Action.NAME)));
            }
        });
    }

    /**
     * The listener is registered on the global focus manager, which keeps this instance reachable
     * until it is removed.
     */
    void dispose() {
        focus.removePropertyChangeListener("permanentFocusOwner", focusListener);
    }
}
