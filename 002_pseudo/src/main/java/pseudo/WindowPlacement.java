/*
 * Keeps bounds per window under a string id, in a map and, after useStore, in one Preferences
 * child node per id. register restores bounds from memory or the store, or lets the caller place a
 * new window, then fits them to the visible screens. It also attaches listeners that route every
 * show, hide, move, resize and close into remember. remember stores normal-state bounds, and each
 * store write restarts a one-shot timer, so a burst of events ends in one flush. reset clears all
 * saved bounds and re-centres the windows, owners before owned windows.
 */
package pseudo;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.Timer;

/**
 * Remembers individual window bounds, in memory and optionally in a preferences store,
 * constrained to the visible screens.
 */
final class WindowPlacement {
    /**
     * Weak keys let a window that is no longer referenced drop out without unregistering; the
     * value is the id used for the bounds map and the store node.
     */
    private final Map<Window, String> windows = new WeakHashMap<>();
    /**
     * remember ignores a window until it is marked here, so bounds set before the window is first
     * displayed are not saved.
     */
    private final Map<Window, Boolean> shown = new WeakHashMap<>();
    /**
     * Outlives the windows themselves, so an id registered again in the same session restores from
     * here without reading the store.
     */
    private final Map<String, Rectangle> bounds = new HashMap<>();
    /**
     * Debounces flushing: writeBounds restarts it on every write, so a drag firing many move
     * events flushes once, 350 ms after the last write.
     */
    private final Timer flushTimer = new Timer(350, e -> flush());
    private Preferences store;

    WindowPlacement() {
        // Without this the timer would flush every 350 ms for as long as it runs.
        flushTimer.setRepeats(false);
    }

    /**
     * register reads saved bounds only from the store set at that moment; while store is null,
     * every persistence step is skipped and bounds live only in memory.
     */
    void useStore(Preferences preferences) {
        store = preferences;
    }

    /** Registers a window, restoring its saved bounds if there are any. */
    void register(String id, Window window) {
        register(id, window, () -> {});
    }

    /** Registers existing bounds, or runs {@code positionIfNew} before saving first placement. */
    void register(String id, Window window, Runnable positionIfNew) {
        Rectangle saved = bounds.get(id);
        if (saved == null && store != null) {
            var node = store.node(id);
            // A stored entry counts only if both coordinates exist; a missing width or height
            // falls back to the window's current size.
            if (node.get("x", null) != null && node.get("y", null) != null) {
                saved = new Rectangle(
                        node.getInt("x", 0), node.getInt("y", 0),
                        node.getInt("width", window.getWidth()), node.getInt("height", window.getHeight()));
            }
        }
        // Captured before the fallback below fills saved, because the opened listener must know
        // whether the position came from saved data.
        boolean restoring = saved != null;
        if (saved == null) {
            positionIfNew.run();
            // A new window's bounds after positionIfNew become its starting point.
            saved = window.getBounds();
        }

        windows.put(window, id);
        // The current size acts as the minimum, so saved bounds smaller than the window grow to
        // it, capped at the chosen screen's size.
        Rectangle initial = fit(saved, window.getSize(), screens());
        window.setBounds(initial);
        window.addComponentListener(new ComponentAdapter() {
            @Override public void componentShown(ComponentEvent e) {
                shown.put(window, true);
                remember(window);
            }
            @Override public void componentHidden(ComponentEvent e) { remember(window); }
            @Override public void componentMoved(ComponentEvent e) { remember(window); }
            @Override public void componentResized(ComponentEvent e) { remember(window); }
        });
        window.addWindowListener(new WindowAdapter() {
            @Override public void windowOpened(WindowEvent e) {
                if (restoring) {
                    // When restoring, the fitted location is applied again once the window has
                    // opened, in a later event-queue turn, and then remembered.
                    EventQueue.invokeLater(() -> {
                        if (window.isShowing()) {
                            window.setLocation(initial.getLocation());
                            remember(window);
                        }
                    });
                }
            }
            @Override public void windowClosing(WindowEvent e) {
                remember(window);
            }

            @Override public void windowClosed(WindowEvent e) {
                remember(window);
                // Closing flushes at once instead of waiting for the timer.
                flush();
            }
        });
    }

    List<Window> windows() {
        return new ArrayList<>(windows.keySet());
    }

    /** Remembers the current bounds of a window after it has been shown. */
    void remember(Window window) {
        // A window already visible counts as shown even if componentShown has not fired for it, as
        // when it is registered after being displayed.
        if (window.isVisible()) shown.put(window, true);
        if (!Boolean.TRUE.equals(shown.get(window)) || !windows.containsKey(window)) return;
        // Maximised or iconified frames keep their last normal bounds rather than storing that
        // geometry.
        if (window instanceof java.awt.Frame frame && frame.getExtendedState() != java.awt.Frame.NORMAL) return;
        var current = window.getBounds();
        if (current.width <= 0 || current.height <= 0) return;
        var id = windows.get(window);
        bounds.put(id, new Rectangle(current));
        writeBounds(id, current);
    }

    /**
     * Captures every registered window, then flushes synchronously in place of any pending timer
     * flush.
     */
    void save() {
        for (var window : windows()) remember(window);
        flushTimer.stop();
        flush();
    }

