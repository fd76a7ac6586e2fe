package pseudo;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * Shows file choosers. Pseudo uses Swing's own chooser on every platform, so its accessories, such
 * as the encoding choice, are always read.
 */
final class FileDialogs {
    private FileDialogs() {
    }

    /** True when a platform-native dialog replaces the Swing chooser; Swing's is always used. */
    static boolean usesNative() {
        return false;
    }

    static int showOpen(JFileChooser chooser, Component owner) {
        return chooser.showOpenDialog(owner);
    }

    static int showSave(JFileChooser chooser, Component owner) {
        return chooser.showSaveDialog(owner);
    }
}
