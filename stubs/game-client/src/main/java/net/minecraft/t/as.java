/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The signed-in account.
 */
package net.minecraft.t;

public class as {
    private final String name, id, token, type;

    public as(String name, String id, String token, String type) {
        this.name = name;
        this.id = id;
        this.token = token;
        this.type = type;
    }

    /** The account's name. */
    public String c() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }
}
