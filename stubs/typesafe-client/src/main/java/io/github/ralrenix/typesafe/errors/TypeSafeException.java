/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves: the base of
 * the client's exceptions that 002_pseudo extends.
 */
package io.github.ralrenix.typesafe.errors;

/** A failure reported by the client. */
public class TypeSafeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TypeSafeException(String message) {
        super(message);
    }

    public TypeSafeException(String message, Throwable cause) {
        super(message, cause);
    }
}
