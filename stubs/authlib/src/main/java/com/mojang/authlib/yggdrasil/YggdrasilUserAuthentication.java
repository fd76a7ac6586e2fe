/*
 * Stand-in for authlib, the game's sign-in client, which no registry serves. A sign-in service is
 * not rebuilt: this one refuses every password login and asks no server.
 */
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.Agent;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.UserAuthentication;
import com.mojang.authlib.exceptions.AuthenticationException;

/**
 * A password login. The stand-in has no account server, so every attempt is refused; no profile
 * and no token are ever given.
 */
public class YggdrasilUserAuthentication implements UserAuthentication {
    private final YggdrasilAuthenticationService service;
    private final Agent agent;
    private String username;
    private String password;

    public YggdrasilUserAuthentication(YggdrasilAuthenticationService service, Agent agent) {
        this.service = service;
        this.agent = agent;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void logIn() throws AuthenticationException {
        if (username == null || username.isEmpty()) {
            throw new AuthenticationException("Invalid username");
        }
        if (password == null || password.isEmpty()) {
            throw new AuthenticationException("Invalid password");
        }
        throw new AuthenticationException("Invalid credentials. Invalid username or password.");
    }

    @Override
    public GameProfile getSelectedProfile() {
        return null;
    }

    @Override
    public String getAuthenticatedToken() {
        return null;
    }
}
