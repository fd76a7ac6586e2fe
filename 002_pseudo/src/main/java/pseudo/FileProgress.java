package pseudo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A small progress window for reading a file, shown only when the work lasts longer than half a
 * second. It may be created, updated and closed from any thread; the window itself lives on the
 * event thread.
 */
final class FileProgress implements AutoCloseable {
    private final AtomicInteger done = new AtomicInteger();
    private final AtomicBoolean updatePending = new AtomicBoolean();
    private volatile boolean closed;
    // Touched on the event thread only.
    private JDialog dialog;
    private JProgressBar bar;
    private Timer showTimer;

    FileProgress(Component owner, String title, int total) {
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(() -> {
            if (closed) return;
            bar = new JProgressBar(0, Math.max(1, total));
            bar.setValue(done.get());
            Window window = owner == null || owner instanceof Window
                    ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
            dialog = new JDialog(window, title, Dialog.ModalityType.MODELESS);
            bar.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
            dialog.add(bar, BorderLayout.CENTER);
            dialog.setSize(360, dialog.getPreferredSize().height + 16);
            dialog.setLocationRelativeTo(window);
            showTimer = new Timer(500, event -> {
                if (!closed) dialog.setVisible(true);
            });
            showTimer.setRepeats(false);
            showTimer.start();
        });
    }

    /** Records the progress; bursts of updates reach the window as one repaint. */
    void update(int value) {
        done.set(value);
        if (GraphicsEnvironment.isHeadless() || !updatePending.compareAndSet(false, true)) return;
        SwingUtilities.invokeLater(() -> {
            updatePending.set(false);
            if (bar != null) bar.setValue(done.get());
        });
    }

    @Override
    public void close() {
        closed = true;
        if (GraphicsEnvironment.isHeadless()) return;
        SwingUtilities.invokeLater(() -> {
            if (showTimer != null) showTimer.stop();
            if (dialog != null) dialog.dispose();
        });
    }
}
