/*
 * Checks the Help and Window menus, the Edit clipboard commands and the close confirmation on a
 * freshly opened main window. A new App and window are opened in the temporary directory before
 * each test, and all windows are closed after it. The Help menu test installs HelpMenu on a
 * separate menu with fake desktop actions that record what they are given. The clipboard test
 * needs real keyboard focus, so it clicks the field with a Robot before using the Edit menu.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pseudo.Ui.*;

import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** About, the log file and website, the Window menu, the clipboard commands and Quit. */
class HelpAndWindowsTest {
    @TempDir Path dir;
    App app;
    AppGUI gui;

    @BeforeEach
    void start() throws Exception {
        app = new App();
        gui = open(app, dir);
    }

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    @Test
    void aboutShowsTheVersionAndTheWindowMenuListsAndResetsWindows() throws Exception {
        run(() -> menu(gui, "Help", "About Pseudo").doClick());
        JDialog about = dialog("About Pseudo");
        assertNotNull(find(about, JLabel.class, l -> "Version 3.0.0-beta.2".equals(l.getText())));
        assertNotNull(find(about, JLabel.class, l -> l.getIcon() != null));

        // The Window menu is found by scanning the menu bar for its text, and the lookup returns
        // null if no menu has that name.
        JMenu windows = edt(() -> {
            for (int i = 0; i < gui.getJMenuBar().getMenuCount(); i++)
                if ("Window".equals(gui.getJMenuBar().getMenu(i).getText())) return gui.getJMenuBar().getMenu(i);
            return null;
        });
        run(() -> windows.setSelected(true));
        run(() -> button(windows, "About Pseudo").doClick());
        assertNotNull(button(windows, "Pseudo"));
        // The window is moved to the corner first so that the reset has to move it. For example,
        // on a 1920-pixel screen at x 0, an 800-pixel window must end up at x 560.
        run(() -> gui.setLocation(0, 0));
        run(() -> button(windows, "Reset Window Positions").doClick());
        java.awt.Rectangle screen = WindowPlacement.screens().getFirst();
        assertEquals(screen.x + (screen.width - gui.getWidth()) / 2, edt(gui::getX));
    }

    @Test
    void helpMenuOpensTheLogFileAndTheWebsite() throws Exception {
        Path log = Files.writeString(dir.resolve("Pseudo.log"), "session");
        List<Object> opened = new ArrayList<>();
        JMenu help = new JMenu("Help");
        // The fake actions record each file or URI they receive. The list is locked because the
        // test only learns of each call by polling, rather than assuming the call happened inside
        // doClick.
        HelpMenu.install(help, () -> log, new HelpMenu.DesktopActions() {
            @Override public void open(Path file) { synchronized (opened) { opened.add(file); } }
            @Override public void browse(URI uri) { synchronized (opened) { opened.add(uri); } }
        }, () -> { }, message -> opened.add(message));
        run(() -> button(help, "Open Log File").doClick());
        waitFor("the log file", () -> { synchronized (opened) { return opened.size() == 1; } });
        run(() -> button(help, "Visit Website").doClick());
        waitFor("the website", () -> { synchronized (opened) { return opened.size() == 2; } });
        // The first recorded entry must be the path from the log supplier, which shows that Open
        // Log File uses that supplier and no fixed path.
        assertEquals(log, opened.get(0));
        assertTrue(((URI) opened.get(1)).getHost().endsWith(".example"));
    }

    @Test
    void editMenuCutsCopiesAndPastesInTheFocusedField() throws Exception {
        // The String field is identified by its tooltip, because it has no name the test can look
        // up.
        JTextField field = find(gui, JTextField.class, f -> "Enter a string".equals(f.getToolTipText()));
        java.awt.Point point = edt(() -> {
            gui.toFront();
            java.awt.Point p = field.getLocationOnScreen();
            p.translate(field.getWidth() / 2, field.getHeight() / 2);
            return p;
        });
        // A real mouse click through Robot gives the field true focus, which is what the Edit
        // commands act on; the wait makes sure that focus has arrived before any command runs.
        Robot robot = new Robot();
        robot.mouseMove(point.x, point.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor("focus in the String field", field::isFocusOwner);

        run(() -> {
            field.setText("table");
            field.selectAll();
            menu(gui, "Edit", "Cut").doClick();
        });
        assertEquals("", edt(field::getText));
        // After Cut, the field is empty and the selected text "table" is on the system clipboard.
        assertEquals("table", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        run(() -> {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("river"), null);
            menu(gui, "Edit", "Paste").doClick();
            field.selectAll();
            menu(gui, "Edit", "Copy").doClick();
        });
        // Paste puts "river" into the now-empty field; selecting all and copying then puts the
        // same text back on the clipboard.
        assertEquals("river", edt(field::getText));
        assertEquals("river", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    void closingTheWindowAsksBeforeQuitting() throws Exception {
        // The close request is sent with later because a confirmation dialog follows. Answering
        // Cancel must leave the window both displayable and showing.
        later(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
        answer("", "Cancel");
        assertTrue(edt(gui::isDisplayable));
        assertTrue(edt(gui::isShowing));
    }
}
