package pseudo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Locates and configures Pseudo's on-disk logging.
 *
 * <p>The session log is placed in Library/Application Support on macOS, in LOCALAPPDATA on
 * Windows and in the XDG state directory on other systems.
 */
final class PseudoLogs {

    private PseudoLogs() {
    }

    /** The session log file for the current operating system and user. */
    static Path defaultPath() {
        return pathFor(System.getProperty("os.name"),
                Path.of(System.getProperty("user.home")), System.getenv());
    }

    static Path pathFor(String osName, Path home, Map<String, String> environment) {
        // Locale.ROOT keeps the OS checks below independent of the default locale's case rules.
        String os = osName.toLowerCase(java.util.Locale.ROOT);
        // Checked first; a substring match covers names such as "Mac OS X".
        if (os.contains("mac")) {
            return home.resolve("Library/Application Support/example.pseudo/logs")
                    .resolve(Pseudo.LOG_FILENAME);
        }
        Path base;
        if (os.startsWith("windows")) {
            base = FilePreferences.absoluteEnvironmentPath(environment.get("LOCALAPPDATA"),
                    home.resolve("AppData/Local"));
        } else {
            base = FilePreferences.absoluteEnvironmentPath(environment.get("XDG_STATE_HOME"),
                    home.resolve(".local/state"));
        }
        return base.resolve("Pseudo/logs").resolve(Pseudo.LOG_FILENAME);
    }

    /** Opens the session log, truncating any previous contents; every record is flushed at once. */
    static Handler open(Path file) throws IOException {
        // pathFor always returns a file below a directory, so getParent is never null here.
        Files.createDirectories(file.getParent());
        // TRUNCATE_EXISTING makes each session replace the previous session's log.
        OutputStream output = Files.newOutputStream(file, StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
        try {
            StreamHandler handler = new StreamHandler(output, new SimpleFormatter()) {
                @Override
                public synchronized void publish(LogRecord record) {
                    super.publish(record);
                    // StreamHandler buffers output; flushing each record keeps the file complete
                    // if the process ends abruptly.
                    flush();
                }
            };
            handler.setEncoding(StandardCharsets.UTF_8.name());
            return handler;
        } catch (IOException | RuntimeException e) {
            output.close();
            throw e;
        }
    }
}
