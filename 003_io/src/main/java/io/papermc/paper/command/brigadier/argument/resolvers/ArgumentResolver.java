package io.papermc.paper.command.brigadier.argument.resolvers;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Represents a resolver for a command argument.
 *
 * @param <T> Argument type
 */
@ApiStatus.Experimental
@ApiStatus.NonExtendable
public interface ArgumentResolver<T> {

    /**
     * Resolves the argument.
     *
     * @param sourceStack The source stack of the command
     * @return The resolved argument
     * @throws CommandSyntaxException If the argument could not be resolved
     */
    @NotNull T resolve(final @NotNull CommandSourceStack sourceStack) throws CommandSyntaxException;
}
