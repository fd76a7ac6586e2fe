package pseudo;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Tab titles use the plain label font, so page names read like the rest of the window; some
 * look-and-feels otherwise draw them bold or smaller.
 */
final class TabTitleRendering {
    private TabTitleRendering() {
    }

    static void configure() {
        Font label = UIManager.getFont("Label.font");
        if (label != null) UIManager.put("TabbedPane.font", label.deriveFont(Font.PLAIN));
    }
}
