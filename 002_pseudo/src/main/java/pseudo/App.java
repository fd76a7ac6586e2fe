/*
 * App holds the application's shared settings and drives file loading, export, update checks and
 * pseudoword generation for an AppGUI window. Settings setters validate their input; most of them
 * also skip no-op changes and run a list of Runnable listeners on the event dispatch thread,
 * inline when already there and through invokeLater otherwise. Source and exclusion words are read
 * through TextFiles or SourceTableImport and applied to the window on the EDT through SwingTasks.
 * Generation runs in a MyThread that snapshots the source list, builds candidates through
 * CandidateSearch or CandidateEnumerator, and polls the stop flag and interruption. When
 * generation ends it hands the list back on the EDT. A revision counter lets only the most
 * recently begun unit-score update store its matrix.
 */
package pseudo;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.semver4j.Semver;

/**
 * The fields prefixed with g and the criteria object are read by the loading and generation
 * methods below, and some of those methods run on MyThread or SwingWorker threads rather than the
 * event dispatch thread.
 */
public final class App {

    // -----------------------------------------------------------
    // Settings
    
    Criteria criteria;
    /**
     * A single Random serves the shuffle in generateWords and the letter-drawing helpers. It is
     * created without a seed in the constructor, so runs do not repeat.
     */
    Random rnd;
    /**
     * Starts at -1 and is set to 0 by resetMaxSourceStringLength. It grows only through
     * setMaxSourceStringLength and is measured in criteria.units entries rather than chars.
     */
    int gMaxSourceStringLength = -1;
    /**
     * Passed unchanged to TextFiles.readWords and SourceTableImport.read. It is replaced only when
     * the Swing chooser is used, because the encoding combo box exists only in that chooser's
     * accessory.
     */
    String gCurrentFileEncoding = "";
    /**
     * Starting directory for every JFileChooser built here; each successful open or save
     * overwrites it with the chosen file's path.
     */
    String gCurrentPath = "";
    boolean gConvertToLowerCase = false;

    final DisplayText displayText = new DisplayText();
    final DisplayNumbers displayNumbers = new DisplayNumbers();
    final WindowPlacement windows = new WindowPlacement();
    /**
     * Field initializers run before the constructor body, so criteria and rnd are still null while
     * AppPreferences is being constructed with this.
     */
    final AppPreferences preferences = new AppPreferences(this);
    /**
     * volatile so that a server set on one thread is seen by readers on any other thread without
     * further locking.
     */
    private volatile VisualModelServer visualModelServer = VisualModelServer.DEFAULT;
    /**
     * Every listener list is a CopyOnWriteArrayList, so listeners can be added or removed while a
     * notification is iterating without a ConcurrentModificationException; each run sees a
     * snapshot.
     */
    private final List<Runnable> visualModelServerListeners = new CopyOnWriteArrayList<>();
    private UnitScoreMatrix unitScoreMatrix;
    /**
     * Incremented both by beginUnitScoreUpdate and by setUnitScoreMatrix; finishUnitScoreUpdate
     * stores a matrix only when its token still equals this value.
     */
    private long unitScoreRevision;
    /**
     * Kept to comma, semicolon, tab or pipe by setExportDelimiter.
     */
    private char exportDelimiter = ',';
    private ExportFormat exportFormat = ExportFormat.CSV;
    private String exportEncoding = ExportEncoding.defaultSetting();
    /**
     * These record the encoding detected for the data currently held: the source list, the
     * generated nonword list and the unit-score matrix. exportOptions uses them to choose an
     * output charset.
     */
    InputEncoding sourceInputEncoding = InputEncoding.NONE;
    InputEncoding nonwordInputEncoding = InputEncoding.NONE;
    InputEncoding unitScoreInputEncoding = InputEncoding.UNICODE;
    private final List<Runnable> exportSettingsListeners = new CopyOnWriteArrayList<>();

    ExportFormat exportFormat() { return exportFormat; }
    String exportEncoding() { return exportEncoding; }

    /**
     * requireNonNull throws before the field changes, so a null format leaves the old one in
     * place. Listeners fire even when the same format is set again.
     */
    void setExportFormat(ExportFormat format) {
        exportFormat = Objects.requireNonNull(format);
        notifyExportSettings();
    }

    void setExportEncoding(String encoding) {
        // Validation runs before the assignment, so if it throws the previous encoding stays
        // stored and no listener runs.
        ExportEncoding.validate(encoding);
        exportEncoding = encoding;
        notifyExportSettings();
    }

    void addExportSettingsListener(Runnable listener) { exportSettingsListeners.add(listener); }
    void removeExportSettingsListener(Runnable listener) { exportSettingsListeners.remove(listener); }

    private void notifyExportSettings() {
        // The lambda reads the listener list when it runs, not when it is queued, so a listener
        // added in between is also called.
        Runnable notify = () -> exportSettingsListeners.forEach(Runnable::run);
        // On the EDT the listeners run synchronously before the setter returns. From other threads
        // they are queued with invokeLater so Swing listeners still run on the EDT.
        if (SwingUtilities.isEventDispatchThread()) notify.run();
        else SwingUtilities.invokeLater(notify);
    }

    TabularExport.Options exportOptions(InputEncoding input) {
        // The charset depends both on the chosen export encoding and on the encoding detected for
        // the data being exported, which callers pass in.
        Charset charset = ExportEncoding.charset(exportEncoding, input);
        return new TabularExport.Options(exportFormat, charset, exportDelimiter,
                exportEncoding.equals("UTF-8-BOM"));
    }

