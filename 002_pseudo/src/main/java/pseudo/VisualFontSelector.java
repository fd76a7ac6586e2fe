/*
 * Combo box of installed font families whose first entry defers to the app's display font.
 * selectedFont turns the choice into a plain Font at the display font's size, or returns the
 * display font itself for that entry or no selection.
 */
package pseudo;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;

final class VisualFontSelector extends JComboBox<String> {
  static final String DISPLAY_FONT = "Use display font";
  private final DisplayText display;

  VisualFontSelector(DisplayText display) {
    this.display = display;
    setPrototypeDisplayValue("Example font family       ");
    addItem(DISPLAY_FONT);
    for (String family :
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
      if (!family.startsWith("Pseudo Fallback ")) addItem(family);
    setToolTipText("Font for comparison images; fallback fonts are used for missing glyphs.");
  }

  Font selectedFont() {
    String selection = (String) getSelectedItem();
    Font preferred = display.font(false);
    return selection == null || DISPLAY_FONT.equals(selection)
        ? preferred
        : new Font(selection, Font.PLAIN, preferred.getSize());
  }
}
