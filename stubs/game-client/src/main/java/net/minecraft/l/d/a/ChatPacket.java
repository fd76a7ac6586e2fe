/*
 * Stand-in for the game client that 004_app modifies (obfuscated, not served). A chat line (or a command). The code never names this type.
 */
package net.minecraft.l.d.a;

public class ChatPacket implements net.minecraft.l.L {
    public final String message;

    public ChatPacket(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "chat " + message;
    }
}
