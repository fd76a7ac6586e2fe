/*
 * Stand-in for the TypeSafe System One Java client, which no package registry serves: the log
 * level that 002_pseudo passes.
 */
package io.github.ralrenix.typesafe;

/** How much the client logs. */
public enum LogLevel {
    WARN
}
