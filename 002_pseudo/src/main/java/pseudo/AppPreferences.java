/*
 * Loads the application's settings from a Preferences store into the App object and static Pseudo
 * fields, and writes them back later. Each value is checked as it is read, and a bad value falls
 * back to a default. restore opens the file-backed store, seeding it from the old user-root node
 * only on first run. It wipes the store when the running version is newer than the stored one,
 * then applies the values and passes the display and windows subnodes to their owners. save
 * compares a snapshot of the current settings with the last saved snapshot and writes only the
 * keys that changed. restore must run first to set the store; before that, save and flush do
 * nothing.
 */
package pseudo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Saves preferences and restores them from file-backed storage.
 */
final class AppPreferences {
	private final App app;
	/**
	 * Null until restore assigns it, and set back to null when the newer-version wipe fails; save
	 * and flush then do nothing.
	 */
	private Preferences store;
	/**
	 * Snapshot of what is known to be in the store; null makes the next save write every key.
	 */
	private Settings lastSaved;

	/**
	 * Immutable snapshot of the persisted settings, compared field by field in save to find what
	 * changed.
	 */
	private record Settings(
		boolean lowercase, boolean showUnavailable, boolean clearResults, boolean debug,
		int maximumAttempts, String encoding, String currentPath, VisualModelServer visualServer,
		char delimiter, ExportFormat exportFormat, String exportEncoding, int oldNeighborCount,
		boolean positionSpecificNgrams, int decimalPlaces, VisualScoreMethod visualScoreMethod,
		OldVisualSource oldVisualSource, String oldVisualModel) { }

	AppPreferences(App app) {
		this.app = app;
	}

	void restore() {
		try {
			Path file = FilePreferences.defaultPath();
			Path previousFile = FilePreferences.previousPath();
			Preferences legacy = null;
			// The legacy node is used only when neither the current nor the previous preferences
			// file exists.
			if (Files.notExists(file) && Files.notExists(previousFile)) {
				Preferences root = Preferences.userRoot();
				// The node path mirrors the package name, so package pseudo gives the node
				// /pseudo.
				String legacyPath = "/" + Pseudo.class.getPackageName().replace('.', '/');
				if (root.nodeExists(legacyPath)) {
					legacy = root.node(legacyPath);
				}
			}
			restore(FilePreferences.open(file, previousFile, legacy));
		} catch (SecurityException | IOException | BackingStoreException e) {
			App.LOGGER.log(Level.WARNING, "Unable to read preferences", e);
		}
	}

	void restore(Preferences preferences) {
		restore(preferences, "3.0.0-beta.2");
	}

