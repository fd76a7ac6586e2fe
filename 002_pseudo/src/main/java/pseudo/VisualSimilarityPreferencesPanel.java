/*
 * Swing settings panel that keeps its controls in step with App's visual-similarity settings, unit
 * score matrix and export format. App changes reach the panel through four listeners registered in
 * the constructor and are applied by refreshSettings, updateMatrix and refreshExport; user choices
 * go back to App and are saved to preferences. The updating flag stops those programmatic
 * refreshes from echoing back as user edits. Model discovery runs in a SwingWorker against the
 * configured server, and only the newest worker may update the model list. cleanup must be called
 * when the panel is discarded, to remove the listeners, dispose the matrix dialog and cancel
 * discovery.
 */
package pseudo;

import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

final class VisualSimilarityPreferencesPanel extends JPanel {
    final JComboBox<OldVisualSource> source = new JComboBox<>(OldVisualSource.values());
    final JComboBox<String> models = new JComboBox<>();
    final JButton refresh = new JButton("Refresh Models");
    final JButton show = new JButton("Show Similarity Matrix");
    final JButton load = new JButton("Load Unit Similarities…");
    final JButton clear = new JButton("Clear Unit Similarities");
    final JButton saveCsv = new JButton("Export Matrix…");
    final JLabel matrixInfo = new JLabel();
    final JLabel status = new JLabel(" ");
    private final App app;
    /**
     * The open matrix dialog, reused only while displayedMatrix is the same instance that App
     * currently holds.
     */
    private JDialog matrixDialog;
    private UnitScoreMatrix displayedMatrix;
    /**
     * True while code is setting the combo boxes itself, so their action listeners do not write
     * the value back and save preferences.
     */
    private boolean updating;
    /**
     * Set while an export dialog is queued or open, so a second click cannot open another one.
     */
    private boolean choosingCsv;
    /**
     * The running discovery worker, or null when idle; while it is set, the refresh button and the
     * model list stay disabled.
     */
    private SwingWorker<List<String>, Void> discovery;
    /**
     * Listeners are kept in fields because each evaluation of a method reference may create a new
     * object, and cleanup has to remove the same instances it registered.
     */
    private final Runnable matrixListener = this::updateMatrix;
    private final Runnable settingsListener = this::refreshSettings;
    private final Runnable exportListener = this::refreshExport;
    private final Runnable serverListener = this::discoverModels;
    /**
     * Kept as a field so addVisualModelSettings can append controls after construction.
     */
    private final JPanel modelSection;

    VisualSimilarityPreferencesPanel(App app, JComboBox<VisualScoreMethod> scoreMethod) {
        this.app = app;
        modelSection = section("Visual Decision Model");
        setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel oldSection = section("OLD Visual Similarity");
        JPanel sourceRow = row();
        sourceRow.add(new JLabel("Method:"));
        sourceRow.add(source);
        oldSection.add(sourceRow);
        add(oldSection);
        add(Box.createVerticalStrut(8));
        JPanel matrixSection = section("Unit Similarity Matrix");
        JPanel matrixRow = row();
        matrixRow.add(show);
        matrixRow.add(load);
        matrixRow.add(clear);
        matrixSection.add(matrixRow);
        JPanel infoRow = row();
        infoRow.add(saveCsv);
        infoRow.add(matrixInfo);
        matrixSection.add(infoRow);
        add(matrixSection);
        add(Box.createVerticalStrut(8));
        JPanel scoreRow = row();
        scoreRow.add(new JLabel("Similarity score:"));
        scoreRow.add(scoreMethod);
        modelSection.add(scoreRow);
        JPanel modelRow = row();
        modelRow.add(new JLabel("Vision decision model:"));
        // The prototype fixes the combo box width no matter which model names are loaded.
        models.setPrototypeDisplayValue("clef-flash:latest     ");
        modelRow.add(models);
        modelRow.add(refresh);
        modelSection.add(modelRow);
        JPanel statusRow = row();
        statusRow.add(status);
        modelSection.add(statusRow);
        add(modelSection);

        show.setToolTipText("Show the shared visual-similarity matrix (also called a confusion matrix).");
        saveCsv.setToolTipText("Export the unit similarity matrix as CSV or Excel, using Settings → General.");
        load.setToolTipText("Load a visual-similarity/confusability matrix from JSON, text, CSV, or Excel.");
        clear.setToolTipText("Clear the shared visual-similarity/confusability matrix.");

        source.addActionListener(e -> {
            if (!updating) {
                app.setOldVisualSource((OldVisualSource) source.getSelectedItem());
                app.preferences.save();
            }
        });
        models.addActionListener(e -> {
            if (!updating && models.getSelectedItem() != null) {
                app.setOldVisualModel((String) models.getSelectedItem());
                app.preferences.save();
            }
        });
        refresh.addActionListener(e -> discoverModels());
        show.addActionListener(e -> showMatrix());
        saveCsv.addActionListener(e -> saveMatrixCsv());
        // After a load, the callback switches the source to the matrix method and saves that
        // choice.
        load.addActionListener(e -> UnitScoreFiles.load(this, app, status::setText, () -> {
            app.setOldVisualSource(OldVisualSource.MATRIX);
            app.preferences.save();
        }));
        clear.addActionListener(e -> { app.setUnitScoreMatrix(null); status.setText("Unit similarities cleared."); });
        app.addUnitScoreListener(matrixListener);
        app.addExportSettingsListener(exportListener);
        // Each refresh runs once at construction, after its listener is registered, so the
        // controls start out matching App's current state.
        refreshExport();
        app.addOldVisualSettingsListener(settingsListener);
        app.addVisualModelServerListener(serverListener);
        refreshSettings();
        updateMatrix();
    }

