/*
 * Shows a modal dialog for choosing the columns that hold the word, the optional frequency and the
 * optional document count, and whether the first row is a header. Each choice is labeled with the
 * column number and a shortened preview of that column's first-row cell. All choices start from
 * the suggested default selection. The dialog repeats until the user cancels, which returns null,
 * or the Selection constructor accepts the choice.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Lets the user map lexicon table columns to word, frequency and document count. */
final class LexiconColumnDialog {
	private LexiconColumnDialog() {
	}

	static LexiconTableImport.Selection show(
			Component owner,
			String name,
			LexiconTableImport.Inspection inspection) {
		var firstRow = inspection.firstRow();
		var columns = new String[inspection.columns()];
		for (int index = 0; index < columns.length; index++) {
			// Columns beyond the end of a short first row get no preview; newlines are flattened
			// so each entry stays on one line.
			String cell = index < firstRow.size()
					? firstRow.get(index).strip().replace('\n', ' ')
					: "";
			// Previews longer than 48 chars keep their first 48 and gain an ellipsis.
			if (cell.length() > 48) {
				cell = cell.substring(0, 48) + "…";
			}
			columns[index] = "Column " + (index + 1)
					+ (cell.isEmpty() ? "" : " — " + cell);
		}

		var word = new JComboBox<>(columns);
		var frequency = optional(columns);
		var documentCount = optional(columns);
		var suggested = LexiconTableImport.defaultSelection(inspection);
		word.setSelectedIndex(suggested.word());
		// The optional combos have "None" at index 0, so column n is item n+1 and -1 selects None;
		// the subtraction below reverses this.
		frequency.setSelectedIndex(suggested.frequency() + 1);
		documentCount.setSelectedIndex(suggested.documentCount() + 1);
		var firstRowIsHeader = new JCheckBox(
				"First nonempty row contains column names", inspection.header());

		var selectors = new JPanel(new GridLayout(0, 2, 10, 8));
		selectors.add(new JLabel("Word:"));
		selectors.add(word);
		selectors.add(new JLabel("Frequency (optional):"));
		selectors.add(frequency);
		selectors.add(new JLabel("doc_cnt (optional):"));
		selectors.add(documentCount);

		var panel = new JPanel(new BorderLayout(0, 12));
		panel.add(new JLabel(
				"Choose columns for " + name + ". The first row is shown below."),
				BorderLayout.NORTH);
		panel.add(selectors, BorderLayout.CENTER);
		panel.add(firstRowIsHeader, BorderLayout.SOUTH);

		while (true) {
			int result = JOptionPane.showConfirmDialog(owner, panel,
					"Select Lexicon Columns", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			// Cancel, or closing the dialog, returns null.
			if (result != JOptionPane.OK_OPTION) {
				return null;
			}
			try {
				return new LexiconTableImport.Selection(
						word.getSelectedIndex(), frequency.getSelectedIndex() - 1,
						documentCount.getSelectedIndex() - 1, firstRowIsHeader.isSelected());
			} catch (IllegalArgumentException exception) {
				JOptionPane.showMessageDialog(owner, exception.getMessage(),
						"Select Lexicon Columns", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private static JComboBox<String> optional(String[] columns) {
		var combo = new JComboBox<String>();
		combo.addItem("None");
		for (String column : columns) {
			combo.addItem(column);
		}
		return combo;
	}
}
