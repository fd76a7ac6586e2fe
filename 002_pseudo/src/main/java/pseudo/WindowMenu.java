/*
 * Builds a Swing menu with an entry that resets all window positions through WindowPlacement,
 * followed by the visible, displayable windows that WindowPlacement returns, sorted by title. Each
 * window entry restores and raises its window. The menu is cleared and refilled at construction
 * and again on every opening, so the list matches the windows open at that moment, with only the
 * owner's entry ticked.
 */
package pseudo;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Window menu: put every window back in its default place, or bring any open window that
 * WindowPlacement knows to the front. The list is rebuilt each time the menu opens.
 */
final class WindowMenu extends JMenu {
    private final WindowPlacement placement;
    private final Window owner;

    WindowMenu(WindowPlacement placement, Window owner) {
        super("Window");
        this.placement = placement;
        this.owner = owner;
        // Filled once here so the menu is not empty before it is first selected.
        rebuild();
        addMenuListener(new MenuListener() {
            // Refilling on each opening picks up windows shown, hidden or retitled since the last
            // opening.
            @Override public void menuSelected(MenuEvent event) { rebuild(); }
            @Override public void menuDeselected(MenuEvent event) { }
            @Override public void menuCanceled(MenuEvent event) { }
        });
    }

    private static String title(Window window) {
        String title = window instanceof Frame frame ? frame.getTitle()
                : window instanceof Dialog dialog ? dialog.getTitle() : null;
        // A null or blank title, or a window that is neither Frame nor Dialog, becomes "Untitled",
        // so the sort never compares null.
        return title == null || title.isBlank() ? "Untitled" : title;
    }

    private void rebuild() {
        removeAll();
        JMenuItem reset = new JMenuItem("Reset Window Positions");
        reset.addActionListener(event -> placement.reset());
        add(reset);
        List<Window> open = placement.windows().stream()
                .filter(window -> window.isDisplayable() && window.isVisible())
                .sorted(Comparator.comparing(WindowMenu::title, String.CASE_INSENSITIVE_ORDER))
                .toList();
        // The separator appears only when at least one window entry follows it.
        if (!open.isEmpty()) addSeparator();
        for (Window window : open) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(title(window), window == owner);
            item.addActionListener(event -> {
                // A click toggles a check item's tick; this puts it back, so the owner's entry
                // stays the only one ticked.
                item.setSelected(window == owner);
                // Clears only the ICONIFIED bit, so a minimized maximized frame returns maximized:
                // state 7 (ICONIFIED plus MAXIMIZED_BOTH) becomes 6.
                if (window instanceof Frame frame) frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
                window.toFront();
                window.requestFocus();
            });
            add(item);
        }
    }
}
