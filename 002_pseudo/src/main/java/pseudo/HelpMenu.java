/*
 * Adds log-file, website and update items to a Help menu, each after its own separator. The
 * log-file and website items run their desktop call on a new daemon thread per click and hand any
 * caught failure back to the Swing event thread through showError. The update item calls
 * checkForUpdate directly on the event thread. platformDesktop supplies Desktop-backed actions,
 * though install accepts any DesktopActions.
 */
package pseudo;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Help-menu operations with testable platform actions and deterministic
 * placement. Slow file- or browser-launch work stays off the event-dispatching
 * Swing thread.
 */
final class HelpMenu {
	/** Desktop operations used by the menu. */
	interface DesktopActions {
		void open(Path file) throws IOException;

		void browse(URI uri) throws IOException;
	}

	@FunctionalInterface
	private interface IOAction {
		void run() throws IOException;
	}

	private HelpMenu() {
	}

	/** Strict actions backed by {@link Desktop}. */
	static DesktopActions platformDesktop() {
		return new DesktopActions() {
			// Support is checked on every call, and a lack of support is raised as IOException so
			// that run reports it like any other failure.
			private Desktop desktop(Desktop.Action action) throws IOException {
				if (!Desktop.isDesktopSupported()) {
					throw new IOException("Desktop integration is unavailable on this system.");
				}
				Desktop desktop = Desktop.getDesktop();
				if (!desktop.isSupported(action)) {
					throw new IOException("This action is not supported on this system.");
				}
				return desktop;
			}

			@Override
			public void open(Path file) throws IOException {
				desktop(Desktop.Action.OPEN).open(file.toFile());
			}

			@Override
			public void browse(URI uri) throws IOException {
				desktop(Desktop.Action.BROWSE).browse(uri);
			}
		};
	}

	/**
	 * Appends the log-file, website and update actions, each after a separator.
	 * The log file is resolved lazily and opened with the platform associated
	 * application.
	 */
	static void install(JMenu menu, Supplier<Path> logFile, DesktopActions desktop,
			Runnable checkForUpdate, Consumer<String> showError) {
		menu.addSeparator();

		JMenuItem openLog = new JMenuItem("Open Log File");
		// The supplier is read only when the item is chosen, on the worker thread; a null path, or
		// a path that is not a regular file, is reported instead of being opened.
		openLog.addActionListener(event -> run("open the log file", () -> {
			Path file = logFile.get();
			if (file == null) {
				throw new IOException("Pseudo could not initialize its log file.");
			}
			if (!Files.isRegularFile(file)) {
				throw new IOException("The log file is unavailable: " + file);
			}
			desktop.open(file);
		}, showError));
		menu.add(openLog);

		menu.addSeparator();

		JMenuItem website = new JMenuItem("Visit Website");
		website.addActionListener(event -> run("open the website",
				() -> desktop.browse(URI.create("https://pseudo.example/pseudo/")),
				showError));
		menu.add(website);

		menu.addSeparator();

		JMenuItem update = new JMenuItem("Check for Update...");
		update.addActionListener(event -> checkForUpdate.run());
		menu.add(update);
	}

	private static void run(String description, IOAction action,
			Consumer<String> showError) {
		// Only these exception types reach the user, as "Unable to " plus the description, a line
		// break and the exception message; other exceptions are not caught here.
		Thread worker = new Thread(() -> {
			try {
				action.run();
			} catch (IOException | SecurityException | UnsupportedOperationException
					| IllegalArgumentException e) {
				SwingUtilities.invokeLater(() -> showError.accept(
						"Unable to " + description + ":\n" + e.getMessage()));
			}
		}, "pseudo-help-action");
		// A daemon thread does not keep the application running if a launch call blocks.
		worker.setDaemon(true);
		worker.start();
	}
}
