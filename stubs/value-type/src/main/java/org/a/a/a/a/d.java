/*
 * Stand-in for a settings library's value-type enum, which 004_app names only by its obfuscated
 * name and no registry serves. The one constant the code uses.
 */
package org.a.a.a.a;

public enum d {
    INTEGER
}
