package io.papermc.paper.command.brigadier.argument.range;

/**
 * Stand-in for the Paper server's integer range argument (host API, not served): one of the two types
 * that 003_io's sealed RangeProvider permits.
 */
public non-sealed interface IntegerRangeProvider extends RangeProvider<Integer> {
}
