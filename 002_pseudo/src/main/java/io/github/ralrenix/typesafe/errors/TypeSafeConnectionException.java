/*
 * Signals a network-level failure of an SDK request, optionally carrying the lower-level exception
 * that caused it.
 */
package io.github.ralrenix.typesafe.errors;

/** Network-level failure. */
public class TypeSafeConnectionException extends TypeSafeException {
    private static final long serialVersionUID = 1L;

    public TypeSafeConnectionException(String message) {
        super(message);
    }

    public TypeSafeConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
