/*
 * Stand-in for authlib, the game's sign-in client, which no registry serves. A sign-in service is
 * not rebuilt: this one refuses every password login and asks no server.
 */
package com.mojang.authlib;

import com.mojang.authlib.exceptions.AuthenticationException;

/** One user's login: the credentials, the attempt and what a successful one gives. */
public interface UserAuthentication {
    void setUsername(String username);

    void setPassword(String password);

    void logIn() throws AuthenticationException;

    GameProfile getSelectedProfile();

    String getAuthenticatedToken();
}
