package pseudo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTabbedPane;

/**
 * The Settings pages, shown without tabs beside a list of their names. Its preferred size is that
 * of the page shown, so the dialog fits each page instead of the largest one.
 */
final class PreferencesTabbedPane extends JTabbedPane {
    @Override
    public Dimension getPreferredSize() {
        Component page = getSelectedComponent();
        if (page == null || isPreferredSizeSet()) return super.getPreferredSize();
        Dimension size = page.getPreferredSize();
        Insets insets = getInsets();
        return new Dimension(size.width + insets.left + insets.right,
                size.height + insets.top + insets.bottom);
    }
}
