package com.mojang.brigadier.exceptions;

/**
 * Stand-in for the command library's syntax error (host API of the Paper server, not served): the
 * checked exception that 003_io's ArgumentResolver declares.
 */
public class CommandSyntaxException extends Exception {
}
