package io.papermc.paper.command.brigadier.argument.range;

import com.google.common.collect.Range;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Represents a provider for a range of values.
 *
 * @param <T> the type of value in the range
 */
@ApiStatus.Experimental
public sealed interface RangeProvider<T extends Comparable<?>> permits DoubleRangeProvider, IntegerRangeProvider {

    /**
     * gets the range constraint for this range provider.
     *
     * @return a range constraint representing the bounds of this range provider.
     * Can be open or closed, lower bounded, upper bounded, or both.
     */
    @NotNull Range<T> range();
}
