package org.bukkit.command;

/**
 * Stand-in for the Bukkit command executor (host API, not served).
 */
public interface CommandExecutor {
    /** Returns false to have the server send the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
