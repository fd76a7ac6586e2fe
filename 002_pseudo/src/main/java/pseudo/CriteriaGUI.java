package pseudo;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFrame;

/**
 * Placeholder for the criteria window: the members its callers use, not implemented yet.
 */
final class CriteriaGUI extends JFrame {
    AppGUI pseudoGUI;

    CriteriaGUI(AppGUI owner, App app) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    boolean loadLexiconFiles(List<File> files, Component owner, Consumer<Object> identity,
            Runnable done) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    void showLexiconsTab(Object identity) { throw new UnsupportedOperationException("Not implemented yet"); }

    void lexiconLoaded() { throw new UnsupportedOperationException("Not implemented yet"); }

    void loadCriteriaFiles(List<File> files, boolean xgrams) { throw new UnsupportedOperationException("Not implemented yet"); }

    void loadCharacterFile(File file) { throw new UnsupportedOperationException("Not implemented yet"); }

    void characterUnitsChanged() { throw new UnsupportedOperationException("Not implemented yet"); }

    boolean isFileImportRunning() { throw new UnsupportedOperationException("Not implemented yet"); }

    boolean hasInvalidSettings() { throw new UnsupportedOperationException("Not implemented yet"); }

    void setEditingEnabled(boolean enabled) { throw new UnsupportedOperationException("Not implemented yet"); }

    void updateAllJComboBoxes() { throw new UnsupportedOperationException("Not implemented yet"); }

    void syncWritingSystemFromCriteria() { throw new UnsupportedOperationException("Not implemented yet"); }

    void setWaitCursor() { throw new UnsupportedOperationException("Not implemented yet"); }

    void setNormalCursor() { throw new UnsupportedOperationException("Not implemented yet"); }

    void beginXgramImport() { throw new UnsupportedOperationException("Not implemented yet"); }

    void finishXgramImport() { throw new UnsupportedOperationException("Not implemented yet"); }

    void beginXgramReading(int total) { throw new UnsupportedOperationException("Not implemented yet"); }

    void updateXgramReading(int done) { throw new UnsupportedOperationException("Not implemented yet"); }

    void beginXgramCalculation(int total) { throw new UnsupportedOperationException("Not implemented yet"); }

    void updateXgramCalculation(int done, int total) { throw new UnsupportedOperationException("Not implemented yet"); }

    boolean xgramCancellationRequested() { throw new UnsupportedOperationException("Not implemented yet"); }

    void xgramCollectionCommitted() { throw new UnsupportedOperationException("Not implemented yet"); }

    FrequencyImport.MissingMode chooseMissingFrequencies(String fileName, FrequencyImport.Report report) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    FrequencyImport.MissingMode chooseLexiconFrequencies(String lexicon, int words) { throw new UnsupportedOperationException("Not implemented yet"); }

    void showZeroFrequencyError(String fileName, int count, List<Integer> lines, int words) { throw new UnsupportedOperationException("Not implemented yet"); }

    void showDuplicateWordsWarning(String fileName, FrequencyImport.Report report) { throw new UnsupportedOperationException("Not implemented yet"); }
}
