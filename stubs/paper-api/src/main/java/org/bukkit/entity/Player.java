package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for a Bukkit player (host API, not served): name, offline-mode id, inventory, the stack
 * on the cursor, operator status and granted permissions; what the player's client would show
 * (messages, titles, the kick screen) while online is printed and kept in {@link #getMessages()}.
 */
public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private ItemStack itemOnCursor;
    private boolean op;

    public Player(String name) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemOnCursor() {
        return itemOnCursor;
    }

    public void setItemOnCursor(ItemStack item) {
        itemOnCursor = item;
    }

    public void setOp(boolean value) {
        op = value;
    }

    /** Grants or denies a permission, as a permissions plug-in would. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    /** A granted or denied permission counts; otherwise its default from plugin.yml. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission);
        if (value != null) {
            return value;
        }
        return switch (Bukkit.getServer().getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("[title] " + title + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    public void kickPlayer(String message) {
        show("[kicked] " + message);
        Bukkit.getServer().disconnect(this, message);
    }

    public List<String> getMessages() {
        return messages;
    }

    /** What reaches the client; nothing does while the player is offline. */
    private void show(String message) {
        if (!Bukkit.getOnlinePlayers().contains(this)) {
            return;
        }
        messages.add(message);
        System.out.println("  " + name + " sees: " + message);
    }
}
