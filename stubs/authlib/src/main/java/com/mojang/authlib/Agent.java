/*
 * Stand-in for authlib, the game's sign-in client, which no registry serves. A sign-in service is
 * not rebuilt: this one refuses every password login and asks no server.
 */
package com.mojang.authlib;

/** The game a login is for. */
public final class Agent {
    public static final Agent MINECRAFT = new Agent("game");

    private final String name;

    public Agent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
