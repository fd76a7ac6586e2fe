package pseudo;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * Runs work on the event dispatch thread. On that thread the work runs at once; from any other
 * thread the caller waits until the event thread has run it, so values and dialog answers come
 * back in order.
 */
final class SwingTasks {
    private SwingTasks() {
    }

    static void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /**
     * An interrupt while waiting surfaces as CancellationException with the interrupt flag set
     * again; an exception thrown by the task is rethrown unchanged.
     */
    static <T> T call(Supplier<T> task) {
        if (SwingUtilities.isEventDispatchThread()) return task.get();
        Object[] result = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> result[0] = task.get());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CancellationException("Interrupted while waiting for the event thread");
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }
}
