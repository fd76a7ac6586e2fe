/*
 * Takes over file-list transfers on one component. When a transfer offers the Java file-list
 * flavor, canImport and importData handle it: they check enabled, filter the files through accepts
 * and pass the rest to load. Every other import, and all export, go to the handler the component
 * held when this one was constructed, or are refused if it held none. The wrapper must therefore
 * be built before it replaces the component's handler, or it would capture itself.
 */
package pseudo;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Accepts files dropped on a component and hands the accepted ones to a loader. Every other
 * transfer, such as typing-field cut, copy and paste or copying list rows, goes to the handler the
 * component had before.
 */
final class TextFileDropHandler extends TransferHandler {
    private final TransferHandler previous;
    private final BooleanSupplier enabled;
    private final Predicate<File> accepts;
    private final Predicate<List<File>> load;

    TextFileDropHandler(JComponent component, BooleanSupplier enabled, Predicate<File> accepts,
            Predicate<List<File>> load) {
        this.previous = component.getTransferHandler();
        this.enabled = enabled;
        this.accepts = accepts;
        this.load = load;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // A file drop is accepted before any file is filtered, so the drop is allowed even when
        // importData later finds no accepted file.
        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            if (!enabled.getAsBoolean()) return false;
            // Choosing COPY when the source permits it keeps the source from treating the drop as
            // a move of the original files.
            if (support.isDrop() && (support.getSourceDropActions() & COPY) != 0) {
                support.setDropAction(COPY);
            }
            return true;
        }
        // Non-file transfers, such as pasted text, go to the previous handler.
        return previous != null && previous.canImport(support);
    }

    /** Returns false when loading is refused or no dropped file is accepted. */
    @Override
    public boolean importData(TransferSupport support) {
        if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return previous != null && previous.importData(support);
        }
        if (!enabled.getAsBoolean()) return false;
        List<File> files;
        try {
            @SuppressWarnings("unchecked")
            List<File> dropped = (List<File>) support.getTransferable()
                    .getTransferData(DataFlavor.javaFileListFlavor);
            // Files that fail accepts are dropped silently; load runs only with a non-empty list,
            // and its answer becomes the import result.
            files = dropped.stream().filter(accepts).toList();
        } catch (UnsupportedFlavorException | IOException e) {
            // A read failure is logged and nothing is loaded.
            App.LOGGER.log(java.util.logging.Level.WARNING, "Unable to read dropped files", e);
            return false;
        }
        return !files.isEmpty() && load.test(files);
    }

    @Override
    public int getSourceActions(JComponent component) {
        // With no previous handler, dragging from the component exports nothing.
        return previous == null ? NONE : previous.getSourceActions(component);
    }

    @Override
    public void exportAsDrag(JComponent component, InputEvent event, int action) {
        if (previous != null) previous.exportAsDrag(component, event, action);
    }

    @Override
    public void exportToClipboard(JComponent component, Clipboard clipboard, int action) {
        if (previous != null) previous.exportToClipboard(component, clipboard, action);
    }
}
