/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). The server played on. The code never
 * names this type.
 */
package net.minecraft.client;

public class ServerData {
    /** The server's game version. */
    public String g;

    public ServerData(String version) {
        g = version;
    }
}