    void configureExportChooser(JFileChooser chooser, String baseName) {
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new FileNameExtensionFilter(
                exportFormat == ExportFormat.CSV ? "CSV files" : "Excel workbooks",
                exportFormat.extension()));
        // The base name gets the format's extension appended. For example, "pseudowords" becomes
        // "pseudowords.csv" when extension() returns "csv".
        chooser.setSelectedFile(new File(baseName + "." + exportFormat.extension()));
    }
    /**
     * Default of 20; setOldNeighborCount accepts only 1 to 10000.
     */
    private int oldNeighborCount = 20;
    private boolean positionSpecificNgrams = true;
    private final List<Runnable> ngramSettingsListeners = new CopyOnWriteArrayList<>();
    private VisualScoreMethod visualScoreMethod = VisualScoreMethod.WEIGHTED;
    private OldVisualSource oldVisualSource = OldVisualSource.NONE;
    /**
     * Always stored stripped of leading and trailing whitespace by setOldVisualModel.
     */
    private String oldVisualModel = "";
    private final List<Runnable> oldVisualSettingsListeners = new CopyOnWriteArrayList<>();

    OldVisualSource oldVisualSource() { return oldVisualSource; }
    String oldVisualModel() { return oldVisualModel; }

    void setOldVisualSource(OldVisualSource source) {
        Objects.requireNonNull(source);
        // An identical value returns before notifying, so listeners run only on a real change.
        if (oldVisualSource == source) return;
        oldVisualSource = source;
        notifyOldVisualSettings();
    }

    void setOldVisualModel(String model) {
        // Stripping happens before the comparison, so setting " m " when "m" is stored counts as
        // no change and fires nothing. A null model throws before stripping.
        model = Objects.requireNonNull(model).strip();
        if (oldVisualModel.equals(model)) return;
        oldVisualModel = model;
        notifyOldVisualSettings();
    }

    private void notifyOldVisualSettings() {
        Runnable notify = () -> oldVisualSettingsListeners.forEach(Runnable::run);
        if (SwingUtilities.isEventDispatchThread()) notify.run();
        else SwingUtilities.invokeLater(notify);
    }

    void addOldVisualSettingsListener(Runnable listener) { oldVisualSettingsListeners.add(listener); }
    void removeOldVisualSettingsListener(Runnable listener) { oldVisualSettingsListeners.remove(listener); }
    private final List<Runnable> visualScoreMethodListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> similaritySettingsListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> unavailableResultsListeners = new CopyOnWriteArrayList<>();

    boolean showUnavailableResults() {
        // Backed by a static field on Pseudo, so the value is shared by every App instance.
        // unavailableWord reads the same field.
        return Pseudo.gShowUnableToFindPseudoword;
    }

    void setShowUnavailableResults(boolean show) {
        // Returns early on an unchanged value; the static field is written on the calling thread,
        // and only the listener run is moved to the EDT.
        if (Pseudo.gShowUnableToFindPseudoword == show) return;
        Pseudo.gShowUnableToFindPseudoword = show;
        Runnable notify = () -> unavailableResultsListeners.forEach(Runnable::run);
        if (SwingUtilities.isEventDispatchThread()) notify.run();
        else SwingUtilities.invokeLater(notify);
    }

    void addUnavailableResultsListener(Runnable listener) {
        unavailableResultsListeners.add(listener);
    }

    void removeUnavailableResultsListener(Runnable listener) {
        unavailableResultsListeners.remove(listener);
    }

    char exportDelimiter() { return exportDelimiter; }
    void setExportDelimiter(char delimiter) {
        // Any character outside these four throws IllegalArgumentException and leaves the
        // delimiter unchanged. No listener list is notified for delimiter changes.
        if (delimiter != ',' && delimiter != ';' && delimiter != '\t'
                && delimiter != '|') {
            throw new IllegalArgumentException("Invalid delimiter");
        }
        exportDelimiter = delimiter;
    }

    boolean positionSpecificNgrams() { return positionSpecificNgrams; }

    void setPositionSpecificNgrams(boolean specific) {
        // Only a real change stores the value and notifies the n-gram listeners.
        if (positionSpecificNgrams == specific) return;
        positionSpecificNgrams = specific;
        Runnable notify = () -> ngramSettingsListeners.forEach(Runnable::run);
        if (SwingUtilities.isEventDispatchThread()) notify.run();
        else SwingUtilities.invokeLater(notify);
    }

    void addNgramSettingsListener(Runnable listener) {
        ngramSettingsListeners.add(listener);
    }

    void removeNgramSettingsListener(Runnable listener) {
        ngramSettingsListeners.remove(listener);
    }

    int oldNeighborCount() { return oldNeighborCount; }

    void setOldNeighborCount(int count) {
        // The range check comes before the equality check, so 0 or 10001 always throw, while 1 and
        // 10000 are accepted.
        if (count < 1 || count > 10_000) {
            throw new IllegalArgumentException(
                    "Neighbor count must be between 1 and 10000");
        }
        if (oldNeighborCount == count) return;
        oldNeighborCount = count;
        Runnable notify = () -> similaritySettingsListeners.forEach(Runnable::run);
        if (SwingUtilities.isEventDispatchThread()) notify.run();
        else SwingUtilities.invokeLater(notify);
    }

    void addSimilaritySettingsListener(Runnable listener) {
        similaritySettingsListeners.add(listener);
    }

    void removeSimilaritySettingsListener(Runnable listener) {
        similaritySettingsListeners.remove(listener);
    }

    VisualScoreMethod visualScoreMethod() { return visualScoreMethod; }
    void setVisualScoreMethod(VisualScoreMethod method) {
        // A null method throws before any state changes; an equal method returns without
        // notifying.
        Objects.requireNonNull(method);
        if (visualScoreMethod == method) return;
        visualScoreMethod = method;
        Runnable notify = () -> visualScoreMethodListeners.forEach(Runnable::run);
        if (SwingUtilities.isEventDispatchThread()) notify.run();
        else SwingUtilities.invokeLater(notify);
    }
    void addVisualScoreMethodListener(Runnable listener) { visualScoreMethodListeners.add(listener); }
    void removeVisualScoreMethodListener(Runnable listener) { visualScoreMethodListeners.remove(listener); }
    private final List<Runnable> unitScoreListeners = new CopyOnWriteArrayList<>();

    UnitScoreMatrix unitScoreMatrix() { return unitScoreMatrix; }
    void setUnitScoreMatrix(UnitScoreMatrix matrix) {
        // Bumping the revision makes any update begun earlier with beginUnitScoreUpdate stale, so
        // its finishUnitScoreUpdate call returns false. Listeners here run on the calling thread,
        // without the EDT hand-off the other setters use. A null matrix is stored as given.
        unitScoreRevision++;
        unitScoreMatrix = matrix;
        // A newly set matrix is treated as Unicode text regardless of the encoding it was read
        // with.
        unitScoreInputEncoding = InputEncoding.UNICODE;
        unitScoreListeners.forEach(Runnable::run);
    }

    /**
     * Returns a token for a background update. For example, with the revision at 4, two calls
     * return 5 and then 6. finishUnitScoreUpdate(5, m) then returns false, and
     * finishUnitScoreUpdate(6, m) stores m and moves the revision to 7.
     */
    long beginUnitScoreUpdate() { return ++unitScoreRevision; }

    boolean isUnitScoreUpdateCurrent(long revision) {
        return revision == unitScoreRevision;
    }

    boolean finishUnitScoreUpdate(long revision, UnitScoreMatrix matrix) {
        // A stale token discards the matrix without touching the current one or notifying anyone.
        if (!isUnitScoreUpdateCurrent(revision)) return false;
        setUnitScoreMatrix(matrix);
        return true;
    }

    void addUnitScoreListener(Runnable listener) { unitScoreListeners.add(listener); }
    void removeUnitScoreListener(Runnable listener) { unitScoreListeners.remove(listener); }

    VisualModelServer visualModelServer() {
        return visualModelServer;
    }

    void setVisualModelServer(VisualModelServer server) {
        Objects.requireNonNull(server);
        // Compared with equals rather than identity, so an equal server object leaves the stored
        // one and fires no listeners.
        if (server.equals(visualModelServer)) return;
        visualModelServer = server;
        Runnable notify = () -> visualModelServerListeners.forEach(Runnable::run);
        if (SwingUtilities.isEventDispatchThread()) notify.run();
        else SwingUtilities.invokeLater(notify);
    }

    void addVisualModelServerListener(Runnable listener) {
        visualModelServerListeners.add(listener);
    }

    void removeVisualModelServerListener(Runnable listener) {
        visualModelServerListeners.remove(listener);
    }

    /**
     * Non-final; detectLanguageMismatch calls it with the selected language name and the word list
     * and reads the status and detected language from the result.
     */
    BiFunction<String, List<String>, LanguageDetection.Result> languageDetector =
            LanguageDetection::detect;
    /**
     * The most recently started generation thread. cmdGenerate and cmdGenerateAll refuse to start
     * while it is alive, and generateWords polls its stopGenerating flag.
     */
    MyThread gGenerateThread = null;
    static final Logger LOGGER = Logger.getLogger(App.class.getName());
    final boolean runningOnMac;
    String NEW_VERSION = "";
    
    
    // -----------------------------------------------------------
    // Constructor
    
    static {
        // Records logged here are passed on to the Pseudo logger and its handlers, because parent
        // handlers are used by default.
        LOGGER.setParent(Pseudo.LOGGER);
    }

    public App() {
        // A case-sensitive substring test on the os.name property.
        runningOnMac = (System.getProperty("os.name")).contains("OS X");
        LOGGER.log(Level.INFO, "Init");
        rnd = new Random();
        // Criteria is built after rnd and receives this App, so it is constructed with the random
        // generator already in place.
        criteria = new Criteria(this);
        CodeSource codeSource = Pseudo.class.getProtectionDomain().getCodeSource();
        File jarFile = null;
        try {
            // toURI().getPath() decodes percent escapes such as %20 in the code location, giving a
            // usable file-system path. On URISyntaxException the error is logged and jarFile stays
            // null.
            jarFile = new File(codeSource.getLocation().toURI().getPath());
        } catch (URISyntaxException ex) {
            Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (jarFile != null) {
            String jarDir = jarFile.getParentFile().getPath();
            LOGGER.log(Level.INFO, "jarDir: {0}", jarDir);
            gCurrentPath = jarDir;
        }
        
        gCurrentPath = System.getProperty("user.home");
        LOGGER.log(Level.INFO, "CurrentPath: {0}", gCurrentPath);

    }
    

    // -----------------------------------------------------------
    // Criteria Interface

    Criteria getCriteria() {
        return criteria;
    }

    
    // -----------------------------------------------------------
    // Functions

    record LanguageWarning(String fileName, String selectedLanguage,
                           String detectedLanguage) {
    }

    String selectedLanguageForDetection() {
        // With a letter inventory, the two custom alphabet names return null, which switches
        // language detection off; any other name is returned as is.
        if (criteria.usesLetterInventory()) {
            return "Custom".equals(criteria.alphabetLanguage)
                    || "Custom - Simpson et al. (2013)".equals(
                            criteria.alphabetLanguage) ? null : criteria.alphabetLanguage;
        }
        if (criteria.getCharacterList() == null) return null;
        // Without a letter inventory, the first UnitPreset whose unit list equals the current
        // character list gives the language name; null is returned when none match or no list is
        // set.
        return UnitPreset.presets().stream()
                .filter(p -> p.units().equals(criteria.getCharacterList()))
                .map(UnitPreset::name).findFirst().orElse(null);
    }

    LanguageWarning detectLanguageMismatch(String fileName, String selected,
            List<String> words) {
        // Returns no warning when no language is known or the file gave no words, so the detector
        // is never called with empty input.
        if (selected == null || words.isEmpty()) return null;
        try {
            var result = languageDetector.apply(selected, words);
            // Only a MISMATCH status produces a warning; any other status counts as agreement.
            return result.status() == LanguageDetection.Status.MISMATCH
                    ? new LanguageWarning(fileName, selected, result.detectedLanguage())
                    : null;
        } catch (RuntimeException e) {
            LOGGER.log(Level.WARNING, "Language detection failed for " + fileName, e);
            return null;
        }
    }

    List<String> writingSystemsForLanguage(String language) {
        // The languages with two scripts return both preset names directly, without checking that
        // those presets exist.
        if (language == null) return List.of();
        if (language.equals("Serbian")) return List.of("Serbian (Cyrillic)", "Serbian (Latin)");
        if (language.equals("Bosnian")) return List.of("Bosnian (Latin)", "Bosnian (Cyrillic)");
        if (language.equals("Persian")) return List.of("Farsi (Persian)", "Dari");
        // Maps a detected language name to the alphabet preset name used in the list. For example,
        // "Norwegian Nynorsk" becomes the combined Norwegian preset and "Tagalog" becomes
        // "Filipino"; other names are used unchanged.
        String alphabet = switch (language) {
            case "Norwegian", "Norwegian Bokm\u00e5l", "Norwegian Nynorsk" -> { yield "Norwegian (Bokm\u00e5l, Nynorsk)"; }
            case "Tagalog" -> { yield "Filipino"; }
            case "Georgian" -> { yield "Georgian (Mkhedruli)"; }
            default -> language;
        };
        List<String> result = new ArrayList<>();
        // Adds the alphabet name only when a LanguageAlphabet preset with exactly that name
        // exists, so an unknown language gives no alphabet entry.
        LanguageAlphabet.presets().stream().filter(p -> p.name().equals(alphabet))
                .map(LanguageAlphabet::name).forEach(result::add);
        List<String> unitNames = switch (language) {
            case "Japanese" -> { yield List.of("Japanese hiragana (basic + yoon)",
                    "Japanese katakana (basic + yoon)"); }
            case "Chinese" -> { yield List.of(
                    "Chinese Han (mainland Unihan Core 2020)",
                    "Chinese Han (Taiwan Unihan Core 2020)"); }
            case "Korean" -> { yield List.of("Korean Hangul"); }
            case "Bengali" -> { yield List.of("Bengali (primary letters)",
                    "Bengali (basic CV units)"); }
            case "Tamil" -> { yield List.of("Tamil (sample)"); }
            case "Thai" -> { yield List.of("Thai syllables (sample)"); }
            case "Telugu" -> { yield List.of("Telugu (primary letters)",
                    "Telugu (basic CV units)"); }
            case "Gujarati" -> { yield List.of("Gujarati (primary letters)",
                    "Gujarati (basic CV units)"); }
            case "Punjabi" -> { yield List.of("Gurmukhi (primary letters)",
                    "Gurmukhi (basic CV units)"); }
            default -> { yield List.of(); }
        };
        for (String name : unitNames) {
            // Korean Hangul is kept even without a UnitPreset because switchWritingSystem handles
            // it through criteria.selectKoreanWritingSystem. Other unit names are dropped when
            // UnitPreset.named finds nothing, so "Tamil" yields an empty list if its sample preset
            // is absent.
            if (UnitPreset.named(name) != null || name.equals("Korean Hangul")) {
                result.add(name);
            }
        }
        // The result is unmodifiable and keeps the alphabet entry first, then the unit presets in
        // switch order.
        return List.copyOf(result);
    }

    boolean switchWritingSystem(AppGUI frame, String name) {
        // The criteria and frame are changed in place, so calling off the EDT fails fast rather
        // than touching Swing state from another thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException(
                    "Writing system changes must run on the event dispatch thread");
        }
        // A plain "Norwegian" is mapped to the combined Bokmål/Nynorsk alphabet preset before the
        // lookup.
        String alphabetName = name.equals("Norwegian")
                ? "Norwegian (Bokm\u00e5l, Nynorsk)" : name;
        LanguageAlphabet alphabet = LanguageAlphabet.presets().stream()
                .filter(preset -> preset.name().equals(alphabetName))
                .findFirst().orElse(null);
        boolean korean = name.equals("Korean Hangul") || name.equals("Korean");
        UnitPreset units = UnitPreset.named(name);
        // Returns false without changing anything when the name matches no alphabet, no unit
        // preset and neither Korean name.
        if (alphabet == null && units == null && !korean) return false;
        // An alphabet preset takes priority over a unit preset of the same name; Korean comes
        // next, and unit presets are used last.
        if (alphabet != null) {
            criteria.setLetterInventory(true);
            // Custom alphabet views are cleared before the preset consonants and vowels are set,
            // so they do not carry over.
            criteria.clearCustomAlphabetViews();
            criteria.setConsonants(alphabet.consonants());
            criteria.setVowels(alphabet.vowels());
            criteria.alphabetLanguage = alphabet.name();
            // Scripts without uppercase force lowercase letter case. Scripts with uppercase keep
            // whatever letter case was set before.
            if (!alphabet.hasUppercase()) criteria.setLetterCase(LetterCase.LOWERCASE);
        } else if (korean) {
            criteria.selectKoreanWritingSystem();
        } else {
            criteria.setLetterInventory(false);
            criteria.setCharacterUnits(units.units(), units.name(),
                    UnitImport.Format.ONE_UNIT_PER_LINE);
        }
        // When the criteria window exists, it is synced from the criteria. Otherwise the main
        // frame is updated directly with the script name, the text direction and whether
        // generating is possible.
        if (frame.cGUI != null) {
            frame.cGUI.syncWritingSystemFromCriteria();
        } else {
            frame.setActiveScript(criteria.writingSystemName());
            // Direction comes from the alphabet's characters, or else from the unit preset's own
            // flag. For the Korean branch, both are null and the text is left-to-right.
            displayText.setRightToLeft(alphabet != null
                    ? DisplayText.isRightToLeft(alphabet.characters())
                    : units != null && units.rightToLeft());
            frame.checkIfGeneratingIsPossible();
        }
        return true;
    }
    
    /**
     * Check if a later version is available.
     * @param startUp Check is run at startup of Pseudo or not
     * 
     */
    public void checkForNewVersionPseudo(boolean startUp) {
        checkForNewVersionPseudo(startUp, "https://pseudo-site.example/pseudo/pseudoVersion_mmp.htm");
    }

    void checkForNewVersionPseudo(boolean startUp, String urlString) {
        Thread checker = new Thread(() -> {
            int newVersion = checkURLForNewVersion(urlString);
            SwingUtilities.invokeLater(() -> showVersionResult(startUp, newVersion));
        }, "pseudo-update-check");
        // A daemon thread, so a slow network check does not keep the JVM running at exit; the
        // result dialog is always shown on the EDT.
        checker.setDaemon(true);
        checker.start();
    }

    private void showVersionResult(boolean startUp, int newVersion) {
        // 1 offers the download page, 0 reports that the version is current only when the user
        // asked (startUp false), and -1 reports an error even during a startup check.
        if (newVersion == 1) {
            Object[] options = {"Open", "Cancel"};
            int selected = JOptionPane.showOptionDialog(null,
                    LineSpacing.message("Click on the 'Open' button to go to the website   \n" +
                    "where you can download a new version.\n"),
                    "New Pseudo Version Available",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
            LOGGER.log(Level.INFO, "New version of {0} available: {1}", new Object[]{"Pseudo", NEW_VERSION});
            // Index 0 is the Open button; closing the dialog returns a negative value and opens
            // nothing.
            if (selected == 0) {
                // The Open button was pressed
                String theURLstr = "https://pseudo-site.example/pseudo/";
                openTheURL(theURLstr);
            }
        } else if (newVersion == 0 && startUp == false) {
            Object[] options = {"Ok"};
            JOptionPane.showOptionDialog(null,
                    LineSpacing.message("\nYou are running the latest version of Pseudo     \n\n"),
                    "",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null, options, options[0]);
            LOGGER.log(Level.INFO, "Running the latest version of {0}.", "Pseudo");
        } else if (newVersion == -1) {
            Object[] options = {"Ok"};
            JOptionPane.showOptionDialog(null,
                    LineSpacing.message("\nUnable to check whether a new version of Pseudo is available.\n" + "\n" + "Please check your connection and try again."),
                    "Error!",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
            LOGGER.log(Level.INFO, "Unable to check whether a new version is available of {0}.", "Pseudo");
        }
    }

    /**
     * Checks the URL for a new version number
     * 
     * @param urlString  URL to check for a new version
     * @return 1 new version; 0 no new version; -1 Error.
     */
    public int checkURLForNewVersion(String urlString) {
        // Compares against the version string built into this method.
        return checkURLForNewVersion(urlString, "3.0.0-beta.2");
    }

    int checkURLForNewVersion(String urlString, String currentVersion) {
        try {
            Semver current = AppVersion.parse(currentVersion);
            if (current == null) return -1;
            URLConnection connection = new URI(urlString).toURL().openConnection();
            // Both timeouts are 5 seconds, so an unreachable server ends in -1 instead of blocking
            // the checker thread.
            connection.setConnectTimeout(5_000);
            connection.setReadTimeout(5_000);
            try (var reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), StandardCharsets.UTF_8))) {
                boolean foundVersion = false;
                for (String line; (line = reader.readLine()) != null;) {
                    if (line.isBlank()) continue;
                    Semver version = AppVersion.parse(line);
                    if (version == null) return -1;
                    foundVersion = true;
                    if (version.isGreaterThan(current)) {
                        NEW_VERSION = line.strip();
                        return 1;
                    }
                }
                return foundVersion ? 0 : -1;
            }
        } catch (URISyntaxException | IllegalArgumentException | IOException e) {
            LOGGER.log(Level.WARNING, "Unable to check for updates: {0}",
                    e.toString());
            return -1;
        }
    }

    
    /**
     * Open an URL in the web browser
     * @param theURLstr URL String
     */
    public final void openTheURL(String theURLstr) {
        URI uri = null;
        try {
            uri = new URI(theURLstr);
        } catch (URISyntaxException e) {
            LOGGER.log(Level.SEVERE, "Unable to create URL: ", e.toString());
        }
        // Opening the page needs the desktop API; where it is unsupported the request is only
        // logged.
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().browse(uri);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "IOException: ", e.toString());
            }
        } else {
            LOGGER.log(Level.SEVERE, "Desktop not supported.");
        }
    }
    
    // -----------------------------------------------------------
    // File Open, Read, Save etc.

    /**
     * Brings up a file selection dialog for the source text file(s).
     * @param w the GUI
     */
    public void cmdLoadSource(AppGUI w) {
        JFileChooser fc;
        fc = new JFileChooser(gCurrentPath);
        JComboBox<String> jc = new JComboBox<>();
        fc.setAccessory(addFileEncodingInfoPanel(jc));
        fc.setDialogTitle("Select Source File...");
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Source files (TXT, CSV, Excel)", "txt", "csv", "xlsx");
        fc.setFileFilter(filter);
        int returnVal = FileDialogs.showOpen(fc, w);
        // The chosen file's path becomes the next starting directory, and the encoding choice is
        // kept for later reads.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File inputFile = fc.getSelectedFile();
            gCurrentPath = inputFile.getPath();
            // With the native chooser the accessory is not shown, so the previous encoding setting
            // is kept.
            if (!FileDialogs.usesNative()) gCurrentFileEncoding =
                    TextEncoding.setting((String) jc.getSelectedItem());
            w.loadSourceFiles(List.of(inputFile));
        }
    }

    private Object makeObj(final String item)  {
        return new Object() { public String toString() { return item; } };
    }
        
    /**
     * Adds the input encoding choice to a file selection dialog.
     * @param jc combobox to select file encoding
     * @return panel with gui to select file encoding
     */
    public JPanel addFileEncodingInfoPanel(JComboBox<String> jc) {
        JPanel panel = new JPanel();
        // The combo box lists TextEncoding.choices() and preselects the label for the current
        // setting; the selected label is turned back into a setting with TextEncoding.setting
        // after the dialog closes.
        jc.setModel(new DefaultComboBoxModel<>(TextEncoding.choices()));
        jc.setSelectedItem(TextEncoding.label(gCurrentFileEncoding));
        jc.setToolTipText("Automatic detects Unicode encodings. Choose a known " +
                "encoding for older text files.");
        
        panel.add(new JLabel("File Encoding:"));
        panel.add(jc);
        return panel;
    }

    /**
     * Loads the source file, and puts it in the list of source words.
     *
     * @param w the GUI
     * @param inputFile the input file
     */
    public void loadSourceFile(AppGUI w, File inputFile) {
        // The tracking scope records the encoding detected while the file is read and is closed
        // after this block.
        try (var input = TextEncoding.track()) {
            List<String> words = readSourceFiles(w, List.of(inputFile));
            InputEncoding detected = input.encoding();
            if (w != null) {
                SwingTasks.run(() -> {
                    // The detected encoding is stored only if the window accepts the words, and
                    // both happen on the EDT, so a rejected load leaves the old source encoding.
                    // With no window the words are read and discarded.
                    if (w.applyValidatedSource(words)) sourceInputEncoding = detected;
                });
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Unable to open source file: {0}", e.toString());
        }
    }

    List<String> readSourceFiles(AppGUI window, List<File> files) throws IOException {
        // The encoding and lowercase settings are read once, so a change during a multi-file read
        // does not mix settings between files.
        String encoding = gCurrentFileEncoding;
        boolean lowerCase = gConvertToLowerCase;
        List<String> words = new ArrayList<>();
        for (File file : files) {
            // Tabular files, chosen by file name, go through SourceTableImport; every other file
            // is streamed as text.
            if (LexiconTableImport.tabular(file.getName())) {
                words.addAll(SourceTableImport.read(file, encoding, lowerCase,
                        criteria.caseLocale(), window));
                continue;
            }
            try (var progress = new FileProgress(window, "Reading " + file.getName() + "...",
                    (int) Math.min(Integer.MAX_VALUE, file.length()));
                 FileInputStream stream = new FileInputStream(file)) {
                words.addAll(TextFiles.readWords(stream, encoding, lowerCase,
                        criteria.caseLocale(), progress::update));
            }
        }
        // Words from all files are concatenated in file order, and duplicates are kept.
        return words;
    }

    /**
     * @param w the GUI
     * @param fileName the file's name
     * @param fileLength the file's length
     * @param stream the stream to the file
     */
    public void read(AppGUI w, String fileName, int fileLength, FileInputStream stream) {
        // Only the tracking scope and the progress are closed here; the stream stays open for the
        // caller.
        try (var input = TextEncoding.track();
             var progress = new FileProgress(w, "Reading File...", fileLength)) {
            List<String> words = TextFiles.readWords(stream, gCurrentFileEncoding,
                    gConvertToLowerCase, criteria.caseLocale(), progress::update);
            if (w != null) {
                SwingTasks.run(() -> {
                    // As in loadSourceFile, the detected encoding is stored only if the window
                    // accepts the words.
                    if (w.applyValidatedSource(words)) sourceInputEncoding = input.encoding();
                });
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error in read(): {0}", e.toString());
        }
    }

    /**
     * Resets the maximum source string length and the number of letters to
     * change.
     */
    public void resetMaxSourceStringLength() {
        // Zero lets the next setMaxSourceStringLength call with any non-empty word raise the
        // maximum.
        this.gMaxSourceStringLength = 0;  
        criteria.setMaxNumberOfLettersToChange(1);
        criteria.setNumberOfLettersToChange(1);
    }

    /**
     * Check if the current length of word is larger than the current 
     * this.gMaxSourceStringLength.
     * 
     * @param w word
     */
    public void setMaxSourceStringLength(String w) {
        int length = criteria.units(w).size();
        // The maximum only grows. For example, with the maximum at 3, a 5-unit word sets it and
        // the allowed letters to change to 5, and a later 4-unit word leaves both alone.
        if (length > gMaxSourceStringLength) {
            this.gMaxSourceStringLength = length;
            criteria.setMaxNumberOfLettersToChange(this.gMaxSourceStringLength);   
        }
    }

    /**
     * @return the maximum string length in the source words
     */
    public int getMaxSourceStringLength() {
        return this.gMaxSourceStringLength;
    }

    // -----------------------------------------------------------
    
    /**
     * Save pseudowords to file using the current file path. The current
     * pseudoword list is snapshotted on the EDT; the file write happens on a
     * background thread.
     * @param w AppGUI
     */
    public void cmdSaveFile(AppGUI w) {
        JFileChooser fc = new JFileChooser(gCurrentPath);
        fc.setAcceptAllFileFilterUsed(false);
        configureExportChooser(fc, "pseudowords");
        // Open a file selection dialog box to specify the output file.
        int returnVal = FileDialogs.showSave(fc, w);
        if (returnVal != JFileChooser.APPROVE_OPTION) return;

        // The format's extension is enforced on the chosen path, so the file actually written may
        // differ from the one the chooser returned.
        File outFile = TabularExport.withExtension(
                fc.getSelectedFile().toPath(), exportFormat).toFile();
        if (FileDialogs.usesNative() && outFile.equals(fc.getSelectedFile())) {
            // Native AWT chooser already confirmed any file it returned.
        } else if (outFile.exists() && JOptionPane.showConfirmDialog(w,
                "Replace " + outFile.getName() + "?", "Replace Existing File",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        gCurrentPath = outFile.getPath();

        // The list and the export options are taken on the EDT before the worker starts, so later
        // edits or settings changes do not affect this save. List.copyOf rejects null elements.
        List<String> words = List.copyOf(w.getPseudoWordList());
        var options = exportOptions(nonwordInputEncoding);
        new SwingWorker<Void, Void>() {
            @Override protected Void doInBackground() throws IOException {
                exportNonwords(outFile.toPath(), words, options);
                return null;
            }

            @Override protected void done() {
                // get() rethrows any failure from doInBackground wrapped in ExecutionException,
                // and its cause's message is shown. Interruption is restored rather than
                // swallowed.
                try { get(); }
                catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
                catch (ExecutionException ex) {
                    JOptionPane.showMessageDialog(w,
                            LineSpacing.message(ex.getCause().getMessage()),
                            "Unable to Save", JOptionPane.ERROR_MESSAGE);
                }
            }
        }.execute();
    }

    /**
     * Save pseudoword list to file.
     * @param w AppGUI
     * @param outFile File
     */
    public void saveFile(AppGUI w, File outFile) {
        // The word list is read on the EDT through SwingTasks.call, while the file is written on
        // the calling thread.
        List<String> words = SwingTasks.call(w::getPseudoWordList);
        var options = exportOptions(nonwordInputEncoding);
        try {
            exportNonwords(outFile.toPath(), words, options);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Unable to save nonwords", e);
            if (w != null) SwingTasks.run(() -> JOptionPane.showMessageDialog(w,
                    LineSpacing.message(e.getMessage()), "Unable to Save",
                    JOptionPane.ERROR_MESSAGE));
        }
    }

    static void exportNonwords(Path path, List<String> words, TabularExport.Options options)
            throws IOException {
        // If any word contains a Han pseudocharacter, the whole list goes to HanGlyphExport
        // instead of the tabular writer.
        if (words.stream().anyMatch(HanPseudocharacters::contains)) {
            HanGlyphExport.write(path, words, options);
            return;
        }
        // Otherwise the output is a single sheet named Nonwords with the header String and one row
        // per word, in list order.
        TabularExport.write(path, options, "Nonwords", List.of("String"), rows -> {
            for (String word : words) rows.row(List.of(word));
        }, () -> false);
    }

    /**
     * Writes the pseudoword list to a stream, one word per line.
     * @param w AppGUI
     * @param stream PrintStream
     */
    public void writeList(AppGUI w, PrintStream stream) {
        List<String> words = SwingTasks.call(w::getPseudoWordList);
        // The stream is neither flushed nor closed here; the caller owns it.
        for (String word : words) stream.println(word);
    }
    
    /**
     * Brings up a file selection dialog for the source exclusion file. The file
     * gets loaded in a MyThread.
     * 
     * @param w the GUI
     */
    public void cmdExcludeFromSource(AppGUI w) {
        JFileChooser fc;
        fc = new JFileChooser(gCurrentPath);
        JComboBox<String> jc = new JComboBox<>();
        fc.setAccessory(addFileEncodingInfoPanel(jc));
        fc.setDialogTitle("Select Source Exclusion File...");
        // Unlike the source dialog, this one offers only plain text files.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt");
        fc.setFileFilter(filter);
        int returnVal = FileDialogs.showOpen(fc, w);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File inputFile = fc.getSelectedFile();
            gCurrentPath = inputFile.getPath();
            if (!FileDialogs.usesNative()) gCurrentFileEncoding =
                    TextEncoding.setting((String) jc.getSelectedItem());
            // The file is loaded on a MyThread, so this method returns right after the dialog
            // closes.
            MyThread t = new MyThread();
            t.setPseudoPointers(this, w);
            t.setFunction(MyThread.Type.LOAD_EXCLUDE_FILE);
            t.setFile(inputFile);
            t.start();
        }             
    }
    
    /**
     * Loads the source exclusion file files, and removes all words in
     * the exclusion list from the sourceWordList.
     *
     * @param w the GUI
     * @param inputFile File
     *
     */
    public void loadExcludeFile(AppGUI w, File inputFile) {
        String fileName = inputFile.getName();
        long fileLength = inputFile.length();
        try (FileInputStream stream = new FileInputStream(inputFile)) {
            // The stream is closed by the try block once the exclusion has been read; I/O errors
            // are only logged.
            readAndExcludeFromSource(w, fileName, (int) fileLength, stream);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "IOException: {0}", e.toString());
        }
    }

    /**
     * @param w the GUI
     * @param fileName the file's name
     * @param fileLength the file's length
     * @param stream the stream to the file
     */
    public void readAndExcludeFromSource(AppGUI w, String fileName, int fileLength, FileInputStream stream) {
        try (var progress = new FileProgress(w, "Reading File...", fileLength)) {
            List<String> inputWords = TextFiles.readWords(stream, gCurrentFileEncoding,
                    gConvertToLowerCase, criteria.caseLocale(), progress::update);
            // A HashSet gives constant-time lookups when the source list is filtered below.
            Set<String> excluded = new HashSet<>(inputWords);
            var warning = detectLanguageMismatch(fileName, selectedLanguageForDetection(),
                    inputWords);
            // A detected language mismatch asks the user first; if resolveLanguageWarning returns
            // false, the source list is left untouched.
            if (warning != null && !SwingTasks.call(() ->
                    AppGUI.resolveLanguageWarning(w, this, w, warning))) return;
            SwingTasks.run(() -> {
                List<String> words = w.getSourceList();
                // Every source entry that exactly matches an excluded word is removed, including
                // all of its duplicates.
                words.removeIf(excluded::contains);
                w.setSourceList(words);
                // The maximum length is recomputed because removed words may have been the longest
                // ones; the allowed letters to change then follow the new maximum.
                w.calcMaxSourceStringLength();
                criteria.setMaxNumberOfLettersToChange(this.gMaxSourceStringLength);
            });
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error reading exclusion file: {0}", e.toString());
        }
    }

    // -----------------------------------------------------------
    // Generate Pseudowords
    
    /**
     * Starts generating pseudowords in a MyThread unless an import or a
     * generation is running or the criteria are invalid.
     * 
     * @param w the GUI.
     */
    public void cmdGenerate(AppGUI w) {
        SwingTasks.run(() -> {
            // The checks and the thread start run together on the EDT, so two quick generate
            // commands cannot both see no live thread and start twice. A blocked request is
            // ignored without a message.
            if (w.isSourceImportRunning() || w.isCriteriaImportRunning()
                    || w.hasInvalidCriteria()
                    || gGenerateThread != null && gGenerateThread.isAlive()) {
                return;
            }
            // The thread is stored before start so generateWords can read its stopGenerating flag
            // from the start.
            gGenerateThread = new MyThread();
            gGenerateThread.setPseudoPointers(this, w);
            gGenerateThread.setFunction(MyThread.Type.GENERATE);
            w.setNowGenerating(true);  
            w.setWaitCursor();
            gGenerateThread.start();    
        });
    }
    
    /**
     * Starts generating all possible pseudowords in a MyThread unless an
     * import or a generation is running or the criteria are invalid.
     * 
     * @param w the GUI.
     */
    public void cmdGenerateAll(AppGUI w) {
        SwingTasks.run(() -> {
            if (w.isSourceImportRunning() || w.isCriteriaImportRunning()
                    || w.hasInvalidCriteria()
                    || gGenerateThread != null && gGenerateThread.isAlive()) {
                return;
            }
            // Same guards as cmdGenerate; only the function passed to MyThread differs.
            gGenerateThread = new MyThread();
            gGenerateThread.setPseudoPointers(this, w);
            gGenerateThread.setFunction(MyThread.Type.GENERATE_ALL);
            w.setNowGenerating(true);  
            w.setWaitCursor();
            gGenerateThread.start();    
        });
    }

    /**
     * Generates a random sample of pseudowords.
     * 
     * @param gui the GUI
     */
    public void generate(AppGUI gui) {
        generateWords(gui, false);
    }
    
    /**
     * Generates all possible pseudowords.
     * 
     * @param gui the GUI
     */
    public void generateAllPossiblePseudoWords(AppGUI gui) {
        generateWords(gui, true);
    }

    public String generatePseudoWordString(AppGUI w, List<String> targetL,
            String sourceStr, int numberOfReplacements) {
        // The letter count comes from criteria.getNumberOfLettersToChange(); a null search result
        // becomes the unavailable marker or an empty string.
        CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
        String result = search.substitute(criteria.getNumberOfLettersToChange(), false);
        return result == null ? unavailableWord(sourceStr) : result;
    }
    
    /**
     * Generates a random sample or all possible pseudowords.
     * 
     * @param gui the GUI
     * @param all generate all or only a random sample?
     */
    private void generateWords(AppGUI gui, boolean all) {
        List<String> target = new ArrayList<>();
        Set<Integer> unavailableRows = new HashSet<>();
        // When a random sample is appended to the existing list, the existing nonword encoding is
        // merged with the source's. For full generation, or when the list is cleared, the source's
        // encoding is used alone.
        InputEncoding generatedEncoding = !all && !Pseudo.gClearNonWordListWhenGeneratingNonwords
                ? nonwordInputEncoding.merge(sourceInputEncoding) : sourceInputEncoding;
        // At least one attempt is allowed even when gMaxIterations is zero or negative.
        int attemptLimit = Math.max(1, Pseudo.gMaxIterations);
        // One-element arrays let the lambdas below update counters that must otherwise be
        // effectively final.
        int[] limitedCount = {0};
        List<String> limitedExamples = new ArrayList<>();
        try {
            List<String> source = SwingTasks.call(gui::getSourceList);
            if (all) {
                // One accepted set is handed to every enumerator, so all sources share it during
                // the run.
                Set<String> accepted = new HashSet<>();
                long[] lastUpdate = {0L};
                SwingTasks.run(() -> gui.setGeneratingAllStatus(0, source.size()));
                for (int sourceIndex = 0; sourceIndex < source.size(); sourceIndex++) {
                    if (Thread.currentThread().isInterrupted()
                            || gGenerateThread != null && gGenerateThread.stopGenerating) return;
                    // A copy of the loop index, because the candidate callback needs an
                    // effectively final value.
                    int completedSources = sourceIndex;
                    new CandidateEnumerator(this, source.get(sourceIndex), accepted, candidate -> {
                        target.add(candidate);
                        long now = System.nanoTime();
                        // Status updates during enumeration are throttled to at most one every
                        // 100,000,000 ns, which is 0.1 s, so large outputs do not flood the EDT.
                        if (now - lastUpdate[0] >= 100_000_000L) {
                            SwingTasks.run(() -> gui.setGeneratingAllStatus(completedSources,
                                    source.size()));
                            lastUpdate[0] = now;
                        }
                    }).enumerate();
                    // The stop check is repeated after each enumeration. The return still goes
                    // through the finally block, so candidates collected so far are shuffled and
                    // shown.
                    if (Thread.currentThread().isInterrupted()
                            || gGenerateThread != null && gGenerateThread.stopGenerating) return;
                    int completed = sourceIndex + 1;
                    SwingTasks.run(() -> gui.setGeneratingAllStatus(completed, source.size()));
                }
                return;
            }
            // When the list is not cleared, the previous words and their unavailable row indices
            // are kept, and new candidates are appended after them.
            if (!Pseudo.gClearNonWordListWhenGeneratingNonwords) {
                AppGUI.PseudowordSnapshot previous = SwingTasks.call(gui::pseudowordSnapshot);
                target.addAll(previous.words());
                unavailableRows.addAll(previous.unavailableRows());
            }
            for (String w : source) {
                if (Thread.currentThread().isInterrupted()
                        || gGenerateThread != null && gGenerateThread.stopGenerating) return;
                // generateOne applies the attempt limit; its result records whether the limit
                // stopped the search.
                GenerationAttempt result = generateOne(target, w, attemptLimit);
                if (Thread.currentThread().isInterrupted()
                        || gGenerateThread != null && gGenerateThread.stopGenerating) return;
                if (result.limitReached()) {
                    limitedCount[0]++;
                    // At most five source words are kept as examples for the attempt-limit
                    // warning, while the count covers all of them.
                    if (limitedExamples.size() < 5) limitedExamples.add(w);
                }
                String candidate = result.candidate();
                // A candidate counts as unavailable when it is null, empty or exactly the "<word>"
                // marker for its source.
                boolean unavailable = candidate == null || candidate.isEmpty()
                        || candidate.equals("<" + w + ">");
                // Empty results are not added, so hidden failures leave no row. A marker is added
                // and its index recorded; for example, with three words already in the list, the
                // marker lands at row 3.
                if (candidate != null && !candidate.isEmpty()) {
                    if (unavailable) unavailableRows.add(target.size());
                    target.add(candidate);
                    int count = target.size();
                    SwingTasks.run(() -> gui.setGeneratingStatus(count, source.size()));
                }
            }
        } catch (CancellationException expected) {
        } finally {
            // Only full generation is shuffled, so its list does not follow source order; sample
            // results keep source order.
            if (all) Collections.shuffle(target, rnd);
            // The interrupt flag is cleared before the EDT hand-off and restored afterwards, so
            // SwingTasks.run is called with the flag clear.
            boolean interrupted = Thread.interrupted();
            try {
                SwingTasks.run(() -> {
                    // The new encoding is stored on the EDT together with the list it describes.
                    nonwordInputEncoding = generatedEncoding;
                    try {
                        gui.setPseudoWordList(target, unavailableRows);
                    } finally {
                        gui.setNormalCursor();
                        gui.setNowGenerating(false);
                    }
                });
            } finally {
                if (interrupted) Thread.currentThread().interrupt();
            }
            // The attempt-limit warning is shown only for sample generation that ran to the end
            // without interruption or a stop, and only when at least one source hit the limit.
            if (!all && limitedCount[0] > 0 && !interrupted
                    && (gGenerateThread == null || !gGenerateThread.stopGenerating)) {
                int count = limitedCount[0];
                List<String> examples = List.copyOf(limitedExamples);
                // invokeLater shows the warning after the list update, and only if the window is
                // still showing.
                SwingUtilities.invokeLater(() -> {
                    if (gui.isShowing()) gui.showAttemptLimitWarning(
                            attemptLimit, count, examples);
                });
            }
        }
    }

    /**
     * limitReached is true only when no candidate was found and the search reported that it ran
     * out of attempts.
     */
    private record GenerationAttempt(String candidate, boolean limitReached) { }

    private GenerationAttempt generateOne(List<String> target, String word,
            int attemptLimit) {
        CandidateSearch search = new CandidateSearch(this, word, target, attemptLimit);
        // The exhaustive switch picks the operation from the current creation method, each with
        // its own count from the criteria.
        String candidate = switch (criteria.getCreationMethod()) {
            case SUBSTITUTION -> search.substitute(
                    criteria.getNumberOfLettersToChange(), false);
            case TRANSPOSITION -> search.transpose();
            case DELETION -> search.delete(
                    criteria.getNumberOfLettersToDelete());
            case ADDITION -> search.add(
                    criteria.getNumberOfLettersToAdd());
            case INSERTION -> search.insert(
                    criteria.getNumberOfLettersToInsert());
        };
        return new GenerationAttempt(candidate == null
                ? unavailableWord(word) : candidate, candidate == null && search.limitReached());
    }

    private String unavailableWord(String source) {
        // For example, the source "cat" becomes "<cat>" when unavailable results are shown;
        // otherwise the empty string is returned, and generateWords then drops the row.
        return Pseudo.gShowUnableToFindPseudoword ? "<" + source + ">" : "";
    }
    
    
    // ----------------------------------------------------------- 
        
    /**
     * Check if the positions in posV cannot be filled from the list.
     * @param theList List to check
     * @param posV Position in theList
     * @param numberOfPositions Number of positions
     * @return True if the positions cannot all be filled, false otherwise
     */
    public boolean emptyListAtPositions(List<String> theList, List<Integer> posV, int numberOfPositions) {
        // Returns true (cannot fill) when numberOfPositions is zero or less, or when posV holds
        // fewer entries than needed.
        boolean empty = true;
        // posV may hold fewer positions than numberOfPositions
        if (numberOfPositions > 0 && posV.size() >= numberOfPositions) { 
            int n = 0;
            for (String letters : theList) {
                if (!letters.isEmpty()) n++;
            }
            Set<Integer> fixed = new HashSet<>();
            for (int p=0; p<numberOfPositions; p++) {
                // Positions are 1-based. For example, with the list ["ab","","c"] and positions
                // [1,-1], position 1 is non-empty and -1 is skipped; two non-empty entries cover
                // two positions, so the result is false. Positions [2,...] or [1,1] return true,
                // for an empty entry and a repeat respectively.
                int position = posV.get(p);
                // -1 stands for any position
                if (position != -1 &&
                  (position < 1 || position > theList.size()
                    || theList.get(position - 1).isEmpty()
                    || !fixed.add(position))) { 
                    return true;
                }
            }
            // Even when every fixed position is valid, there must be at least as many non-empty
            // entries as positions requested.
            if (n >= numberOfPositions) empty = false;
        }
        return empty;
    }
    
    /**
     * Return a random letter.
     * @param theList List of alphabets or vowels.
     * @param n position of the alphabet in theList
     * @param currentChar current letter that needs to be replaced.
     * @return a random letter from theList at position n
     */
    public char replaceLetter(List<String> theList, int n, char currentChar) {
        char newChar = '.';
        // The alphabet string at n is a pool that shrinks with each call, and it is written back
        // into theList so later calls for the same position cannot draw the same letter.
        String alphabet = theList.get(n);
        // Pick a letter from the alphabet.
        int lenAlpha = alphabet.length();
        if (lenAlpha > 0) {
            // '.' is returned only when the pool at n is already empty.
            int index = rnd.nextInt(lenAlpha);
            newChar = alphabet.charAt(index);
            // A draw equal to the current letter removes that letter from the pool and draws
            // again. For example, with the pool "abc" and current 'b', drawing 'b' leaves "ac"; a
            // second draw of 'a' returns 'a' and stores "c".
            while (lenAlpha > 0 && newChar == currentChar) {
                alphabet = alphabet.substring(0, index) + 
                        alphabet.substring(index+1);
                lenAlpha = alphabet.length();
                if (lenAlpha > 0) {
                    index = rnd.nextInt(lenAlpha);
                    newChar = alphabet.charAt(index);  
                }
            }
            // The letter being returned is also removed from the pool.
            if (lenAlpha > 0) {
                alphabet = alphabet.substring(0, index) + alphabet.substring(index+1);
            }
            // Put alphabet back into the list.
            theList.set(n, alphabet);
        }
        return newChar;
    }
    
    /**
     * Used for substitution method to check if a character is a vowel or a
     * consonant.
     * 
     * @param c Character to check
     * @return True if c is a vowel, False otherwise
     */
    public boolean isVowel(char c) {
        return isVowel(String.valueOf(c));
    }
    
    /**
     * Used for substitution method to check if a character is a vowel or a
     * consonant.
     *
     * @param c String to check
     * @return True if c is a vowel, False otherwise
     */
    public boolean isVowel(String c) {
        // The input is normalized before the lookup, and the vowels come from the source vowels
        // split into graphemes, so a composed and a decomposed form match alike.
        String normalized = TextUnits.normalize(c);
        List<String> vowels = TextUnits.graphemes(criteria.getSourceVowels());
        if (vowels.contains(normalized)) return true;
        // An empty normalized string that did not match above is not a vowel.
        if (normalized.isEmpty()) return false;
        int base = normalized.codePointAt(0);
        Character.UnicodeScript script = Character.UnicodeScript.of(base);
        // Only for the Adlam and N'Ko scripts, a base letter followed only by combining marks
        // counts as a vowel when the base letter alone is in the vowel list.
        return (script == Character.UnicodeScript.ADLAM
                || script == Character.UnicodeScript.NKO)
                && normalized.codePoints().skip(1).allMatch(cp -> {
                    int type = Character.getType(cp);
                    return type == Character.NON_SPACING_MARK
                            || type == Character.COMBINING_SPACING_MARK
                            || type == Character.ENCLOSING_MARK;
                })
                && vowels.contains(new String(Character.toChars(base)));
    }
    
    /**
     * Generate pseudoword by transposing two letters. 
     * 
     * @param w AppGUI
     * @param targetL Target Word List
     * @param sourceStr Source Word
     * @param numberOfReplacements not used
     * @return  The new pseudo word
     */
    public String generatePseudoWordStringTP(AppGUI w, List<String> targetL, 
            String sourceStr, int numberOfReplacements) {
        // A null result from the transposition search becomes the unavailable marker or an empty
        // string.
        CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
        String result = search.transpose();
        return result == null ? unavailableWord(sourceStr) : result;
    }
    
    
    // Generate pseudoword using logographic characters   
    /**
     * Generate new pseudoword by substituting logographic characters.
     * 
     * @param w AppGUI
     * @param targetL Target List
     * @param sourceStr Source string
     * @param numberOfReplacements Number of characters to substitute
     * @return New pseudoword
     */
    public String generatePseudoWordStringWithLogographics(AppGUI w, 
            List<String> targetL, String sourceStr, int numberOfReplacements) {
        CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
        // Unlike generatePseudoWordString, the count comes from the argument, and the second
        // argument true selects the logographic substitution path.
        String result = search.substitute(numberOfReplacements, true);
        return result == null ? unavailableWord(sourceStr) : result;
    }
    
    /**
     * Return a random character.
     * @param theList List of alphabets or vowels.
     * @param n position of the alphabet in theList
     * @param currentChar Current char
     * @return A random character
     */
    public char replaceCharacter(List<List<Character>> theList, int n, 
            char currentChar) {
        char newChar = '.';
        // Works like replaceLetter, but on lists of Characters: elements are removed from the
        // inner list in place, so it shrinks across calls.
        List<Character> charList = theList.get(n);
        // Pick a letter from the alphabet.
        int lenAlpha = charList.size();
        if (lenAlpha > 0) {
            int index = rnd.nextInt(lenAlpha);
            newChar = charList.get(index);
            // newChar is a char, so each list element is unboxed and compared by value.
            while (lenAlpha > 0 && newChar == currentChar) {
                charList.remove(index);
                lenAlpha = charList.size();
                if (lenAlpha > 0) {
                    index = rnd.nextInt(lenAlpha);
                    newChar = charList.get(index); 
                }
            }
            // The returned character leaves the pool, so later calls at n cannot return it again.
            if (lenAlpha > 0) charList.remove(index);
            // Put alphabet back into the list.
            theList.set(n, charList);
        }
        return newChar;
    }
    
    /**
     * Check if list is empty.
     * @param theList List to check
     * @param lenStr Length of list
     * @return True is list is empty, False if not
     */
    public boolean emptyCharList(List<List<Character>> theList, int lenStr) {
        // True only when the number of empty inner lists equals lenStr exactly. For example, with
        // three inner lists of which two are empty, lenStr 2 gives true and lenStr 3 gives false.
        boolean empty = false;
        int n = 0;
        for (ListIterator<List<Character>> it = theList.listIterator(); it.hasNext();) {
            List<Character> list = it.next();
            if (list.isEmpty()) n++;
        }
        if (n == lenStr) empty = true;
        return empty;
    }
    
    /**
     * Check if pseudoword follows some of the constraints.
     * @param w AppGUI
     * @param pw PseudoWord
     * @return true if one or more constraints fail, false if okay
     */
    public boolean checkPseudoWordConstraints(AppGUI w, String pw) {
        boolean pwNotOkay = false;
        // The checks short-circuit in the order bigrams, trigrams and lexicon; the first failure
        // skips the rest.
        if (criteria.checkBigrams) pwNotOkay = !criteria.checkPseudowordBigrams(pw);
        if (!pwNotOkay && criteria.checkTrigrams) pwNotOkay = !criteria.checkPseudowordTrigrams(pw);
        // The lexicon result is used directly, while the bigram and trigram results are negated,
        // so a true lexicon result counts as a failure.
        if (!pwNotOkay && criteria.checkLexicons) pwNotOkay = criteria.checkPseudowordInLexicon(pw);
        return pwNotOkay;
    }
    
    /**
     * Generate pseudoword by deleting letters. 
     * 
     * @param w AppGUI
     * @param targetL Target Word List
     * @param sourceStr Source Word
     * @param numberOfReplacements not used
     * @return The new pseudo word
     */
    public String generatePseudoWordStringDEL(AppGUI w, List<String> targetL, 
            String sourceStr, int numberOfReplacements) {
        CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
        // The deletion count comes from the criteria; a null result becomes the unavailable marker
        // or an empty string.
        String result = search.delete(criteria.getNumberOfLettersToDelete());
        return result == null ? unavailableWord(sourceStr) : result;
    }
    
    /**
     * Generate pseudoword by adding letters.
     * 
     * @param w AppGUI
     * @param targetL Target Word List
     * @param sourceStr Source Word
     * @param numberOfAdditions Number of letters to add
     * @return The new pseudo word
     */
    public String generatePseudoWordStringADD(AppGUI w, List<String> targetL, 
            String sourceStr, int numberOfAdditions) {
        CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
        // The addition count comes from the argument rather than from the criteria.
        String result = search.add(numberOfAdditions);
        return result == null ? unavailableWord(sourceStr) : result;
    }

    /**
     * get Alphabet string
     * 
     * @return Alphabet
     */
    public String getAlphabet() {
        String alphabet = "";
        // The alphabet follows the substitution/addition/insertion type; any other type returns an
        // empty string.
        switch (criteria.getTypeOfSubstitutionAdditionInsertion()) {
            case VOWELS_AND_CONSONANTS -> alphabet = criteria.getAlphabet();
            case VOWELS -> alphabet = criteria.getVowels();
            case CONSONANTS -> alphabet = criteria.getConsonants();
            default -> { }
        }
        return alphabet;
    }
    
    /**
     * Check if all lists are empty.
     * @param theList List to check
     * @return True is list is empty, False if not
     */
    public boolean emptyLists(List<String> theList) {
        boolean empty = false;
        int n = 0;
        int c = 0;
        for (ListIterator<String> i = theList.listIterator(); i.hasNext();) {
            String s = i.next();
            if (s.equals("")) c++;
            n++;
        }
        // An empty list returns false; the result is true only for a non-empty list whose entries
        // are all "". For example, ["",""] gives true and ["","a"] gives false.
        if (c > 0 && c == n) empty = true;
        return empty;
    }
    
    /**
     * Return a random letter from the Alphabet, and remove it from the list.
     * @param theList List of alphabets or vowels.
     * @param n position of the alphabet in theList
     * @return a random letter
     */
    public char getLetter(List<String> theList, int n) {
        char newChar = '.';
        // Unlike replaceLetter, there is no check against a current letter; a random letter is
        // drawn and removed from the pool at n. '.' is returned when that pool is empty.
        String alphabet = theList.get(n);
        //  Pick a letter from the alphabet.
        int lenAlpha = alphabet.length();
        if (lenAlpha > 0) {
            int index = rnd.nextInt(lenAlpha);
            newChar = alphabet.charAt(index);
            alphabet = alphabet.substring(0,index) + 
                    alphabet.substring(index+1);
            // Put alphabet back into the list.
            theList.set(n, alphabet);

        }
        return newChar;
    }
    
    /**
     * Generate pseudoword by inserting letters.
     * 
     * @param w AppGUI
     * @param targetL Target Word List
     * @param sourceStr Source Word
     * @param numberOfAdditions Number of letters to insert
     * @return The new pseudo word
     */
    public String generatePseudoWordStringINS(AppGUI w, List<String> targetL, 
            String sourceStr, int numberOfAdditions) {
        CandidateSearch search = new CandidateSearch(this, sourceStr, targetL);
        String result = search.insert(numberOfAdditions);
        return result == null ? unavailableWord(sourceStr) : result;
    }
    //  Appends each letter in turn to the original word and keeps the
    //  results that pass the checks.
    public List<String> findAddition(AppGUI w, List<String> allPseudoWords, 
            String originalWord, List<String> letters, int pos) {
        
        // A fresh builder is made on each call, so each candidate is the original word plus
        // exactly one letter. For example, "ca" with ["t","r"] tests "cat" and then "car".
        StringBuilder sb = new StringBuilder(originalWord);
        boolean ok;
        
        if (letters != null && !letters.isEmpty()) {
            String letter = letters.get(0);
            // The caller's letters list is consumed from the front, and the recursion goes one
            // level deep per letter.
            letters.remove(0);
            sb.append(letter);

            ok = checkPseudoWord(w, allPseudoWords, originalWord, sb.toString());
            // Passing candidates are collected in allPseudoWords, which is both modified and
            // returned.
            if (ok) allPseudoWords.add(sb.toString());
            return findAddition(w, allPseudoWords, originalWord, letters, pos);
        } else {
            return allPseudoWords;
        }
    }
    
    // Check if a pseudoword needs to added to the list.
    //    PARAMS   originalWord  When adding or inserting this is the word
    //                           without the added or inserted character.
    private boolean checkPseudoWord(AppGUI w, List<String> allPseudoWords, 
        String originalWord, String pseudoWord) {
        //  Check if the pseudoword does not equal to originalWord.
        boolean ok = true;

        // A candidate equal to the source word, or one already in the list, is rejected before any
        // constraint is checked.
        if (pseudoWord.equals(originalWord)) ok = false;
        if (ok && allPseudoWords.size() > 0) ok = !allPseudoWords.contains(pseudoWord);

        // Candidates containing '.' are not checked against the constraints.
        if (ok && !pseudoWord.contains(".")) ok = !checkPseudoWordConstraints(w, pseudoWord);
        return ok;
    } 
       
}
