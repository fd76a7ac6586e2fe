/*
 * Checks that Settings changes made in one App are read back by a new App opened on the same
 * temporary directory, and that Reset Settings restores the defaults on the next start. It also
 * serves a version file from a local HTTP server to drive the update check, once with a newer
 * release and once with the version the app already reports.
 */
package pseudo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pseudo.Ui.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Settings kept across restarts, Reset Settings, and the update check. */
class SettingsAndUpdateTest {
    @TempDir Path dir;

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /**
     * The Settings dialog is opened with later because the click does not return until the dialog
     * is handled; the dialog is then looked up by its title.
     */
    private JDialog openSettings(AppGUI gui) throws Exception {
        later(() -> menu(gui, "Edit", "Settings").doClick());
        return dialog("Settings");
    }

    @Test
    void changedSettingsSurviveARestartAndResetRestoresDefaults() throws Exception {
        App first = new App();
        // The three values are changed directly in the dialog's controls, and all windows are
        // closed with no other step, so they must already be stored by the time the next App
        // starts.
        JDialog settings = openSettings(open(first, dir));
        run(() -> {
            find(settings, JComboBox.class, c -> c.getItemAt(0) instanceof ExportFormat)
                    .setSelectedItem(ExportFormat.EXCEL);
            find(settings, JTextField.class, f -> f.getToolTipText() != null
                    && f.getToolTipText().contains("Limits attempts")).setText("500");
            find(find(settings, DisplayPreferencesPanel.class, p -> true), JSpinner.class, s -> true)
                    .setValue(5);
        });
        closeAll();

        // The static limit is set back to its default first, so a 500 read after the restart can
        // only come from the stored settings.
        Pseudo.gMaxIterations = 20000;
        App second = new App();
        AppGUI gui = open(second, dir);
        assertEquals(ExportFormat.EXCEL, second.exportFormat());
        assertEquals(500, Pseudo.gMaxIterations);
        assertEquals(5, second.displayNumbers.decimalPlaces());
        // With five decimal places, 1.234567 rounds to 1.23457.
        assertEquals("1.23457", second.displayNumbers.format(1.234567));

        JDialog again = openSettings(gui);
        // After Reset Settings and a restart, the export format, the iteration limit and the
        // decimal places are back to CSV, 20000 and 3.
        run(() -> button(again, "Reset Settings").doClick());
        closeAll();
        App third = new App();
        open(third, dir);
        assertEquals(ExportFormat.CSV, third.exportFormat());
        assertEquals(20000, Pseudo.gMaxIterations);
        assertEquals(3, third.displayNumbers.decimalPlaces());
    }

    @Test
    void checkForUpdateReadsTheVersionFileServedOnLoopback() throws Exception {
        // Binding to port 0 on the loopback address lets the system pick a free port, which is
        // read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A one-element array lets the handler serve a body that the test replaces between the two
        // checks.
        String[] served = {"3.0.0-beta.1\n3.0.0\n"};
        server.createContext("/version.txt", exchange -> {
            byte[] body = served[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            App app = new App();
            String url = "http://" + server.getAddress().getHostString() + ":"
                    + server.getAddress().getPort() + "/version.txt";
            app.checkForNewVersionPseudo(false, url);
            answer("New Pseudo Version Available", "Cancel");
            // The version file lists two versions, and NEW_VERSION becomes the last one, 3.0.0,
            // after the prompt is cancelled.
            assertEquals("3.0.0", app.NEW_VERSION);

            // This version equals the one shown in About, so no new-version prompt appears;
            // instead an untitled dialog is answered with "Ok".
            served[0] = "3.0.0-beta.2\n";
            app.checkForNewVersionPseudo(false, url);
            answer("", "Ok");
        } finally {
            // The server is stopped even when a check fails, so its port is not left bound.
            server.stop(0);
        }
    }
}
