/*
 * Turns a mention into queries: init receives a map from strings to indices, and obtain maps a
 * mention, given as an array of tokens, to an array of queries.
 */
package it.unimi.dsi.law.nel.interfaces;

import it.unimi.di.big.mg4j.index.Index;
import it.unimi.di.big.mg4j.query.nodes.Query;
import it.unimi.dsi.fastutil.objects.Object2ReferenceLinkedOpenHashMap;

public interface QueryFromMention {
	public void init(final Object2ReferenceLinkedOpenHashMap<String, Index> indexMap);
	public Query[] obtain(final String[] mention);
}
