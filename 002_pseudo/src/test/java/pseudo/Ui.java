/*
 * Test helpers that build the application's windows and drive them from the test thread by handing
 * each step to the Swing event thread. edt runs a callable there with invokeAndWait and rethrows
 * its exception on the caller's thread. run, waitFor and the dialog and chooser waits all go
 * through edt, so component state is read and changed on the event thread. A step that opens a
 * modal dialog is posted with later instead, and the test then finds that dialog with dialog,
 * answer or choose. find searches a component tree breadth-first, reaching into menus and layers,
 * and closeAll disposes every window and lets the queued events finish.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/** Drives the real windows on the event thread; modal dialogs are answered by code. */
final class Ui {
    private Ui() {
    }

    /** A restored App with its main window showing, as Pseudo.main builds them. */
    static AppGUI open(App app, Path settings) throws Exception {
        // Restores the preferences from settings/preferences.properties before the window is
        // built, so the GUI starts from saved choices. The .previous file is its fallback copy,
        // and null means there is no legacy store to seed from.
        return edt(() -> {
            app.preferences.restore(FilePreferences.open(settings.resolve("preferences.properties"),
                    settings.resolve("preferences.properties.previous"), null));
            AppGUI gui = new AppGUI(app);
            gui.setVisible(true);
            return gui;
        });
    }

    /**
     * Blocks until the task has run on the event thread. An Exception from the task is caught
     * there and rethrown here, so the test fails on its own thread. The result comes back through
     * an AtomicReference because the lambda cannot assign a local. An Error is not caught by the
     * inner block and instead comes out of invokeAndWait wrapped in its InvocationTargetException.
     */
    static <T> T edt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        // invokeAndWait has returned by this point, so any failure set on the event thread is
        // visible here and takes priority over the result.
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so a UI step can call loading or
     * saving code directly.
     */
    interface Action {
        void run() throws Exception;
    }

    /**
     * Adapts an Action to edt by returning null, so it also blocks until the step is done and
     * rethrows its exception.
     */
    static void run(Action action) throws Exception {
        edt(() -> {
            action.run();
            return null;
        });
    }

    /** For actions that open a modal dialog: they run after this returns. */
    static void later(Runnable action) {
        // Nothing waits for the action, and an exception it throws goes to the event thread rather
        // than to the test.
        SwingUtilities.invokeLater(action);
    }

    /**
     * Polls the condition on the event thread every 20 ms, failing the test with the given
     * description after 60 seconds (60_000_000_000 ns). A condition that is already true returns
     * at once without sleeping.
     */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (!edt(condition::getAsBoolean)) {
            if (System.nanoTime() > deadline) fail("Timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first showing JDialog, in Window.getWindows order, whose title equals the text
     * exactly.
     */
    static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor("dialog \"" + title + "\"", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing()
                        && title.equals(dialog.getTitle())) {
                    found.set(dialog);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for the dialog and presses its button. */
    static void answer(String title, String button) throws Exception {
        JDialog dialog = dialog(title);
        // Matches the button text exactly. button fails the test if no such button is in the
        // dialog.
        run(() -> button(dialog, button).doClick());
        // Waiting for the dialog to hide lets the code that opened it carry on before the test
        // continues.
        waitFor("dialog \"" + title + "\" to close", () -> !dialog.isShowing());
    }

    /** Waits for a file chooser, selects the file and approves it. */
    static void choose(File file) throws Exception {
        // Any showing dialog that holds a JFileChooser anywhere in its tree counts, whatever its
        // title.
        AtomicReference<JFileChooser> found = new AtomicReference<>();
        waitFor("a file chooser", () -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog) {
                    JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
                    if (chooser != null) {
                        found.set(chooser);
                        return true;
                    }
                }
            }
            return false;
        });
        // Selecting the file and approving it happen in one event-thread step. Unlike answer, this
        // step does not wait for the chooser to hide.
        run(() -> {
            found.get().setSelectedFile(file);
            found.get().approveSelection();
        });
    }

    /**
     * Breadth-first search from root, root included. It returns the first component of the type
     * that the predicate accepts, or null if none does. A JMenu's items are queued through
     * getMenuComponents and a JLayer's glass pane is queued too, so items inside menus and layers
     * are also searched.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        ArrayDeque<Component> queue = new ArrayDeque<>(List.of(root));
        while (!queue.isEmpty()) {
            Component next = queue.poll();
            if (type.isInstance(next) && match.test(type.cast(next))) return type.cast(next);
            if (next instanceof JMenu menu) queue.addAll(List.of(menu.getMenuComponents()));
            if (next instanceof JLayer<?> layer) queue.add(layer.getGlassPane());
            if (next instanceof Container container) queue.addAll(List.of(container.getComponents()));
        }
        return null;
    }

    /**
     * The first match in breadth-first order wins, and the text must match exactly, as in "Load
     * Lexicon...".
     */
    static AbstractButton button(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        if (button == null) fail("No button " + text);
        return button;
    }

    /**
     * Same search as button, keyed on the tooltip instead of the text.
     */
    static AbstractButton tip(Container root, String tooltip) {
        AbstractButton button = find(root, AbstractButton.class, b -> tooltip.equals(b.getToolTipText()));
        if (button == null) fail("No button with tooltip " + tooltip);
        return button;
    }

    /** A menu-bar item of the frame, such as ("Generate", "Generate All Nonwords"). */
    static AbstractButton menu(JFrame frame, String menu, String item) {
        // Looks only in the frame's menu bar, matching the top-level menu by exact text, then
        // searches that menu's items with button.
        JMenuBar bar = frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (menu.equals(bar.getMenu(i).getText())) return button(bar.getMenu(i), item);
        }
        // fail always throws; its generic return type only lets it stand as this method's return
        // value.
        return fail("No menu " + menu);
    }

    /**
     * Disposes every window the JVM knows of, including windows left over from earlier tests.
     */
    static void closeAll() throws Exception {
        run(() -> {
            for (Window window : Window.getWindows()) window.dispose();
        });
        // Closing posts window events that save the settings; they run before these.
        run(() -> { });
        // A second empty step lets events posted while the first round ran also finish before the
        // test moves on.
        run(() -> { });
    }
}
