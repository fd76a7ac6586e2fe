package pseudo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Preferences kept in one properties file in the user's settings folder: Library/Application
 * Support on macOS, APPDATA on Windows and the XDG config directory elsewhere. Each write keeps the
 * file it replaces as the previous copy, which is read when the file itself is missing or broken.
 * An entry {@code a/b//key} holds the value of {@code key} in node {@code a/b}; node names never
 * hold a slash, so the first {@code //} ends the node path.
 */
final class FilePreferences extends AbstractPreferences {
    private static final String FILE_NAME = "preferences.properties";

    private final FilePreferences root;
    private final Path file;
    private final Path previous;
    private final Map<String, String> values = new TreeMap<>();
    private final Map<String, FilePreferences> children = new TreeMap<>();
    /** Guarded by the root's lock object; only the root's field is used. */
    private boolean dirty;

    private FilePreferences(Path file, Path previous) {
        super(null, "");
        this.root = this;
        this.file = file;
        this.previous = previous;
    }

    private FilePreferences(FilePreferences parent, String name) {
        super(parent, name);
        this.root = parent.root;
        this.file = null;
        this.previous = null;
    }

    static Path defaultPath() {
        return directory().resolve(FILE_NAME);
    }

    static Path previousPath() {
        return directory().resolve(FILE_NAME + ".previous");
    }

    private static Path directory() {
        String os = System.getProperty("os.name").toLowerCase(java.util.Locale.ROOT);
        Path home = Path.of(System.getProperty("user.home"));
        if (os.contains("mac")) return home.resolve("Library/Application Support/example.pseudo");
        if (os.startsWith("windows")) {
            return absoluteEnvironmentPath(System.getenv("APPDATA"), home.resolve("AppData/Roaming"))
                    .resolve("Pseudo");
        }
        return absoluteEnvironmentPath(System.getenv("XDG_CONFIG_HOME"), home.resolve(".config"))
                .resolve("Pseudo");
    }

    /** The variable's value as a path when it is set and absolute; otherwise the fallback. */
    static Path absoluteEnvironmentPath(String value, Path fallback) {
        if (value == null || value.isBlank()) return fallback;
        try {
            Path path = Path.of(value);
            return path.isAbsolute() ? path : fallback;
        } catch (InvalidPathException e) {
            return fallback;
        }
    }

    /**
     * Reads the file, or the previous copy when the file is missing or unreadable. When neither
     * exists, the legacy node's keys and children, if one is given, seed the new store.
     */
    static FilePreferences open(Path file, Path previous, Preferences legacy)
            throws IOException, BackingStoreException {
        FilePreferences store = new FilePreferences(file, previous);
        Properties stored = null;
        IOException failure = null;
        for (Path candidate : new Path[] {file, previous}) {
            if (stored != null || !Files.exists(candidate)) continue;
            try (InputStream input = Files.newInputStream(candidate)) {
                stored = new Properties();
                stored.load(input);
            } catch (IOException | IllegalArgumentException e) {
                stored = null;
                failure = e instanceof IOException io ? io : new IOException(e);
            }
        }
        if (stored != null) {
            for (String entry : stored.stringPropertyNames()) {
                int split = entry.indexOf("//");
                if (split < 0) continue;
                FilePreferences node = split == 0 ? store
                        : (FilePreferences) store.node(entry.substring(0, split));
                node.values.put(entry.substring(split + 2), stored.getProperty(entry));
            }
        } else if (failure != null) {
            throw failure;
        } else if (legacy != null) {
            copy(legacy, store);
            store.flush();
        }
        return store;
    }

    private static void copy(Preferences from, Preferences to) throws BackingStoreException {
        for (String key : from.keys()) to.put(key, from.get(key, ""));
        for (String child : from.childrenNames()) copy(from.node(child), to.node(child));
    }

    /**
     * Empties the store when currentVersion is newer than the stored appVersion, then stamps and
     * writes the new version. A missing or unparsable stored version changes nothing.
     */
    boolean resetForNewerVersion(String currentVersion) throws IOException, BackingStoreException {
        if (!AppVersion.isNewer(currentVersion, get("appVersion", null))) return false;
        for (String child : childrenNames()) node(child).removeNode();
        clear();
        put("appVersion", currentVersion);
        flush();
        return true;
    }

    @Override
    public boolean isUserNode() {
        return true;
    }

    @Override
    protected void putSpi(String key, String value) {
        synchronized (root.values) {
            if (!value.equals(values.put(key, value))) root.dirty = true;
        }
    }

    @Override
    protected String getSpi(String key) {
        synchronized (root.values) {
            return values.get(key);
        }
    }

    @Override
    protected void removeSpi(String key) {
        synchronized (root.values) {
            if (values.remove(key) != null) root.dirty = true;
        }
    }

    @Override
    protected void removeNodeSpi() {
        synchronized (root.values) {
            ((FilePreferences) parent()).children.remove(name());
            root.dirty = true;
        }
    }

    @Override
    protected String[] keysSpi() {
        synchronized (root.values) {
            return values.keySet().toArray(String[]::new);
        }
    }

    @Override
    protected String[] childrenNamesSpi() {
        synchronized (root.values) {
            return children.keySet().toArray(String[]::new);
        }
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        synchronized (root.values) {
            return children.computeIfAbsent(name, child -> new FilePreferences(this, child));
        }
    }

    /** This process is the store's only writer, so syncing is writing what is pending. */
    @Override
    protected void syncSpi() throws BackingStoreException {
        flushSpi();
    }

    /**
     * Writes the whole store when anything changed: to a temporary file first, then the old file
     * becomes the previous copy and the temporary file takes its place.
     */
    @Override
    protected void flushSpi() throws BackingStoreException {
        synchronized (root.values) {
            if (!root.dirty) return;
            Properties entries = new Properties();
            root.collect("", entries);
            try {
                Files.createDirectories(root.file.getParent());
                Path temporary = Files.createTempFile(root.file.getParent(), FILE_NAME, ".tmp");
                try {
                    try (OutputStream output = Files.newOutputStream(temporary)) {
                        entries.store(output, "Pseudo settings");
                    }
                    if (Files.exists(root.file)) {
                        Files.copy(root.file, root.previous, StandardCopyOption.REPLACE_EXISTING);
                    }
                    try {
                        Files.move(temporary, root.file, StandardCopyOption.ATOMIC_MOVE,
                                StandardCopyOption.REPLACE_EXISTING);
                    } catch (AtomicMoveNotSupportedException e) {
                        Files.move(temporary, root.file, StandardCopyOption.REPLACE_EXISTING);
                    }
                } finally {
                    Files.deleteIfExists(temporary);
                }
            } catch (IOException e) {
                throw new BackingStoreException(e);
            }
            root.dirty = false;
        }
    }

    private void collect(String path, Properties entries) {
        values.forEach((key, value) -> entries.setProperty(path + "//" + key, value));
        children.forEach((name, child) ->
                child.collect(path.isEmpty() ? name : path + "/" + name, entries));
    }
}