	void restore(Preferences preferences, String currentVersion) {
		this.store = preferences;
		// An invalid version throws after store has already been assigned.
		if (AppVersion.parse(currentVersion) == null) {
			throw new IllegalArgumentException("Invalid application version: " + currentVersion);
		}
		boolean replaced;
		try {
			// Must run before the reads below, because after a wipe every get returns its default.
			replaced = resetForNewerVersion(currentVersion);
		} catch (IOException | BackingStoreException | SecurityException e) {
			App.LOGGER.log(Level.WARNING, "Unable to replace settings for the newer application version", e);
			this.store = null;
			return;
		}
		// Read before appVersion is overwritten at the end, so a malformed stored value can still
		// be reported.
		String savedVersion = store.get("appVersion", null);

		app.gConvertToLowerCase = store.getBoolean("convertToLowerCase", false);
		app.setShowUnavailableResults(store.getBoolean("showUnavailable", true));
		Pseudo.gClearNonWordListWhenGeneratingNonwords = store.getBoolean("clearResults", false);
		Pseudo.gDebug = store.getBoolean("debug", false);
		int attempts = store.getInt("maximumAttempts", 20000);
		// A zero or negative stored count falls back to 20000.
		Pseudo.gMaxIterations = attempts > 0 ? attempts : 20000;
		String delimiter = store.get("exportDelimiter", ",");
		// Only a one-character string is usable; for example "||" becomes a comma. If the setter
		// rejects the character, the comma is used too.
		try { app.setExportDelimiter(delimiter.length() == 1 ? delimiter.charAt(0) : ','); }
		catch (IllegalArgumentException e) { app.setExportDelimiter(','); }
		// valueOf needs the exact constant name, which is what save writes.
		try { app.setExportFormat(ExportFormat.valueOf(store.get("exportFormat", "CSV"))); }
		catch (IllegalArgumentException e) { app.setExportFormat(ExportFormat.CSV); }
		try { app.setExportEncoding(store.get("exportEncoding", ExportEncoding.defaultSetting())); }
		catch (IllegalArgumentException e) { app.setExportEncoding(ExportEncoding.defaultSetting()); }
		int neighbors = store.getInt("oldNeighborCount", 20);
		// The accepted range is 1 to 10000; for example 0 or 20001 gives 20.
		app.setOldNeighborCount(neighbors >= 1 && neighbors <= 10000 ? neighbors : 20);
		app.setPositionSpecificNgrams(store.getBoolean("positionSpecificNgrams", true));
		int decimals = store.getInt("decimalPlaces", 3);
		// Decimal places outside 0 to 10 go back to 3.
		app.displayNumbers.setDecimalPlaces(decimals >= 0 && decimals <= 10 ? decimals : 3);
		VisualScoreMethod method = VisualScoreMethod.fromStored(store.get("visualScoreMethod", "Probability-weighted"));
		// A null result from fromStored falls back to WEIGHTED.
		app.setVisualScoreMethod(method == null ? VisualScoreMethod.WEIGHTED : method);
		app.setOldVisualSource(OldVisualSource.fromStored(store.get("oldVisualSource", "NONE")));
		app.setOldVisualModel(store.get("oldVisualModel", ""));
		String encoding = store.get("fileEncoding", "");
		try {
			// Empty means no explicit encoding and is kept. A non-empty name that Charset rejects,
			// whether illegal or unsupported (both are IllegalArgumentException subclasses), is
			// cleared to empty.
			if (!encoding.isEmpty()) Charset.forName(encoding);
			app.gCurrentFileEncoding = encoding;
		} catch (IllegalArgumentException e) {
			app.gCurrentFileEncoding = "";
		}
		try {
			// If the constructor rejects the stored URL or port, the default server is used
			// instead.
			app.setVisualModelServer(new VisualModelServer(
				store.get("visualModelUrl", VisualModelServer.DEFAULT.url()),
				store.getInt("visualModelPort", VisualModelServer.DEFAULT.port())));
		} catch (IllegalArgumentException e) {
			app.setVisualModelServer(VisualModelServer.DEFAULT);
		}
		String path = store.get("currentPath", System.getProperty("user.home"));
		// A blank stored path, such as whitespace only, goes back to the user home directory.
		app.gCurrentPath = path.isBlank() ? System.getProperty("user.home") : path;
		// The subnodes are handed over after the flat keys; after a newer-version wipe they start
		// empty.
		app.displayText.restorePreferences(store.node("display"));
		app.windows.useStore(store.node("windows"));
		if (savedVersion != null && AppVersion.parse(savedVersion) == null) {
			App.LOGGER.log(Level.WARNING, "Ignoring invalid saved application version: {0}", savedVersion);
		}
		// Stamping the running version gives the next start something to compare against in
		// resetForNewerVersion.
		store.put("appVersion", currentVersion);
		// After a wipe the store holds only appVersion, so a full save with a null baseline
		// rewrites every key. Otherwise the applied values become the baseline, and the next save
		// writes only the keys changed from then on.
		if (replaced) {
			lastSaved = null;
			save();
		} else {
			lastSaved = settings();
			flush();
		}
	}

	/**
	 * Returns true only when the store was emptied because the running version is newer than the
	 * stored appVersion. A missing or unparsable stored version makes isNewer false, so no wipe
	 * happens. A FilePreferences store uses its own check.
	 */
	private boolean resetForNewerVersion(String currentVersion) throws IOException, BackingStoreException {
		if (store instanceof FilePreferences file) {
			return file.resetForNewerVersion(currentVersion);
		}
		if (!AppVersion.isNewer(currentVersion, store.get("appVersion", null))) {
			return false;
		}
		// Child nodes such as display and windows are removed before the store's own keys are
		// cleared.
		for (String child : store.childrenNames()) {
			store.node(child).removeNode();
		}
		store.clear();
		// Stamping and flushing right away persists the wipe, even if restore stops afterwards.
		store.put("appVersion", currentVersion);
		store.flush();
		return true;
	}