    private static JPanel section(String title) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.setAlignmentX(LEFT_ALIGNMENT);
        return panel;
    }

    /** Adds extra visual-model controls to the model section. */
    void addVisualModelSettings(JPanel settings) {
        settings.setAlignmentX(LEFT_ALIGNMENT);
        modelSection.add(settings);
    }

    private static JPanel row() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 4));
        p.setAlignmentX(LEFT_ALIGNMENT);
        return p;
    }

    void refreshSettings() {
        updating = true;
        source.setSelectedItem(app.oldVisualSource());
        String selected = app.oldVisualModel();
        // A stored model that is missing from the list is added first so it can be shown as
        // selected; an empty stored name means nothing is selected.
        if (!selected.isEmpty() && ((DefaultComboBoxModel<?>) models.getModel()).getIndexOf(selected) < 0) models.addItem(selected);
        models.setSelectedItem(selected.isEmpty() ? null : selected);
        updating = false;
        // The model list is usable only with the WHOLE source, with no discovery running and with
        // at least one entry.
        models.setEnabled(app.oldVisualSource() == OldVisualSource.WHOLE && discovery == null && models.getItemCount() > 0);
        refresh.setEnabled(discovery == null);
    }

    private void refreshExport() {
        saveCsv.setText("Export Matrix as " + (app.exportFormat() == ExportFormat.EXCEL ? "Excel" : "CSV") + "…");
    }

    private void updateMatrix() {
        UnitScoreMatrix matrix = app.unitScoreMatrix();
        // The matrix has been replaced or cleared, so a dialog still showing the old instance is
        // closed.
        if (matrixDialog != null && displayedMatrix != matrix) {
            matrixDialog.dispose();
            matrixDialog = null; displayedMatrix = null;
        }
        show.setEnabled(matrix != null);
        // Export also stays disabled while an export dialog is pending.
        saveCsv.setEnabled(matrix != null && !choosingCsv);
        matrixInfo.setText(matrix == null ? "No unit similarities loaded."
                : matrix.units.size() + " units; " + matrix.model + "; " + matrix.methodDescription());
        clear.setEnabled(matrix != null);
    }

    private void saveMatrixCsv() {
        if (choosingCsv || app.unitScoreMatrix() == null) return;
        choosingCsv = true;
        saveCsv.setEnabled(false);
        // Open the save dialog on a later event, after the current click has been handled.
        SwingUtilities.invokeLater(() -> {
            try {
                UnitScoreFiles.saveCsv(this, app);
            } finally {
                SwingUtilities.invokeLater(() -> {
                    choosingCsv = false;
                    updateMatrix();
                });
            }
        });
    }

    private void showMatrix() {
        UnitScoreMatrix matrix = app.unitScoreMatrix();
        if (matrix == null) return;
        // Brings an existing dialog to the front only if it is still displayable and shows this
        // exact matrix instance; otherwise a new one is built.
        if (matrixDialog != null && matrixDialog.isDisplayable() && displayedMatrix == matrix) {
            matrixDialog.setVisible(true);
            matrixDialog.toFront();
            return;
        }
        matrixDialog = UnitScoreMatrixView.create(SwingUtilities.getWindowAncestor(this), app, matrix);
        displayedMatrix = matrix;
        matrixDialog.setVisible(true);
    }

    void discoverModels() {
        // Cancelling the previous worker is not enough by itself, because done() also checks
        // discovery != this to discard stale results.
        if (discovery != null) discovery.cancel(true);
        status.setText("Checking Ollama for vision decision models…");
        SwingWorker<List<String>, Void> task = new SwingWorker<>() {
            @Override protected List<String> doInBackground() throws Exception {
                // Runs off the event thread and reads the server setting through the supplier at
                // call time.
                return new UnitSimilarityService(app::visualModelServer).models();
            }
            @Override protected void done() {
                // Results from a superseded or cancelled worker are dropped without touching
                // discovery, which by then belongs to the newer worker.
                if (discovery != this || isCancelled()) return;
                discovery = null;
                try {
                    List<String> found = get();
                    updating = true;
                    models.removeAllItems();
                    found.forEach(models::addItem);
                    String selected = app.oldVisualModel();
                    // A stored model that the server did not report is kept in the list, so the
                    // user's choice is not silently replaced.
                    if (!selected.isEmpty() && !found.contains(selected)) models.addItem(selected);
                    // With no stored model, "d1:latest" is preferred if found, else the first
                    // model found, and that choice is persisted.
                    if (selected.isEmpty() && !found.isEmpty()) {
                        selected = found.contains("d1:latest") ? "d1:latest" : found.getFirst();
                        app.setOldVisualModel(selected);
                        app.preferences.save();
                    }
                    models.setSelectedItem(selected.isEmpty() ? null : selected);
                    updating = false;
                    status.setText(found.isEmpty() ? "No vision models found. Install d1 and refresh." : " ");
                } catch (CancellationException ignored) {
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // Failures inside doInBackground, such as an unreachable server, arrive here
                    // wrapped.
                    status.setText("Cannot access the configured Ollama server.");
                }
                // Re-enables the refresh button and the model list now that discovery is null.
                refreshSettings();
            }
        };
        // Setting discovery before refreshSettings disables the controls for as long as the worker
        // runs.
        discovery = task;
        refreshSettings();
        task.execute();
    }

    void cleanup() {
        if (matrixDialog != null) { matrixDialog.dispose(); matrixDialog = null; displayedMatrix = null; }
        if (discovery != null) { discovery.cancel(true); discovery = null; }
        app.removeExportSettingsListener(exportListener);
        app.removeUnitScoreListener(matrixListener);
        app.removeOldVisualSettingsListener(settingsListener);
        app.removeVisualModelServerListener(serverListener);
    }

}
