package io.github.ralrenix.typesafe.errors;

/**
 * The request was interrupted while waiting for a response.
 */
public class TypeSafeInterruptedException extends TypeSafeException {
    private static final long serialVersionUID = 1L;

    /**
     * Uses a fixed message and keeps the original interruption as the cause.
     */
    public TypeSafeInterruptedException(InterruptedException cause) {
        super("Request was interrupted.", cause);
    }
}