	void save() {
		if (store == null) return;
		try {
			// Each key is written only when its field differs from lastSaved. When lastSaved is
			// null, as after reset or a version wipe, every key is written.
			Settings current = settings();
			if (lastSaved == null || current.lowercase() != lastSaved.lowercase()) {
				store.putBoolean("convertToLowerCase", current.lowercase());
			}
			if (lastSaved == null || current.showUnavailable() != lastSaved.showUnavailable()) {
				store.putBoolean("showUnavailable", current.showUnavailable());
			}
			if (lastSaved == null || current.clearResults() != lastSaved.clearResults()) {
				store.putBoolean("clearResults", current.clearResults());
			}
			if (lastSaved == null || current.debug() != lastSaved.debug()) {
				store.putBoolean("debug", current.debug());
			}
			if (lastSaved == null || current.maximumAttempts() != lastSaved.maximumAttempts()) {
				store.putInt("maximumAttempts", current.maximumAttempts());
			}
			if (lastSaved == null || current.delimiter() != lastSaved.delimiter()) {
				store.put("exportDelimiter", String.valueOf(current.delimiter()));
			}
			if (lastSaved == null || current.exportFormat() != lastSaved.exportFormat()) {
				store.put("exportFormat", current.exportFormat().name());
			}
			if (lastSaved == null || !current.exportEncoding().equals(lastSaved.exportEncoding())) {
				store.put("exportEncoding", current.exportEncoding());
			}
			if (lastSaved == null || current.oldNeighborCount() != lastSaved.oldNeighborCount()) {
				store.putInt("oldNeighborCount", current.oldNeighborCount());
			}
			if (lastSaved == null || current.positionSpecificNgrams()
				!= lastSaved.positionSpecificNgrams()) {
				store.putBoolean("positionSpecificNgrams", current.positionSpecificNgrams());
			}
			if (lastSaved == null || current.decimalPlaces() != lastSaved.decimalPlaces()) {
				store.putInt("decimalPlaces", current.decimalPlaces());
			}
			if (lastSaved == null || current.visualScoreMethod() != lastSaved.visualScoreMethod()) {
				// Written with toString rather than name, matching the text fromStored reads back
				// on restore, such as the default Probability-weighted.
				store.put("visualScoreMethod", current.visualScoreMethod().toString());
			}
			if (lastSaved == null || current.oldVisualSource() != lastSaved.oldVisualSource()) {
				store.put("oldVisualSource", current.oldVisualSource().name());
			}
			if (lastSaved == null
				|| !current.oldVisualModel().equals(lastSaved.oldVisualModel())) {
				store.put("oldVisualModel", current.oldVisualModel());
			}
			if (lastSaved == null || !current.encoding().equals(lastSaved.encoding())) {
				store.put("fileEncoding", current.encoding());
			}
			if (lastSaved == null || !current.currentPath().equals(lastSaved.currentPath())) {
				store.put("currentPath", current.currentPath());
			}
			// URL and port are compared and written as two separate keys, the same two keys
			// restore reads.
			if (lastSaved == null
				|| !current.visualServer().url().equals(lastSaved.visualServer().url())) {
				store.put("visualModelUrl", current.visualServer().url());
			}
			if (lastSaved == null || current.visualServer().port() != lastSaved.visualServer().port()) {
				store.putInt("visualModelPort", current.visualServer().port());
			}
			// The baseline moves only after every put succeeds. If a SecurityException interrupts
			// the writes, the old baseline stays, so those keys are written again on the next
			// save.
			lastSaved = current;
			app.windows.save();
			flush();
		} catch (SecurityException e) {
			App.LOGGER.log(Level.WARNING, "Unable to save preferences", e);
		}
	}

	private Settings settings() {
		// Arguments must follow the order of the Settings record components.
		return new Settings(
			app.gConvertToLowerCase, Pseudo.gShowUnableToFindPseudoword,
			Pseudo.gClearNonWordListWhenGeneratingNonwords, Pseudo.gDebug,
			Pseudo.gMaxIterations, app.gCurrentFileEncoding, app.gCurrentPath, app.visualModelServer(),
			app.exportDelimiter(), app.exportFormat(), app.exportEncoding(),
			app.oldNeighborCount(), app.positionSpecificNgrams(), app.displayNumbers.decimalPlaces(),
			app.visualScoreMethod(), app.oldVisualSource(), app.oldVisualModel());
	}

	/**
	 * Puts every setting back to the same defaults restore falls back to, then writes them all.
	 */
	void reset() {
		if (store != null) {
			try {
				// Syncs so the store matches its backing storage before every key is overwritten;
				// a failure is logged and the reset continues.
				store.sync();
			} catch (SecurityException | BackingStoreException e) {
				App.LOGGER.log(Level.WARNING, "Unable to refresh preferences before reset", e);
			}
		}
		app.gConvertToLowerCase = false;
		app.setShowUnavailableResults(true);
		Pseudo.gClearNonWordListWhenGeneratingNonwords = false;
		Pseudo.gDebug = false;
		Pseudo.gMaxIterations = 20000;
		app.setExportDelimiter(',');
		app.setExportFormat(ExportFormat.CSV);
		app.setExportEncoding(ExportEncoding.defaultSetting());
		app.setOldNeighborCount(20);
		app.setPositionSpecificNgrams(true);
		app.displayNumbers.setDecimalPlaces(3);
		app.setVisualScoreMethod(VisualScoreMethod.WEIGHTED);
		app.setOldVisualSource(OldVisualSource.NONE);
		app.setOldVisualModel("");
		app.gCurrentFileEncoding = "";
		app.setVisualModelServer(VisualModelServer.DEFAULT);
		app.gCurrentPath = System.getProperty("user.home");
		app.displayText.reset();
		// A null baseline makes save write every key, even ones that equal the old snapshot.
		lastSaved = null;
		save();
	}

	/**
	 * Flush failures are logged, not thrown, so callers never receive a backing-store error from
	 * here.
	 */
	void flush() {
		if (store == null) return;
		try {
			store.flush();
		} catch (SecurityException | BackingStoreException e) {
			App.LOGGER.log(Level.WARNING, "Unable to flush preferences", e);
		}
	}

}
