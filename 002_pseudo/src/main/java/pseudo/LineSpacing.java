/*
 * Adds extra space between lines in Swing text. html() and message() insert a small-font extra
 * break after each HTML line break, and TextPane applies 0.20 line spacing to all paragraphs,
 * reapplying it after every setText and sizing itself from requested rows and columns.
 */
package pseudo;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

final class LineSpacing {
    private LineSpacing() {}

    static String html(String text) {
        // Matches <br>, <br/> and <br /> in any case and follows each with a 20%-size line break,
        // adding a short gap below each line.
        return text.replaceAll("(?i)<br\\s*/?>", "<br><span style='font-size:20%'><br></span>");
    }

    static String message(String text) {
        // Single-line text is returned as plain text; only multi-line text becomes HTML.
        if (!text.contains("\n")) return text;
        // Ampersands are escaped first; escaping them after < and > would corrupt the new &lt; and
        // &gt; entities.
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return html("<html>" + escaped.replace("\n", "<br>") + "</html>");
    }
    static final class TextPane extends JTextPane {
        private final boolean wrap;
        private final int rows, columns;

        TextPane(boolean wrap, int rows, int columns) {
            this.wrap = wrap;
            this.rows = rows;
            this.columns = columns;
            setSpacing();
        }

        @Override public void setText(String text) {
            super.setText(text);
            // super.setText replaces the document content, so the spacing must be applied again to
            // reach the new paragraphs.
            setSpacing();
        }

        private void setSpacing() {
            if (!(getDocument() instanceof StyledDocument document)) return;
            Style normal = document.getStyle("default");
            // The default style covers text added later, while setParagraphAttributes updates
            // existing paragraphs; false merges the spacing into their attributes instead of
            // replacing them.
            if (normal != null) StyleConstants.setLineSpacing(normal, .20f);
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            StyleConstants.setLineSpacing(attributes, .20f);
            document.setParagraphAttributes(0, document.getLength(), attributes, false);
        }

        @Override public boolean getScrollableTracksViewportWidth() {
            if (wrap) return true;
            // Without wrapping, the pane fills the viewport only while its content fits, so wider
            // content produces horizontal scrolling instead of clipping.
            return getParent() instanceof JViewport viewport && getUI().getPreferredSize(this).width <= viewport.getWidth();
        }

        @Override public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            if (rows > 0 || columns > 0) {
                FontMetrics metrics = getFontMetrics(getFont());
                Insets insets = getInsets();
                // The width of 'm' stands for one column, and the 1.2 factor allows for the 0.20
                // line spacing: 3 rows at height 16 give ceil(57.6) = 58 plus insets. The size
                // only ever grows beyond the superclass value.
                size.width = Math.max(size.width, columns * metrics.charWidth('m') + insets.left + insets.right);
                size.height = Math.max(size.height, (int) Math.ceil(rows * metrics.getHeight() * 1.2)
                        + insets.top + insets.bottom);
            }
            return size;
        }
    }
}
