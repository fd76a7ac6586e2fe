/*
 * Chooses for each mention the candidate whose node has the highest value in a fixed array of
 * doubles, the same array for every document. The mapping from entity names to node numbers and
 * the array are either loaded from two files or passed in directly. The result is built through
 * ImmutableAnnotatedDocument.from, which checks the entity count against the mention count. copy
 * returns this instance, sharing the map and the array.
 */
package it.unimi.dsi.law.nel.selectors;

import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2LongFunction;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;

public class FixedGlobalCandidateSelector implements CandidateSelector {
	private final Object2LongFunction<? extends CharSequence> entity2node;
	private final double[] rank;

	public FixedGlobalCandidateSelector(String entity2indexPath, String doublesPath) throws Exception {
		this((Object2LongFunction<? extends CharSequence>)BinIO.loadObject(entity2indexPath), BinIO.loadDoubles(doublesPath));
	}

	public FixedGlobalCandidateSelector(Object2LongFunction<? extends CharSequence> entity2node, double[] rank) {
		this.entity2node = entity2node;
		this.rank = rank;
	}

	@Override
	public AnnotatedDocument select(CandidateAnnotatedDocument document) {
		final String[] winner = new String[document.numMentions()];
		for (int i = 0; i < document.numMentions(); i++) {
			String curWinningCandidate = null;
			// Any finite score beats the start; a mention with no candidates keeps null. Strict
			// comparison keeps the earliest of tied candidates, e.g. scores 0.3, 0.7, 0.7 pick the
			// second.
			double curWinningScore = Double.NEGATIVE_INFINITY;
			for (final String candidate : document.candidate()[i].keySet()) {
				// The node number, cast to int, must be a valid index into rank.
				final double score = rank[(int)entity2node.getLong(candidate)];
				if (score > curWinningScore) {
					curWinningCandidate = candidate;
					curWinningScore = score;
				}
			}
			winner[i] = curWinningCandidate;
		}
		return ImmutableAnnotatedDocument.from(document, winner);
	}

	@Override
	public FixedGlobalCandidateSelector copy() {
		return this;
	}

}
