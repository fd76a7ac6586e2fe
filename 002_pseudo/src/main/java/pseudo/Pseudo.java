package pseudo;

import java.awt.EventQueue;
import java.io.IOException;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The entry file for Pseudo.<br>
 * Sets up logging, shows the GUI and checks if there is a newer version available.
 */
public class Pseudo
{
    public static boolean FULL_FUNCTIONALITY = false;

    static final String APPLICATION_STR = "Pseudo";
    static final String VERSION_STR = "3.0.0-beta.2";
    static final String PSEUDO_URL = "https://pseudo-app.example/pseudo/";
    static final String VERSION_URL = "https://pseudo-app.example/pseudo/pseudoVersion_mmp.htm";
    static final String LOG_FILENAME = "Pseudo.log";
    static final String NEWLINE = System.getProperty("line.separator");
    static final String FILE_SEPARATOR = System.getProperty("file.separator");
    static final DecimalFormat DF = new DecimalFormat("0.00000");

    // Settings
    static boolean gShowUnableToFindPseudoword = true;
    static boolean gClearNonWordListWhenGeneratingNonwords = false;
    static int gMaxIterations = 20000; // maximum number of iterations a thread performs to find a pseudoword
    
    static boolean gDebug = false;

    // log
    static final Logger LOGGER = Logger.getLogger(Pseudo.class.getName());

    /** The log file associated with this session, or null when logging could not be set up. */
    private static volatile Path activeLogFile;

    /** The session log file once logging has been configured, or null otherwise. */
    static Path activeLogFile()
    {
        return activeLogFile;
    }

    /**
    * The main entry point.
    * @param args no command line arguments
    */
    public static void main(String []args)
    {
        // Write the log of this session to a file in the platform's log directory
        try {
            Path logFile = PseudoLogs.defaultPath();
            LOGGER.addHandler(PseudoLogs.open(logFile));
            // Set only after the handler is attached, so a null log file means this session is not
            // logged to disk.
            activeLogFile = logFile;
        } catch (IOException | SecurityException e) {
            // no log file: report the problem on System.err
            System.err.println("Unable to create Pseudo log file: " + e);
        }

        Properties prop = System.getProperties();
        Enumeration en = prop.propertyNames();

        // Use the system menu bar on OSX
        System.setProperty("apple.laf.useScreenMenuBar","true");

        StringBuilder sb = new StringBuilder();
        // log Java configuration
        sb.append(NEWLINE);
        sb.append("#####################################################").append(NEWLINE);
        sb.append(Pseudo.APPLICATION_STR).append(NEWLINE);
        sb.append("Version: ").append(Pseudo.VERSION_STR).append(NEWLINE);
        sb.append("#####################################################").append(NEWLINE);
        while (en.hasMoreElements())
        {
            String key = (String)en.nextElement();
            sb.append(key).append(" = ").append(System.getProperty(key)).append(NEWLINE);
        }
        // Logged as a single record so the whole configuration block stays together in the log.
        LOGGER.log(Level.INFO, sb.toString());

        // The GUI is built and shown on the event dispatch thread, not on the main thread.
        java.awt.EventQueue.invokeLater(() ->
        {
            App main = new App();
            // Preferences are restored before the frame is built so the GUI starts from the saved
            // settings.
            main.preferences.restore();
            // Saved preferences are flushed when the JVM exits, including when the window is
            // closed without an explicit save.
            Runtime.getRuntime().addShutdownHook(
                    new Thread(main.preferences::flush, "pseudo-preferences"));
            AppGUI frame = new AppGUI(main);
            frame.setVisible(true);
            main.checkForNewVersionPseudo(true);
        });
    }
}
