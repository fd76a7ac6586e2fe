/*
 * Lets a user enter two strings and get a visual similarity score on a 1 to 7 scale, in one of two
 * modes. In string-image mode both strings are rendered to images in the chosen font and sent with
 * a chosen model to the backend. In unit-matrix mode the raw strings are scored by the app's
 * loaded unit score matrix. Model discovery and comparison each run in a SwingWorker, and the
 * discovery or evaluation field holds the current one; its done() applies a result only while it
 * is still that current worker. Any change to text, font, model, mode, matrix or score method
 * clears the shown score and cancels a pending comparison, then updateControls derives every
 * button and combo state from the mode, the workers, the inputs and the images. Listeners
 * registered with the app in the constructor are removed again in dispose, which also cancels both
 * workers.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A null discovery or evaluation field means no task of that kind is pending; a non-null one is
 * the only worker whose done() may change the window.
 */
final class StringSimilarityWindow extends JFrame {

    private final App app;
    private final UnitSimilarityBackend backend;
    /**
     * Listeners are kept in fields so that dispose can pass the same Runnable objects to the
     * remove calls; evaluating a method reference again may yield a different object.
     */
    private final Runnable serverListener = this::refreshModels;
    private final Runnable scoresListener = this::scoresChanged;
    private final Runnable methodListener = this::scoreMethodChanged;
    private final Runnable decimalDisplayListener = this::refreshDisplayedScore;
    /**
     * Last score shown, or null when none; kept so a number format change can redisplay it without
     * comparing again.
     */
    private Double displayedScore;

    final JTextField first = new JTextField(24),
                     second = new JTextField(24),
                     result = new JTextField(12);
    final JComboBox<String> models = new JComboBox<>();
    final JLabel scoreMethodLabel = new JLabel();
    final VisualFontSelector renderFont;
    final JComboBox<String> comparisonMode = new JComboBox<>(
        new String[] {"String images", "Unit similarity matrix"});
    final JLabel matrixInfo = new JLabel("No unit similarities loaded.");
    final JButton refresh = new JButton("Refresh Models"),
                  compare = new JButton("Compare"),
                  cancel = new JButton("Cancel");
    final JLabel status = new JLabel("Checking Ollama…"),
                 preview = new JLabel(" ", JLabel.CENTER);

    /**
     * Rendered pair for the current strings and previewFont; null when either string is blank or
     * rendering failed, which keeps string-image comparison disabled.
     */
    private VisualTextImages.Images images;
    /**
     * Font of the last render attempt; the focus handler compares it with the current selection to
     * decide whether to render again.
     */
    private java.awt.Font previewFont;
    /**
     * True while the model combo is changed by code, so its action listener does not clear the
     * result.
     */
    private boolean updating;
    private SwingWorker<List<String>, Void> discovery;
    private SwingWorker<Double, Void> evaluation;

    /**
     * Uses a UnitSimilarityService built from a reference to app.visualModelServer as the backend;
     * the other constructor accepts any backend.
     */
    StringSimilarityWindow(AppGUI owner, App app) {
        this(owner, app, new UnitSimilarityService(app::visualModelServer));
    }