    void reset() {
        flushTimer.stop();
        bounds.clear();
        if (store != null) {
            try {
                // sync first so childrenNames reflects the persistent store; each id node's keys
                // are then cleared, while the nodes themselves remain.
                store.sync();
                for (var child : store.childrenNames()) store.node(child).clear();
            } catch (SecurityException | java.util.prefs.BackingStoreException e) {
                App.LOGGER.log(Level.WARNING, "Unable to clear saved window positions", e);
            }
        }
        var managed = windows();
        // Owners come before owned windows, so an owned window is centred on its owner's new
        // bounds; then "main", then the other ids alphabetically.
        managed.sort(Comparator
                .comparingInt(WindowPlacement::ownerDepth)
                .thenComparingInt(it -> "main".equals(windows.get(it)) ? 0 : 1)
                .thenComparing(windows::get));
        // Every window is placed on the primary screen, the first entry of screens().
        var screen = screens().getFirst();
        int offset = 0;
        for (var window : managed) {
            Dimension size = window.getSize();
            // A maximised or iconified frame goes back to normal at its preferred size
            if (window instanceof java.awt.Frame frame && frame.getExtendedState() != java.awt.Frame.NORMAL) {
                size = frame.getPreferredSize();
                frame.setExtendedState(java.awt.Frame.NORMAL);
            }
            final Window owner = window.getOwner();
            final var area = owner == null ? screen : owner.getBounds();
            int x = area.x + (area.width - size.width) / 2;
            // Top-level windows sit a third of the way down, owned ones centred on the owner.
            // Example: area 0,0,1920x1040 and window 800x600 give 560,146, and the next top-level
            // window 584,170.
            int y = area.y + (area.height - size.height) / (owner == null ? 3 : 2);
            if (owner == null) {
                x += offset;
                y += offset;
                offset += 24;
            }
            // Clamping to the primary screen keeps a window centred on a large or off-screen owner
            // visible.
            var safe = fit(new Rectangle(x, y, size.width, size.height), size, java.util.List.of(screen));
            window.setBounds(safe);
            bounds.put(windows.get(window), safe);
            writeBounds(windows.get(window), safe);
        }
        flushTimer.stop();
        flush();
    }

    /**
     * Counts owner links above the window; a top-level window gives 0.
     */
    private static int ownerDepth(Window window) {
        int depth = 0;
        while ((window = window.getOwner()) != null) depth++;
        return depth;
    }

    private void flush() {
        if (store == null) return;
        try {
            store.flush();
        } catch (SecurityException | java.util.prefs.BackingStoreException e) {
            App.LOGGER.log(Level.WARNING, "Unable to save window positions", e);
        }
    }

    private void writeBounds(String id, Rectangle rectangle) {
        if (store == null) return;
        try {
            var node = store.node(id);
            node.putInt("x", rectangle.x);
            node.putInt("y", rectangle.y);
            node.putInt("width", rectangle.width);
            node.putInt("height", rectangle.height);
            flushTimer.restart();
        } catch (SecurityException e) {
            App.LOGGER.log(Level.WARNING, "Unable to save window bounds", e);
        }
    }

    /** The primary screen first, then secondaries, each minus its system insets. */
    static List<Rectangle> screens() {
        var result = new ArrayList<Rectangle>();
        var environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Putting the default device first makes it the fallback in fit when saved bounds overlap
        // no screen.
        var primary = environment.getDefaultScreenDevice();
        result.add(usableBounds(primary));
        for (var device : environment.getScreenDevices())
            if (device != primary) result.add(usableBounds(device));
        return result;
    }

    private static Rectangle usableBounds(GraphicsDevice device) {
        var configuration = device.getDefaultConfiguration();
        var screen = configuration.getBounds();
        var insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        return new Rectangle(
                screen.x + insets.left,
                screen.y + insets.top,
                screen.width - insets.left - insets.right,
                screen.height - insets.top - insets.bottom);
    }

    /**
     * Moves saved bounds into the screen they overlap most, growing them to the minimum size
     * where that screen allows it.
     */
    static Rectangle fit(Rectangle saved, Dimension minimum, java.util.List<Rectangle> screens) {
        // Only a strictly larger overlap replaces the current pick, so with no overlap or a tie
        // the earlier screen wins.
        Rectangle screen = screens.getFirst();
        long best = 0;
        for (var candidate : screens) {
            var overlap = saved.intersection(candidate);
            // intersection yields a negative width or height for disjoint rectangles, hence max 0;
            // long keeps the product from overflowing int.
            long area = (long) Math.max(0, overlap.width) * Math.max(0, overlap.height);
            if (area > best) {
                best = area;
                screen = candidate;
            }
        }
        // Since width and height never exceed the screen, the clamp ranges below are never empty.
        int width = Math.min(Math.max(saved.width, minimum.width), screen.width);
        int height = Math.min(Math.max(saved.height, minimum.height), screen.height);
        // Example: screen 0,0,1920x1040, saved 1800,900,400x300, minimum 200x200: size stays
        // 400x300, x clamps to 1520 and y to 740.
        return new Rectangle(
                Math.clamp(saved.x, screen.x, screen.x + screen.width - width),
                Math.clamp(saved.y, screen.y, screen.y + screen.height - height),
                width,
                height);
    }
}
