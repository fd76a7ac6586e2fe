/*
 * Stand-in for authlib, the game's sign-in client, which no registry serves. A sign-in service is
 * not rebuilt: this one refuses every password login and asks no server.
 */
package com.mojang.authlib.exceptions;

/** A login that was refused. */
public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
