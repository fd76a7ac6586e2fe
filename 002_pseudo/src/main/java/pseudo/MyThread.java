package pseudo;

import java.io.File;

/**
 * The background thread for generating nonwords and for the file loads and saves started without
 * their windows' own workers. Its {@link Type} names the App or Criteria method that it runs.
 */
final class MyThread extends Thread {
    enum Type {
        GENERATE, GENERATE_ALL, LOAD_EXCLUDE_FILE, LOAD_FILE_XGRAMS, SAVE_FILE_XGRAM,
        LOAD_CHAR_DATABASE, LOAD_LEXICON
    }

    /** Set on the event thread by Stop; the generating loops poll it. */
    volatile boolean stopGenerating = false;

    private App app;
    private AppGUI appGUI;
    private Criteria criteria;
    private CriteriaGUI criteriaGUI;
    private XgramsGUI xgramsGUI;
    private Type function;
    private File file;
    private XgramType type;

    MyThread() {
        super("pseudo-worker");
    }

    void setPseudoPointers(App app, AppGUI gui) {
        this.app = app;
        this.appGUI = gui;
    }

    void setCriteriaPointers(Criteria criteria, CriteriaGUI gui) {
        this.criteria = criteria;
        this.criteriaGUI = gui;
    }

    void setCriteriaPointerXgrams(Criteria criteria, XgramsGUI gui) {
        this.criteria = criteria;
        this.xgramsGUI = gui;
    }

    void setFunction(Type function) { this.function = function; }

    void setFile(File file) { this.file = file; }

    void setType(XgramType type) { this.type = type; }

    @Override
    public void run() {
        switch (function) {
            case GENERATE -> app.generate(appGUI);
            case GENERATE_ALL -> app.generateAllPossiblePseudoWords(appGUI);
            case LOAD_EXCLUDE_FILE -> app.loadExcludeFile(appGUI, file);
            case LOAD_FILE_XGRAMS -> criteria.loadFileForXgrams(criteriaGUI, file);
            case SAVE_FILE_XGRAM -> criteria.saveXgramFile(xgramsGUI, file, type);
            case LOAD_CHAR_DATABASE -> criteria.loadFileForCharacterDB(criteriaGUI, file);
            case LOAD_LEXICON -> criteria.loadFileForWords(criteriaGUI, file);
        }
    }
}
