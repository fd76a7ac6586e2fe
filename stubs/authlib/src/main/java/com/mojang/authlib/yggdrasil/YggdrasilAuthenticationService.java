/*
 * Stand-in for authlib, the game's sign-in client, which no registry serves. A sign-in service is
 * not rebuilt: this one refuses every password login and asks no server.
 */
package com.mojang.authlib.yggdrasil;

import java.net.Proxy;

/** The sign-in service the logins go to; the stand-in holds its settings and nothing else. */
public class YggdrasilAuthenticationService {
    private final Proxy proxy;
    private final String clientToken;

    public YggdrasilAuthenticationService(Proxy proxy, String clientToken) {
        this.proxy = proxy;
        this.clientToken = clientToken;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public String getClientToken() {
        return clientToken;
    }
}
