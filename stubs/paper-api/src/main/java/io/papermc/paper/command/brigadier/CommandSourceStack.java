package io.papermc.paper.command.brigadier;

/**
 * Stand-in for the Paper server's command source (host API, not served): 003_io's BasicCommand and
 * ArgumentResolver take it and call none of its members.
 */
public interface CommandSourceStack {
}
