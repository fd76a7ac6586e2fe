/*
 * Measures how alike two nodes are from their successor lists in the given graph, as the size of
 * the lists' intersection over the size of their union. Results are cached per unordered pair.
 * copy builds a new instance over a copy of the graph with its own empty cache.
 */
package it.unimi.dsi.law.nel.selectors;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.lang.FlyweightPrototype;
import it.unimi.dsi.webgraph.ImmutableGraph;
import it.unimi.dsi.webgraph.LazyIntIterator;

public class Relatedness implements FlyweightPrototype<Relatedness> {

	private ImmutableGraph transpose;
	private Long2DoubleOpenHashMap cache;

	public Relatedness(final ImmutableGraph transpose) {
		this.transpose = transpose;
		this.cache = new Long2DoubleOpenHashMap();
		// -1 marks an absent pair; every computed value lies between 0 and 1.
		cache.defaultReturnValue(-1D);
	}

	protected Relatedness(Relatedness other) {
		this(other.transpose.copy());
	}

	public double compute(int x, int y) {
		// The smaller id goes in the low 32 bits and the larger in the high bits, so (5, 2) and
		// (2, 5) share the key (5 << 32) | 2.
		final long key = x < y ? x | ((long)y << 32) : ((long)x << 32) | y;
		double cached = cache.get(key);
		if (cached != -1) return cached;

		int union = 0, intersection = 0, dx = 0, dy = 0;
		final LazyIntIterator s = transpose.successors(x), t = transpose.successors(y);
		int v = s.nextInt(), w = t.nextInt();

		// A merge over successor lists, which WebGraph returns in increasing order, counts shared
		// nodes once in both intersection and union.
		while(v != -1 && w != -1) {
			dx++; dy++;
			if (v == w) {
				intersection++;
				union++;
				v = s.nextInt();
				w = t.nextInt();
			}
			else {
				union++;
				if (v < w) v = s.nextInt();
				else w = t.nextInt();
			}
		}

		while(v != -1) {
			dx++;
			union++;
			v = s.nextInt();
		}
		while(w != -1) {
			dy++;
			union++;
			w = t.nextInt();
		}

		// An empty list gives 0; for lists {1,3,5} and {3,5,8}, intersection 2 over union 4 gives
		// 0.5.
		final double result = dx == 0 || dy == 0 ? 0 : (double)intersection / union;
		cache.put(key, result);
		return result;
	}

	@Override
	public Relatedness copy() {
		return new Relatedness(this);
	}

}
