/*
 * Defines a command as one execute callback over the source stack and split arguments. Its
 * defaults offer no suggestions and gate use on an optional permission string.
 */
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
@ApiStatus.Experimental
public interface BasicCommand {
    @ApiStatus.OverrideOnly
    void execute(@NotNull final CommandSourceStack stack, @NotNull final String[] args);

    @ApiStatus.OverrideOnly
    default @NotNull Collection<String> suggest(@NotNull final CommandSourceStack stack, @NotNull final String[] args) {
        return Collections.emptyList();
    }

    @ApiStatus.OverrideOnly
    default boolean canUse(final @NotNull CommandSender sender) {
        // Only a non-null permission is checked against the sender, so overriding permission()
        // alone restricts the command.
        return permission() == null || sender.hasPermission(permission());
    }

    @ApiStatus.OverrideOnly
    default @Nullable String permission() {
        return null;
    }
}