    StringSimilarityWindow(AppGUI owner, App app, UnitSimilarityBackend backend) {
        super("String Visual Similarity");
        this.app = app;
        this.backend = backend;
        renderFont = new VisualFontSelector(app.displayText);
        setIconImages(AppIcon.windowImages());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        if (!AppGUI.isOSX()) {
            var bar = new JMenuBar();
            bar.add(new WindowMenu(app.windows, this));
            setJMenuBar(bar);
        }

        var content = new JPanel(new BorderLayout(0, 14));
        content.setBorder(BorderFactory.createEmptyBorder(16, 18, 16, 18));
        setContentPane(content);

        var top = new JPanel();
        top.setLayout(new javax.swing.BoxLayout(top, javax.swing.BoxLayout.Y_AXIS));
        var modeRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        modeRow.add(new JLabel("Compare using:"));
        modeRow.add(comparisonMode);
        comparisonMode.setToolTipText(
            "Unit similarity matrix: a visual-similarity matrix, also called a confusion matrix.");
        top.add(modeRow);
        top.add(Box.createVerticalStrut(8));

        var matrixRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        matrixRow.add(matrixInfo);
        top.add(matrixRow);
        top.add(Box.createVerticalStrut(12));

        var modelRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        modelRow.add(new JLabel("Vision decision model:"));
        // The prototype value fixes the combo's width, so it does not resize when the model list
        // is filled or emptied.
        models.setPrototypeDisplayValue("clef-flash:latest       ");
        modelRow.add(models);
        modelRow.add(refresh);
        top.add(modelRow);
        top.add(Box.createVerticalStrut(8));

        var methodRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        methodRow.add(scoreMethodLabel);
        top.add(methodRow);
        top.add(Box.createVerticalStrut(8));

        var fontRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        var fontLabel = new JLabel("Image font:");
        fontLabel.setLabelFor(renderFont);
        fontRow.add(fontLabel);
        fontRow.add(renderFont);
        top.add(fontRow);
        top.add(Box.createVerticalStrut(10));

        var statusRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
        statusRow.add(status);
        top.add(statusRow);
        content.add(top, BorderLayout.NORTH);

        var center = new JPanel();
        center.setLayout(new javax.swing.BoxLayout(center, javax.swing.BoxLayout.Y_AXIS));

        var input = new JPanel(new GridLayout(1, 2, 18, 0));
        input.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Strings"),
            BorderFactory.createEmptyBorder(10, 12, 12, 12)));
        input.add(inputPanel("First string:", first));
        input.add(inputPanel("Second string:", second));
        center.add(input);
        center.add(Box.createVerticalStrut(12));

        var previewPanel = new JPanel(new BorderLayout(0, 6));
        previewPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Image preview (for string image comparisons)"),
            BorderFactory.createEmptyBorder(8, 12, 10, 12)));
        preview.setPreferredSize(new Dimension(640, 150));
        previewPanel.add(preview, BorderLayout.CENTER);
        previewPanel.add(new JLabel("Both strings use the same font size; long strings are scaled to fit."),
            BorderLayout.SOUTH);
        center.add(previewPanel);
        center.add(Box.createVerticalStrut(10));

        var output = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 2));
        output.add(new JLabel("Visual similarity:"));
        result.setEditable(false);
        result.setHorizontalAlignment(JTextField.CENTER);
        output.add(result);
        output.add(new JLabel("1 = different, 7 = same"));
        center.add(output);
        content.add(center, BorderLayout.CENTER);

        var buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 8, 0));
        var close = new JButton("Close");
        buttons.add(compare);
        buttons.add(cancel);
        buttons.add(close);
        content.add(buttons, BorderLayout.SOUTH);

        // Every insert, removal or attribute change in either field re-renders the preview and
        // clears the score.
        DocumentListener ordinaryTextListener = new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) {inputsChanged();}
            @Override public void removeUpdate(DocumentEvent e) {inputsChanged();}
            @Override public void changedUpdate(DocumentEvent e) {inputsChanged();}
        };
        first.getDocument().addDocumentListener(ordinaryTextListener);
        second.getDocument().addDocumentListener(ordinaryTextListener);
        app.displayText.register(first, false);
        app.displayText.register(second, false);
        // Renders again on focus only if a render was attempted before and the selected font now
        // differs from the one used then.
        addWindowFocusListener(new WindowAdapter() {
            @Override public void windowGainedFocus(WindowEvent event) {
                if (previewFont != null && !previewFont.equals(renderFont.selectedFont()))
                    inputsChanged();
            }
        });
        models.addActionListener(event -> {if (!updating) invalidateResult();});
        // The score label and control states depend on the mode, so a mode switch clears the score
        // and recomputes the controls.
        comparisonMode.addActionListener(event -> {
            invalidateResult();
            updateControls();
        });
        refresh.addActionListener(event -> refreshModels());
        renderFont.addActionListener(event -> inputsChanged());
        compare.addActionListener(event -> compare());
        // cancelEvaluation leaves the status alone, so the cancel message is set afterwards.
        cancel.addActionListener(event -> {
            cancelEvaluation();
            status.setText("Comparison cancelled.");
        });
        close.addActionListener(event -> dispose());
        getRootPane().registerKeyboardAction(
            event -> dispose(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);

        app.addVisualModelServerListener(serverListener);
        app.addUnitScoreListener(scoresListener);
        app.addVisualScoreMethodListener(methodListener);
        app.displayNumbers.addListener(decimalDisplayListener);
        // Initial fill: matrix info first, then preview images, then model discovery; pack runs
        // after, so the window is sized to the filled content.
        scoresChanged();
        inputsChanged();
        refreshModels();
        pack();
        // The packed size becomes the minimum, so the window cannot shrink below its laid-out
        // content.
        setMinimumSize(getSize());
        app.windows.register(
            "string-visual-similarity",
            this,
            () -> setLocationRelativeTo(owner));
    }

    /**
     * setLabelFor links the label to its field, so assistive tools and label mnemonics refer to
     * the field.
     */
    private static JPanel inputPanel(String label, JTextField field) {
        var panel = new JPanel(new BorderLayout(0, 6));
        var text = new JLabel(label);
        text.setLabelFor(field);
        panel.add(text, BorderLayout.NORTH);
        panel.add(field, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Clears any score, images and preview, then renders both strings in the selected font within
     * 320 by 150 pixels when both are non-blank. A render that throws IllegalArgumentException
     * leaves images null and puts the exception text in the preview tooltip. updateControls runs
     * on every path.
     */
    private void inputsChanged() {
        invalidateResult();
        images = null;
        preview.setIcon(null);
        preview.setToolTipText(null);
        if (first.getText().isBlank() || second.getText().isBlank())
            preview.setText("Enter two strings to preview their images.");
        else {
            try {
                // Stored before rendering, so even a failed render records the font and the focus
                // handler does not retry on each focus gain.
                previewFont = renderFont.selectedFont();
                images = VisualTextImages.render(
                    first.getText(), second.getText(), previewFont, 320, 150);
                preview.setText("");
                preview.setIcon(new ImageIcon(images.preview()));
            } catch (IllegalArgumentException e) {
                preview.setText("A string cannot be displayed with the available fonts.");
                preview.setToolTipText(e.getMessage());
            }
        }
        updateControls();
    }

    /**
     * Cancels any running discovery, empties the model combo and starts a worker that asks the
     * backend for models. The current selection is remembered, so it can be restored if the new
     * list still contains it.
     */
    private void refreshModels() {
        // The field is cleared before cancel, so the old worker's done() sees it is no longer
        // current and returns.
        if (discovery != null) {
            var old = discovery;
            discovery = null;
            old.cancel(true);
        }
        String previous = (String)models.getSelectedItem();
        invalidateResult();
        updating = true;
        models.removeAllItems();
        updating = false;
        // The status is written only in string-image mode, so it does not replace unit-mode
        // messages.
        if (comparisonMode.getSelectedIndex() == 0)
            status.setText("Checking Ollama for vision decision models…");
        SwingWorker<List<String>, Void> task = new SwingWorker<>() {
            @Override protected List<String> doInBackground() throws Exception {
                return backend.models();
            }

            @Override protected void done() {
                // Skips stale results: a worker replaced by a later refresh or by dispose returns
                // here, even if it finished normally.
                if (discovery != this || isCancelled())
                    return;
                discovery = null;
                try {
                    // Selection order: the previous model if still listed, else a fixed default
                    // name if listed, else whatever JComboBox picked when the first item was
                    // added. With previous "a" and found ["b", "c"], "b" stays selected. The
                    // updating flag keeps these changes from clearing the result.
                    List<String> found = get();
                    updating = true;
                    found.forEach(models::addItem);
                    if (previous != null && found.contains(previous))
                        models.setSelectedItem(previous);
                    else if (found.contains("d1:latest"))
                        models.setSelectedItem("d1:latest");
                    updating = false;
                    status.setToolTipText(null);
                    if (comparisonMode.getSelectedIndex() == 0)
                        status.setText(found.isEmpty() ?
                            "No vision decision model. Install: ollama pull d1, then refresh." :
                            "Enter two strings and compare them using Ollama.");
                } catch (java.util.concurrent.CancellationException e) {
                    // Cancelled by a later refresh or window close.
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that get() cleared when it threw.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // The status text is mode-dependent, but the tooltip always receives the
                    // cause's message so the error detail can be seen.
                    if (comparisonMode.getSelectedIndex() == 0)
                        status.setText("Cannot access the configured Ollama server. Start Ollama and refresh models.");
                    status.setToolTipText(message(e.getCause()));
                }
                // discovery is null by now, so this re-enables refresh and the model combo.
                updateControls();
            }
        };
        // The field is set before execute, so the identity check in done() matches this worker.
        discovery = task;
        updateControls();
        task.execute();
    }

    /**
     * Refuses to start while a comparison is running or while the inputs fail the same rules that
     * enable the Compare button. Model, score method, images and both texts are captured here, so
     * later edits cannot change a comparison already running in the background.
     */
    private void compare() {
        boolean unitMode = comparisonMode.getSelectedIndex() == 1;
        UnitScoreMatrix matrix = app.unitScoreMatrix();
        if (evaluation != null || first.getText().isBlank() || second.getText().isBlank() ||
            (unitMode ? matrix == null : (images == null || models.getSelectedItem() == null)))
            return;
        String model = (String)models.getSelectedItem();
        VisualScoreMethod method = app.visualScoreMethod();
        VisualTextImages.Images selected = images;
        String firstText = first.getText(), secondText = second.getText();
        // Clears the old score before starting, so a stale value is never shown next to the new
        // status.
        setDisplayedScore(null);
        status.setText(unitMode ?
            "Comparing with unit similarities…" :
            "Comparing with " + model + "… This may take a while.");
        SwingWorker<Double, Void> task = new SwingWorker<>() {
            @Override protected Double doInBackground() throws Exception {
                // Unit mode scores the raw texts with the captured matrix; image mode sends the
                // captured images and score method to the backend.
                if (unitMode)
                    return matrix.stringSimilarity(firstText, secondText);
                return backend.compare(
                    model, selected.first(), selected.second(), method);
            }

            @Override protected void done() {
                // Skips stale results: a worker that was cancelled or replaced returns here.
                if (evaluation != this || isCancelled())
                    return;
                evaluation = null;
                try {
                    setDisplayedScore(get());
                    status.setText(unitMode ?
                        "Comparison completed using the unit similarity matrix." :
                        "Comparison completed using " + model + ".");
                } catch (java.util.concurrent.CancellationException e) {
                    // Cancelled by the user or by closing the window.
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // The score stays blank on failure. updateControls runs before the modal
                    // dialog, so the controls already show the idle state while the dialog blocks.
                    status.setText("Comparison failed: " + message(e.getCause()));
                    updateControls();
                    // A missing unit also gets an error dialog, but only while the window is still
                    // displayable.
                    if (e.getCause() instanceof UnitScoreMatrix.MissingUnitException && isDisplayable())
                        JOptionPane.showMessageDialog(StringSimilarityWindow.this,
                            LineSpacing.message(status.getText()),
                            "Missing Unit in Similarity Matrix",
                            JOptionPane.ERROR_MESSAGE);
                }
                updateControls();
            }
        };
        evaluation = task;
        updateControls();
        task.execute();
    }

    /**
     * Shows the matrix's unit count, model and method description, or a notice when none is
     * loaded. A new matrix clears the score only in unit mode, because image comparisons do not
     * use it.
     */
    private void scoresChanged() {
        UnitScoreMatrix matrix = app.unitScoreMatrix();
        matrixInfo.setText(matrix == null ?
            "No unit similarities loaded." :
            "Unit similarities: " + matrix.units.size() + " units; " +
                matrix.model + "; " + matrix.methodDescription());
        if (comparisonMode.getSelectedIndex() == 1)
            invalidateResult();
        updateControls();
    }

    private void scoreMethodChanged() {
        // Only string image comparisons depend on the configured score method.
        if (comparisonMode.getSelectedIndex() == 0)
            invalidateResult();
        updateControls();
    }

    /**
     * A null error or a null or blank message gives "Unknown error"; newlines become spaces to
     * keep the status on one line, so "a\nb" becomes "a b".
     */
    private static String message(Throwable error) {
        String value = error == null ? null : error.getMessage();
        return value == null || value.isBlank() ?
            "Unknown error" : value.replace('\n', ' ');
    }

    private void setDisplayedScore(Double score) {
        displayedScore = score;
        refreshDisplayedScore();
    }

    /**
     * Also called when the app's number format changes; a score of 4.5 shows as that number in the
     * current format followed by " / 7".
     */
    private void refreshDisplayedScore() {
        result.setText(displayedScore == null ?
            "" :
            app.displayNumbers.format(displayedScore) + " / 7");
    }

    /**
     * hadResult is read before cancelling and clearing, since both reset what it checks. The
     * status is reset only when a comparison was pending or a score was shown, so other status
     * messages survive ordinary edits.
     */
    private void invalidateResult() {
        boolean hadResult = evaluation != null || !result.getText().isEmpty();
        cancelEvaluation();
        setDisplayedScore(null);
        if (hadResult)
            status.setText(comparisonMode.getSelectedIndex() == 1 ?
                "Enter two strings and compare them using unit similarities." :
                "Enter two strings and compare them using Ollama.");
    }

    /**
     * The field is cleared before cancel, so the old worker's done() returns without touching the
     * window; the controls are updated even when nothing was running.
     */
    private void cancelEvaluation() {
        if (evaluation != null) {
            var old = evaluation;
            evaluation = null;
            old.cancel(true);
        }
        updateControls();
    }

    private void updateControls() {
        boolean unitMode = comparisonMode.getSelectedIndex() == 1;
        UnitScoreMatrix matrix = app.unitScoreMatrix();
        scoreMethodLabel.setText("Similarity score: " + (unitMode ?
            (matrix == null ? "No unit similarities" : matrix.methodDescription()) :
            app.visualScoreMethod()));
        scoreMethodLabel.setToolTipText(unitMode ?
            "The score method is fixed by the unit similarities." :
            "Change this in Settings → Visual Similarity.");
        // Discovery makes the window busy only in image mode, because unit mode does not use the
        // model list.
        boolean busy = evaluation != null || (!unitMode && discovery != null);
        setCursor(java.awt.Cursor.getPredefinedCursor(
            busy ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
        // Compare needs an idle window and two non-blank strings, plus a loaded matrix in unit
        // mode or rendered images and a selected model in image mode.
        compare.setEnabled(!busy && !first.getText().isBlank() && !second.getText().isBlank() &&
            (unitMode ? app.unitScoreMatrix() != null : (images != null && models.getSelectedItem() != null)));
        cancel.setEnabled(evaluation != null);
        // The model combo is usable only in image mode, with no worker running and at least one
        // model listed.
        models.setEnabled(!unitMode && discovery == null && evaluation == null && models.getItemCount() > 0);
        renderFont.setEnabled(!unitMode);
        refresh.setEnabled(!unitMode && discovery == null && evaluation == null);
        // The mode is locked while a comparison runs, because that comparison already captured its
        // mode.
        comparisonMode.setEnabled(evaluation == null);
    }

    /**
     * Removes the app listeners first so later app notifications no longer reach this window, then
     * cancels both workers the same way as elsewhere, so their done() methods return without
     * effect.
     */
    @Override public void dispose() {
        app.removeVisualModelServerListener(serverListener);
        app.removeUnitScoreListener(scoresListener);
        app.removeVisualScoreMethodListener(methodListener);
        app.displayNumbers.removeListener(decimalDisplayListener);
        if (discovery != null) {
            var old = discovery;
            discovery = null;
            old.cancel(true);
        }
        cancelEvaluation();
        super.dispose();
    }
}
