/*
 * Stand-in for authlib, the game's sign-in client, which no registry serves. A sign-in service is
 * not rebuilt: this one refuses every password login and asks no server.
 */
package com.mojang.authlib;

import java.util.UUID;

/** A player's identity: id and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
