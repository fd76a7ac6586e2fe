/*
 * A Swing window that rates how alike two writing-system units look. It either reads the score
 * from a loaded unit score matrix or sends rendered images of the pair to a vision model through a
 * backend, and it can also compute a full pair matrix in the background. The constructor registers
 * listeners on the criteria and app for changes to units, model server, score matrix, score
 * method, number display and source settings, and dispose removes them. Three SwingWorker fields
 * (model discovery, single comparison and batch calculation) are non-null only while work runs.
 * updateButtons derives every enabled state and label from those fields plus the current source.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

final class UnitSimilarityWindow extends JFrame {
	private final App app; private final Criteria criteria;
	private final UnitSimilarityBackend backend;
	/**
	 * Listeners are kept as fields so dispose can pass the identical Runnable instances back to
	 * the remove methods; a fresh method reference would be a different object.
	 */
	private final Runnable serverListener = this::serverChanged;
	private final Runnable unitsListener = this::refreshUnits;
	private final Runnable scoresListener = this::scoresChanged;
	private final Runnable methodListener = this::scoreMethodChanged;
	private final Runnable sourceListener = this::sourceChanged;
	private final Runnable decimalDisplayListener = this::refreshDisplayedScore;
	/**
	 * Raw score behind the result field, kept apart from its text so refreshDisplayedScore can
	 * reformat it when number display settings change; null means no result is shown.
	 */
	private Double displayedScore;
	final JComboBox<String> first = new JComboBox<>();
	final JComboBox<String> second = new JComboBox<>();
	final JComboBox<String> models = new JComboBox<>();
	final JLabel scoreMethodLabel = new JLabel();
	final VisualFontSelector renderFont; final JButton refresh = new JButton("Refresh Models");
	final JButton compare = new JButton("Compare");
	final JButton cancel = new JButton("Cancel");
	final JButton calculateAll = new JButton("Calculate All Pairs");
	final JButton showScores = new JButton("Show Matrix");
	final JButton saveScores = new JButton("Save Matrix…");
	final JLabel matrixInfo = new JLabel("No unit similarities loaded."), sourceInfo = new JLabel(), explanationText = new JLabel(),
			status = new JLabel("Checking Ollama…");
	final JLabel preview = new JLabel(" ", SwingConstants.CENTER);
	final JTextField result = new JTextField(12);
	/**
	 * updating is true while combo box contents are changed by code, so selectionChanged,
	 * fontChanged and the models listener return early. image is the rendered pair for the current
	 * selection, null when a unit is missing or cannot be rendered. previewFont is the font of the
	 * last render, checked when the window regains focus.
	 */
	private List<String> currentUnits; private boolean updating; private VisualTextImages.Images image; private Font previewFont;
	/**
	 * Each worker field doubles as a busy flag: set when work starts, cleared in done or before
	 * cancelling, so a stale worker's callbacks see a mismatch and do nothing.
	 */
	private javax.swing.SwingWorker<List<String>, Void> discovery;
	private javax.swing.SwingWorker<Double, Void> evaluation;
	private javax.swing.SwingWorker<UnitScoreMatrix, UnitScoreMatrix.Progress> batch;
	/**
	 * The dialog is reused only while displayedMatrix is the same object as the app's current
	 * matrix.
	 */
	private JDialog scoresDialog;
	private UnitScoreMatrix displayedMatrix;
	UnitSimilarityWindow(AppGUI owner, App app) {
		// Builds the default backend, handing it the app's visual model server accessor.
		this(owner, app, new UnitSimilarityService(app::visualModelServer));
	}

	/**
	 * Accepts any backend, so the window can run against something other than
	 * UnitSimilarityService.
	 */
	UnitSimilarityWindow(AppGUI owner, App app, UnitSimilarityBackend backend) {
		super("Unit Visual Similarity"); this.app = app; this.criteria = app.criteria; this.backend = backend;
		this.renderFont = new VisualFontSelector(app.displayText);
		setIconImages(AppIcon.windowImages()); setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// A menu bar with the window menu is added only on platforms other than macOS.
		if (!AppGUI.isOSX()) { JMenuBar bar = new JMenuBar(); bar.add(new WindowMenu(app.windows, this)); setJMenuBar(bar); }
		JPanel content = new JPanel(new BorderLayout(0, 14)); content.setBorder(BorderFactory.createEmptyBorder(16, 18, 16, 18));
		setContentPane(content);
		JPanel top = new JPanel(); top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		JPanel modelRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
		modelRow.add(new JLabel("Vision decision model:")); models.setPrototypeDisplayValue("clef-flash:latest       ");
		modelRow.add(models); modelRow.add(refresh); top.add(modelRow); top.add(Box.createVerticalStrut(8));
		JPanel methodRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
		methodRow.add(sourceInfo); methodRow.add(scoreMethodLabel); top.add(methodRow);
		top.add(Box.createVerticalStrut(8));
		JPanel fontRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
		JLabel fontLabel = new JLabel("Image font:");
		fontLabel.setLabelFor(renderFont);
		fontRow.add(fontLabel); fontRow.add(renderFont); top.add(fontRow);
		top.add(Box.createVerticalStrut(10));
		JPanel statusRow = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
		statusRow.add(status);
		top.add(statusRow); content.add(top, BorderLayout.NORTH);

		JPanel center = new JPanel(); center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
		JPanel choices = new JPanel(new GridLayout(1, 2, 18, 0));
		choices.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Writing system units"),
				BorderFactory.createEmptyBorder(10, 12, 12, 12)));
		choices.add(choicePanel("First unit:", first)); choices.add(choicePanel("Second unit:", second));
		center.add(choices); center.add(Box.createVerticalStrut(12));
		JPanel imagePanel = new JPanel(new BorderLayout(0, 6));
		imagePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Image preview (for model comparisons)"),
				BorderFactory.createEmptyBorder(8, 12, 10, 12)));
		preview.setPreferredSize(new Dimension(480, 155)); imagePanel.add(preview, BorderLayout.CENTER);
		imagePanel.add(new JLabel("Fallback fonts are used for missing glyphs."), BorderLayout.SOUTH);
		center.add(imagePanel); center.add(Box.createVerticalStrut(10));
		JPanel resultPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 2));
		resultPanel.add(new JLabel("Estimated visual similarity:")); result.setEditable(false);
		result.setHorizontalAlignment(SwingConstants.CENTER); resultPanel.add(result);
		resultPanel.add(new JLabel("1 = different, 7 = same")); center.add(resultPanel);
		JPanel explanation = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 3));
		explanation.add(explanationText);
		center.add(explanation);
		center.add(Box.createVerticalStrut(10));
		JPanel matrixButtons = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 6));
		matrixButtons.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Unit Visual-Similarity/Confusability Matrix)"),
				BorderFactory.createEmptyBorder(4, 6, 6, 6)));
		matrixButtons.add(calculateAll); matrixButtons.add(showScores); matrixButtons.add(saveScores);
		calculateAll.setToolTipText("Calculate unit pairs for the visual-similarity/confusability matrix.");
		showScores.setToolTipText("Show the visual-similarity/confusability matrix).");
		saveScores.setToolTipText("Save the visual-similarity/confusability matrix) as JSON.");
		center.add(matrixButtons);
		JPanel matrixDetails = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
		matrixDetails.add(matrixInfo); center.add(matrixDetails);
		scoreMethodLabel.setToolTipText("Change this in Settings → Visual Similarity. Existing unit similarities keep their saved method.");
		content.add(center, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 8, 0));
		cancel.setEnabled(false);
		buttons.add(compare); buttons.add(cancel); JButton close = new JButton("Close"); buttons.add(close);
		content.add(buttons, BorderLayout.SOUTH);

		close.addActionListener(_ -> dispose());
		refresh.addActionListener(_ -> refreshModels());
		first.addActionListener(_ -> selectionChanged()); second.addActionListener(_ -> selectionChanged());
		// A model change invalidates the shown result only in model mode; matrix scores do not
		// depend on the selected model.
		models.addActionListener(_ -> { if (!updating && !usesMatrix()) invalidateResult(); });
		renderFont.addActionListener(_ -> fontChanged());
		compare.addActionListener(_ -> compare());
		calculateAll.addActionListener(_ -> calculateAll());
		showScores.addActionListener(_ -> showScores());
		// Saves whatever matrix the app currently holds and reports the outcome through the status
		// label.
		saveScores.addActionListener(_ -> UnitScoreFiles.save(this, app, app.unitScoreMatrix(), status::setText));
		// Cancel stops both kinds of work, since only one of them can be running when the button
		// is enabled.
		cancel.addActionListener(_ -> { cancelEvaluation(); cancelBatch(); status.setText("Calculation cancelled."); });
		getRootPane().registerKeyboardAction(_ -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Each registration here is undone in dispose; the registered instances are the listener
		// fields.
		criteria.addWritingSystemListener(unitsListener);
		app.addVisualModelServerListener(serverListener);
		app.addUnitScoreListener(scoresListener);
		app.addVisualScoreMethodListener(methodListener);
		app.displayNumbers.addListener(decimalDisplayListener);
		app.addOldVisualSettingsListener(sourceListener);
		// The selected font may have changed elsewhere while this window was in the background.
		addWindowFocusListener(new WindowAdapter() { @Override public void windowGainedFocus(WindowEvent event) {
			if (!renderFont.selectedFont().equals(previewFont)) fontChanged();
		} });

		// refreshUnits fills the unit boxes and preview, scoresChanged sets matrix status and
		// labels, and refreshModels starts model discovery. The size after pack becomes the
		// minimum size.
		refreshUnits(); scoresChanged(); refreshModels();
		pack(); setMinimumSize(getSize()); app.windows.register("unit-similarity", this, () -> setLocationRelativeTo(owner));
	}
	private JPanel choicePanel(String label, JComboBox<String> box) {
		JPanel panel = new JPanel(new BorderLayout(0, 6)); panel.add(new JLabel(label), BorderLayout.NORTH);
		// The prototype fixes the box width, so long units do not resize the layout.
		box.setPrototypeDisplayValue("Example unit     ");
		box.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean selected, boolean focused) {
				super.getListCellRendererComponent(list, value, index, selected, focused);
				// The display font is fetched on every render, so a changed font setting shows the
				// next time the list is painted.
				setFont(app.displayText.font(false));
				if (value != null) GlyphFonts.render(this, value.toString());
				return this;
			}
		});
		panel.add(box, BorderLayout.CENTER); return panel;
	}

	/**
	 * Builds the unit list from graphemes of the alphabet or from the character list, with an
	 * empty list when that is null. It returns early when the list is unchanged, so repeated
	 * notifications keep selections. Old selections are restored where still present. Otherwise
	 * the second box moves to index 1, so the boxes start on different units. Example: units [a,
	 * b, c] with old second "z" gives second = "b".
	 */
	private void refreshUnits() {
		List<String> units = criteria.usesLetterInventory() ? TextUnits.graphemes(criteria.getAlphabet())
				: criteria.getCharacterList() == null ? List.of() : List.copyOf(criteria.getCharacterList());
		if (units.equals(currentUnits)) return;
		String a = (String) first.getSelectedItem(); String b = (String) second.getSelectedItem();
		// The boxes are rebuilt under updating, and selectionChanged then runs once at the end
		// instead of once per setModel call.
		currentUnits = List.copyOf(units); updating = true;
		first.setModel(new DefaultComboBoxModel<>(units.toArray(String[]::new)));
		second.setModel(new DefaultComboBoxModel<>(units.toArray(String[]::new)));
		if (a != null && units.contains(a)) first.setSelectedItem(a);
		if (b != null && units.contains(b)) second.setSelectedItem(b); else if (units.size() > 1) second.setSelectedIndex(1);
		updating = false; selectionChanged();
	}
	private void selectionChanged() { if (updating) return; invalidateResult(); refreshPreview(); }
	/**
	 * A font change clears the result only in model mode, because matrix scores are not
	 * font-dependent. The preview is redrawn either way.
	 */
	private void fontChanged() { if (updating) return; if (!usesMatrix()) invalidateResult(); refreshPreview(); }
	private void refreshPreview() {
		// image is cleared first, so a failed render leaves it null and compare stays disabled.
		String a = (String) first.getSelectedItem(), b = (String) second.getSelectedItem(); image = null;
		preview.setIcon(null);
		if (a == null || b == null) preview.setText("No writing system units available.");
		else try {
			previewFont = renderFont.selectedFont();
			// Uses the same dimensions as renderUnits. An IllegalArgumentException from the
			// renderer is shown as an undisplayable unit.
			image = VisualTextImages.render(a, b, previewFont, 240, 150);
			preview.setText(""); preview.setIcon(new ImageIcon(image.preview()));
		} catch (IllegalArgumentException e) { preview.setText("A selected unit cannot be displayed with the available fonts."); }
		updateButtons();
	}
	/**
	 * Static helper that renders a pair at the preview's size and returns only the preview image.
	 */
	static BufferedImage renderUnits(String a, String b, Font font) {
		return VisualTextImages.render(a, b, font, 240, 150).preview();
	}

	/**
	 * Cancels any earlier discovery, then in WHOLE mode shows the settings model right away so the
	 * box is not empty while the backend query runs. The previous selection is captured before the
	 * box is cleared, so done can restore it.
	 */
	private void refreshModels() {
		if (discovery != null) discovery.cancel(true); if (!usesMatrix()) invalidateResult();
		String previous = (String) models.getSelectedItem();
		updating = true; models.removeAllItems();
		if (app.oldVisualSource() == OldVisualSource.WHOLE && !app.oldVisualModel().isBlank()) models.addItem(app.oldVisualModel());
		updating = false;
		if (!usesMatrix()) status.setText("Checking Ollama for vision decision models…");
		updateButtons();
		discovery = new javax.swing.SwingWorker<>() {
			@Override protected List<String> doInBackground() throws Exception { return backend.models(); }
			@Override protected void done() {
				// Results from a replaced or cancelled discovery are ignored, so a later refresh
				// is not overwritten.
				if (discovery != this || isCancelled()) return; discovery = null;
				try {
					List<String> found = get(); updating = true; models.removeAllItems(); found.forEach(models::addItem);
					boolean usePreferred = app.oldVisualSource() == OldVisualSource.WHOLE;
					// Choice of selection: in WHOLE mode, the settings model, or null if blank.
					// Otherwise the previous selection, else "d1:latest" when found, else the
					// first model found. Example: no previous selection and found [x, d1:latest]
					// gives d1:latest. A chosen name missing from the results is added so it stays
					// selectable.
					String selected = usePreferred ? app.oldVisualModel() : previous;
					if (usePreferred && selected.isBlank()) selected = null;
					if (!usePreferred && (selected == null || selected.isBlank()))
						selected = found.contains("d1:latest") ? "d1:latest" : found.isEmpty() ? null : found.getFirst();
					if (selected != null && !selected.isBlank() && !found.contains(selected)) models.addItem(selected);
					models.setSelectedItem(selected);
					updating = false;
					status.setToolTipText(null);
					// Status is only written in model mode, so matrix-mode messages are not
					// replaced by Ollama text.
					if (!usesMatrix()) status.setText(app.oldVisualSource() == OldVisualSource.WHOLE && app.oldVisualModel().isBlank()
							? "Select a vision model in Settings → Visual Similarity."
							: found.isEmpty() ? "No vision decision model. Install: ollama pull d1, then refresh."
							: "Select two units and compare them using Ollama.");
				} catch (InterruptedException e) { Thread.currentThread().interrupt(); }
				catch (ExecutionException e) {
					if (!usesMatrix()) status.setText("Cannot access the configured Ollama server. Start Ollama and refresh models.");
					// The label stays short, and the error detail goes into the tooltip.
					status.setToolTipText(message(e.getCause()));
				} catch (java.util.concurrent.CancellationException _) {}
				updateButtons();
			}
		};
		updateButtons(); discovery.execute();
	}

	/**
	 * A running batch is tied to the old server, so it is cancelled before the models are
	 * rediscovered.
	 */
	private void serverChanged() { cancelBatch(); refreshModels(); }
	/**
	 * Matrix mode applies for the MATRIX source, or for NONE when a matrix is loaded; WHOLE never
	 * uses it.
	 */
	private boolean usesMatrix() {
		return app.oldVisualSource() == OldVisualSource.MATRIX
				|| app.oldVisualSource() == OldVisualSource.NONE && app.unitScoreMatrix() != null;
	}
	/**
	 * In WHOLE mode the model comes from settings, with blank meaning none. Otherwise it is the
	 * combo box selection.
	 */
	private String selectedModel() {
		if (app.oldVisualSource() == OldVisualSource.WHOLE)
			return app.oldVisualModel().isBlank() ? null : app.oldVisualModel();
		return (String) models.getSelectedItem();
	}
	/**
	 * Ignored while a comparison or batch runs. The matrix path runs synchronously: both units are
	 * normalized, and requireUnits throws IllegalArgumentException if the matrix lacks either,
	 * which becomes a failure message.
	 */
	private void compare() {
		if (evaluation != null || batch != null) return;
		if (usesMatrix()) { UnitScoreMatrix matrix = app.unitScoreMatrix();
			String a = (String) first.getSelectedItem(), b = (String) second.getSelectedItem();
			if (matrix != null && a != null && b != null) {
				try {
					a = TextUnits.normalize(a); b = TextUnits.normalize(b); matrix.requireUnits(List.of(a, b));
					setDisplayedScore(matrix.score(a, b));
					status.setText("Comparison completed using the unit similarity matrix.");
				} catch (IllegalArgumentException e) { setDisplayedScore(null); status.setText("Comparison failed: " + message(e)); }
				updateButtons();
			}
			return; }
		if (image == null || selectedModel() == null) return;
		// Model, method and images are captured now, so later changes to the window do not affect
		// this comparison.
		String model = selectedModel(); VisualScoreMethod method = app.visualScoreMethod(); VisualTextImages.Images selectedImages = image;
		setDisplayedScore(null); status.setText("Comparing with " + model + "… This may take a while.");
		evaluation = new javax.swing.SwingWorker<>() {
			@Override protected Double doInBackground() throws Exception {
				return backend.compare(model, selectedImages.first(), selectedImages.second(), method);
			}
			@Override protected void done() {
				if (evaluation != this || isCancelled()) return; evaluation = null;
				try { setDisplayedScore(get()); status.setText("Comparison completed using " + model + "."); }
				catch (InterruptedException e) { Thread.currentThread().interrupt(); }
				catch (ExecutionException e) { status.setText("Comparison failed: " + message(e.getCause())); }
				catch (java.util.concurrent.CancellationException _) {}
				updateButtons();
			}
		};
		updateButtons(); evaluation.execute();
	}
	private void calculateAll() {
		// Needs a model and at least one unit, and never overlaps another comparison or batch.
		if (batch != null || evaluation != null || selectedModel() == null || currentUnits.isEmpty()) return;
		List<String> units = List.copyOf(currentUnits); String model = selectedModel();
		java.awt.Font font = renderFont.selectedFont(); VisualScoreMethod method = app.visualScoreMethod();
		// Units that normalize to the same string count once. Example: 4 distinct units give 4 × 5
		// / 2 = 10 pairs for the confirmation text.
		long count = units.stream().map(TextUnits::normalize).distinct().count();
		// Unordered pairs, including each unit paired with itself.
		long pairs = count * (count + 1) / 2;
		if (JOptionPane.showConfirmDialog(this, "Calculate " + pairs + " unit pairs with " + model + "? This may take a long time.",
				"Calculate All Pairs", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
		startBatch(units, model, font, method, pairs);
	}

	/**
	 * The revision from beginUnitScoreUpdate is handed back to finishUnitScoreUpdate; a false
	 * return means the result was not kept because unit similarities changed meanwhile.
	 * Cancellation reaches the calculation through the isCancelled supplier.
	 */
	void startBatch(List<String> units, String model, java.awt.Font font, VisualScoreMethod method, long pairs) {
		if (batch != null || evaluation != null) return;
		long revision = app.beginUnitScoreUpdate();
		batch = new javax.swing.SwingWorker<>() {
			@Override protected UnitScoreMatrix doInBackground() throws Exception {
				return UnitScoreMatrix.calculate(units, model, font, method, backend,
						progress -> publish(progress), this::isCancelled);
			}
			@Override protected void process(List<UnitScoreMatrix.Progress> values) {
				if (batch != this || isCancelled()) return;
				// Published progress values may arrive in batches, and only the latest one matters
				// for the label.
				UnitScoreMatrix.Progress p = values.getLast();
				status.setText("Calculating unit pairs: " + p.done() + " / " + p.total());
			}
			@Override protected void done() {
				if (batch != this) return; batch = null;
				try {
					if (app.finishUnitScoreUpdate(revision, get()))
						status.setText("Calculated " + pairs + " unit pairs. Save the scores to reuse them.");
					else status.setText("Calculated scores discarded because unit similarities changed.");
				}
				catch (java.util.concurrent.CancellationException _) { status.setText("Calculation cancelled."); }
				catch (InterruptedException e) { Thread.currentThread().interrupt(); }
				catch (ExecutionException e) { status.setText("Calculation failed: " + message(e.getCause())); }
				updateButtons();
			}
		};
		updateButtons(); batch.execute();
	}
	/**
	 * Reopens the existing dialog only if it is still displayable and shows the same matrix
	 * object; otherwise a new view is built.
	 */
	private void showScores() {
		UnitScoreMatrix matrix = app.unitScoreMatrix(); if (matrix == null) return;
		if (scoresDialog != null && scoresDialog.isDisplayable() && displayedMatrix == matrix) {
			scoresDialog.setVisible(true); scoresDialog.toFront(); return;
		}
		scoresDialog = UnitScoreMatrixView.create(this, app, matrix); displayedMatrix = matrix;
		scoresDialog.setVisible(true);
	}
	/**
	 * A missing cause or a blank message becomes "Unknown error". Newlines are flattened so the
	 * text fits a one-line label.
	 */
	private static String message(Throwable cause) {
		String text = cause == null ? null : cause.getMessage();
		return text == null || text.isBlank() ? "Unknown error" : text.replace('\n', ' ');
	}
	private void setDisplayedScore(Double score) { displayedScore = score; refreshDisplayedScore(); }
	/**
	 * The number is formatted by the app's display settings and followed by " / 7". A null score
	 * empties the field.
	 */
	private void refreshDisplayedScore() {
		result.setText(displayedScore == null ? "" : app.displayNumbers.format(displayedScore) + " / 7");
	}
	private void invalidateResult() {
		// hadResult is read before cancelling, so the status is reset only when a result was shown
		// or pending. Other status messages survive when nothing was cleared.
		boolean hadResult = evaluation != null || !result.getText().isEmpty(); cancelEvaluation(); setDisplayedScore(null);
		if (hadResult) status.setText(usesMatrix()
				? "Select two units and compare them using the unit similarity matrix."
				: "Select two units and compare them using Ollama.");
	}
	/**
	 * The field is cleared before cancel, so the worker's done sees it is no longer current and
	 * returns without touching the UI.
	 */
	private void cancelEvaluation() { if (evaluation != null) { var old = evaluation; evaluation = null; old.cancel(true); } updateButtons(); }
	private void cancelBatch() {  if (batch != null) { var old = batch; batch = null; old.cancel(true); } updateButtons(); }
	/**
	 * Closes a dialog that shows a replaced matrix. The result and status are reset unless the
	 * source is WHOLE, which never reads the matrix.
	 */
	private void scoresChanged() {
		if (scoresDialog != null && displayedMatrix != app.unitScoreMatrix()) {
			scoresDialog.dispose(); scoresDialog = null; displayedMatrix = null;
		}
		if (app.oldVisualSource() != OldVisualSource.WHOLE) {
			invalidateResult(); status.setText(usesMatrix()
					? app.unitScoreMatrix() == null ? "Load unit similarities in Settings → Visual Similarity."
					: "Select two units and compare them using the unit similarity matrix."
					: "Select two units and compare them using Ollama.");
		}
		updateButtons();
	}
	/**
	 * In WHOLE mode the combo box is forced to the settings model, which is added if absent. A
	 * blank model leaves no selection.
	 */
	private void sourceChanged() {
		cancelBatch(); invalidateResult();
		if (app.oldVisualSource() == OldVisualSource.WHOLE) {
			String selected = app.oldVisualModel(); updating = true;
			if (!selected.isBlank() && ((DefaultComboBoxModel<String>) models.getModel()).getIndexOf(selected) < 0)
				models.addItem(selected);
			models.setSelectedItem(selected.isBlank() ? null : selected); updating = false;
		}
		// The status names what is still missing: a matrix in matrix mode, a model in model mode,
		// or neither.
		status.setText(usesMatrix() ? app.unitScoreMatrix() == null
				? "Load unit similarities in Settings → Visual Similarity."
				: "Select two units and compare them using the unit similarity matrix."
				: selectedModel() == null ? "Select a vision model in Settings → Visual Similarity."
				: "Select two units and compare them using Ollama.");
		updateButtons();
	}
	private void scoreMethodChanged() {
		// Whether a batch was running is read before cancelBatch clears it, so the specific
		// message appears only when work was actually stopped.
		boolean calculating = batch != null; cancelBatch();
		if (!usesMatrix()) invalidateResult();
		if (calculating) status.setText("Calculation cancelled because the visual score setting changed.");
		updateButtons();
	}
	private void updateButtons() {
		boolean busy = discovery != null || evaluation != null || batch != null, matrixMode = usesMatrix();
		UnitScoreMatrix matrix = app.unitScoreMatrix();
		// Shows the wait cursor during a comparison or batch, and during discovery only in model
		// mode, where discovery matters.
		setCursor(Cursor.getPredefinedCursor(evaluation == null && batch == null
				&& (discovery == null || matrixMode) ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
		boolean selectedUnits = first.getSelectedItem() != null && second.getSelectedItem() != null;
		// Compare needs two units and no running comparison or batch. In matrix mode it also needs
		// a loaded matrix; in model mode it needs finished discovery, a rendered image and a
		// model.
		compare.setEnabled(evaluation == null && batch == null && selectedUnits
				&& (matrixMode ? matrix != null : discovery == null && image != null && selectedModel() != null));
		cancel.setEnabled(evaluation != null || batch != null);
		// The model box is locked in WHOLE mode, where settings choose the model, and while any
		// worker runs.
		models.setEnabled(!busy && app.oldVisualSource() != OldVisualSource.WHOLE && models.getItemCount() > 0);
		refresh.setEnabled(!busy); renderFont.setEnabled(batch == null);
		calculateAll.setEnabled(!busy && currentUnits != null && !currentUnits.isEmpty() && selectedModel() != null);
		showScores.setEnabled(matrix != null); saveScores.setEnabled(matrix != null);
		sourceInfo.setText(matrixMode ? "Compare using: Unit similarity matrix" : "Compare using: Vision decision model");
		scoreMethodLabel.setText("Similarity score: " + (matrixMode ? matrix == null
				? "No unit similarities" : matrix.methodDescription() : app.visualScoreMethod()));
		explanationText.setText(matrixMode ? "Scores are taken from the loaded unit similarity matrix."
				: "The score is a model estimate, not a human rating.");
		matrixInfo.setText(matrix == null ? "No unit similarities loaded."
				: "Unit similarities: " + matrix.units.size() + " units; " + matrix.model + "; "
						+ matrix.methodDescription());
	}
	/**
	 * Removes every listener added in the constructor, then cancels all three workers before the
	 * frame is released.
	 */
	@Override public void dispose() {
		criteria.removeWritingSystemListener(unitsListener);
		app.removeVisualModelServerListener(serverListener);
		app.removeUnitScoreListener(scoresListener); app.removeVisualScoreMethodListener(methodListener);
		app.displayNumbers.removeListener(decimalDisplayListener); app.removeOldVisualSettingsListener(sourceListener);
		if (discovery != null) { var old = discovery; discovery = null; old.cancel(true); }
		cancelEvaluation(); cancelBatch(); super.dispose();
	}
}
