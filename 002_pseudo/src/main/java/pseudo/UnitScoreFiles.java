/*
 * Loads and saves the shared unit-similarity matrix through file choosers. File work runs in
 * SwingWorkers, and progress and errors go to a status consumer. A load takes a revision from App
 * before starting and applies its result only if finishUnitScoreUpdate accepts that revision, so a
 * newer load supersedes an older one. save writes a matrix to JSON. saveCsv exports App's current
 * matrix in App's export format. Both save paths ask before replacing an existing file, except
 * when a native chooser was used and no extension had to be added.
 */
package pseudo;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

final class UnitScoreFiles {
    static final String LOAD_TOOLTIP =
            "Load a visual-similarity/confusability matrix from JSON, text, CSV, or Excel.";
    static final String CLEAR_TOOLTIP =
            "Clear the shared visual-similarity/confusability matrix.";

    private UnitScoreFiles() {}

    static void load(Component owner, App app, Consumer<String> status) {
        load(owner, app, status, () -> {});
    }

    static void load(
            Component owner, App app, Consumer<String> status, Runnable onLoaded) {
        var chooser = loadChooser(app);
        // Cancelling the chooser returns without a status message.
        if (FileDialogs.showOpen(chooser, owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        loadPath(owner, app, chooser.getSelectedFile().toPath(), status, onLoaded);
    }

    static JFileChooser loadChooser(App app) {
        var chooser = new JFileChooser(app.gCurrentPath);
        chooser.setDialogTitle("Load Unit Similarities");
        chooser.setFileFilter(new FileNameExtensionFilter(
                "Unit similarity files (JSON, text, CSV, Excel)", "json", "txt", "csv", "tsv", "xlsx"));
        return chooser;
    }

    /**
     * Without an owner, a load error is reported only through status, never in a dialog.
     */
    static void loadPath(
            App app,
            Path selected,
            Consumer<String> status,
            Runnable onLoaded) {
        loadPath(null, app, selected, status, onLoaded);
    }

    static void loadPath(
            Component owner,
            App app,
            Path selected,
            Consumer<String> status,
            Runnable onLoaded) {
        // The path is made absolute so getParent yields a directory that can be stored as the next
        // chooser's start.
        Path path = selected.toAbsolutePath();
        app.gCurrentPath = path.getParent().toString();
        status.accept("Loading unit similarities…");
        // The revision is taken before the worker starts. done later uses it to decide whether
        // this load's result or error still matters.
        long revision = app.beginUnitScoreUpdate();
        // The encoding setting is read on the calling thread, so the worker uses the value from
        // when the load began.
        String inputEncoding = app.gCurrentFileEncoding;
        new SwingWorker<UnitScoreMatrix, Void>() {
            // Set in the background while the tracker is open, and applied in done only if the
            // load is accepted.
            private InputEncoding importedEncoding;

            @Override
            protected UnitScoreMatrix doInBackground() throws Exception {
                try (var input = TextEncoding.track()) {
                    var matrix = UnitScoreMatrix.load(path, inputEncoding);
                    importedEncoding = input.encoding();
                    return matrix;
                }
            }

            @Override
            protected void done() {
                try {
                    // When finishUnitScoreUpdate returns false, nothing changes: not the recorded
                    // encoding, not the callback, not the status.
                    if (app.finishUnitScoreUpdate(revision, get())) {
                        app.unitScoreInputEncoding = importedEncoding;
                        onLoaded.run();
                        status.accept("Loaded unit similarities: " + path.getFileName());
                    }
                } catch (Exception error) {
                    // An error from a superseded load is dropped silently, so it cannot overwrite
                    // the status of a newer load.
                    if (app.isUnitScoreUpdateCurrent(revision)) {
                        var message = "Could not load unit similarities: " + message(error);
                        status.accept(message);
                        // The error dialog appears only for a real owner that is still
                        // displayable.
                        if (owner != null && owner.isDisplayable()) {
                            JOptionPane.showMessageDialog(
                                    owner,
                                    LineSpacing.message(message),
                                    "Unable to Load Unit Similarities",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }.execute();
    }

    static void save(
            Component owner, App app, UnitScoreMatrix matrix, Consumer<String> status) {
        var chooser = new JFileChooser(app.gCurrentPath);
        chooser.setDialogTitle("Save Unit Similarities");
        chooser.setFileFilter(new FileNameExtensionFilter("Unit similarity files (JSON)", "json"));
        chooser.setSelectedFile(new File("unit-visual-similarity.json"));
        if (FileDialogs.showSave(chooser, owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        Path target = chooser.getSelectedFile().toPath().toAbsolutePath();
        // Any dot in the file name counts as an extension. "matrix" becomes "matrix.json", but
        // "scores.v2" is left unchanged.
        boolean addedExtension = !target.getFileName().toString().contains(".");
        if (addedExtension) {
            target = target.resolveSibling(target.getFileName() + ".json");
        }
        // The replace prompt appears only when the target exists and either the chooser was not
        // native or ".json" was added to the name.
        if ((FileDialogs.usesNative() && !addedExtension)
                || !Files.exists(target)
                || JOptionPane.showConfirmDialog(
                                owner,
                                "Replace " + target.getFileName() + "?",
                                "Replace Existing File",
                                JOptionPane.YES_NO_OPTION)
                        == JOptionPane.YES_OPTION) {
            // An effectively final copy of target for the worker to capture.
            Path path = target;
            app.gCurrentPath = path.getParent().toString();
            status.accept("Saving unit similarities…");
            // Save errors go only to status. No dialog is shown.
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    matrix.save(path);
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                        status.accept("Saved unit similarities: " + path.getFileName());
                    } catch (Exception error) {
                        status.accept("Could not save unit similarities: " + message(error));
                    }
                }
            }.execute();
        }
    }

    static void saveCsv(Component owner, App app) {
        var matrix = app.unitScoreMatrix();
        // With no matrix calculated or loaded, an information message explains how to get one and
        // nothing is exported.
        if (matrix == null) {
            JOptionPane.showMessageDialog(
                    owner,
                    "Calculate all pairs in Unit Visual Similarity or load unit similarities in "
                            + "Settings → Visual Similarity.",
                    "Save Unit Similarity",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        var chooser = new JFileChooser(app.gCurrentPath);
        chooser.setDialogTitle("Save Unit Similarity");
        app.configureExportChooser(chooser, "unit-visual-similarity");
        if (FileDialogs.showSave(chooser, owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        var requested = chooser.getSelectedFile().toPath().toAbsolutePath();
        // addedExtension is true exactly when withExtension changed the path the user chose.
        Path target = TabularExport.withExtension(requested, app.exportFormat());
        boolean addedExtension = !requested.equals(target);
        if ((FileDialogs.usesNative() && !addedExtension)
                || !Files.exists(target)
                || JOptionPane.showConfirmDialog(
                                owner,
                                "Replace " + target.getFileName() + "?",
                                "Replace Existing File",
                                JOptionPane.YES_NO_OPTION)
                        == JOptionPane.YES_OPTION) {
            Path path = target;
            app.gCurrentPath = path.getParent().toString();
            // The export options are built on the event thread, using the encoding recorded by the
            // last accepted load.
            var options = app.exportOptions(app.unitScoreInputEncoding);
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    matrix.export(path, options);
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                    } catch (Exception error) {
                        // Export failures appear in a dialog. A successful export reports nothing
                        // to status.
                        JOptionPane.showMessageDialog(
                                owner,
                                "Could not save unit similarity: " + message(error),
                                "Save Unit Similarity",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }.execute();
        }
    }

    private static String message(Exception error) {
        // Unwraps the ExecutionException that get throws. A null message becomes "Unknown error",
        // and newlines become spaces so the message fits on one status line.
        var cause = error instanceof ExecutionException ? error.getCause() : error;
        return cause.getMessage() == null
                ? "Unknown error"
                : cause.getMessage().replace('\n', ' ');
    }
}
