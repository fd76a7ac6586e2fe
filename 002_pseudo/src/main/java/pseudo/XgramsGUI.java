package pseudo;

import javax.swing.JFrame;

/**
 * Placeholder for the n-gram window, the owner of the n-gram save dialogs; not implemented yet.
 */
final class XgramsGUI extends JFrame {
    XgramsGUI() {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
