package it.unimi.dsi.law.nel;

import it.unimi.di.big.mg4j.index.Index;
import it.unimi.di.big.mg4j.index.IndexIterator;
import it.unimi.di.big.mg4j.search.DocumentIterator;
import it.unimi.di.big.mg4j.search.score.BM25Scorer;
import it.unimi.di.big.mg4j.search.visitor.AbstractDocumentIteratorVisitor;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.io.IOException;

/** A {@link BM25Scorer} whose scores are divided by the largest score that the wrapped query can reach.
 *
 * <p>Each distinct term of the query adds to a BM25 score at most the weight of its index times its idf
 * times <var>k</var><sub>1</sub>&nbsp;+&nbsp;1; the sum of these bounds is the score of a perfect match. Normalized
 * scores thus lie in [0..1], whatever the query, so the scores of the candidates of different mentions (and of the
 * exact and relaxed queries of one mention) can be compared and divided by one another.
 */
public class BM25NormalizedScorer extends BM25Scorer {
	private final double k1;
	private final double b;
	/** The largest score that the current query can reach. */
	private double maxScore;

	public BM25NormalizedScorer( final double k1, final double b ) {
		super( k1, b );
		this.k1 = k1;
		this.b = b;
	}

	public BM25NormalizedScorer( final String k1, final String b ) {
		this( Double.parseDouble( k1 ), Double.parseDouble( b ) );
	}

	@Override
	public void wrap( final DocumentIterator documentIterator ) throws IOException {
		super.wrap( documentIterator );
		maxScore = 0;
		final Reference2ObjectOpenHashMap<Index, ObjectOpenHashSet<String>> seen = new Reference2ObjectOpenHashMap<>();
		documentIterator.accept( new AbstractDocumentIteratorVisitor() {
			@Override
			public Boolean visit( final IndexIterator indexIterator ) throws IOException {
				final Index index = indexIterator.index();
				ObjectOpenHashSet<String> terms = seen.get( index );
				if ( terms == null ) seen.put( index, terms = new ObjectOpenHashSet<>() );
				// A term repeated in the query counts once, as it does in BM25Scorer.
				if ( terms.add( indexIterator.term() ) ) {
					final double frequency = indexIterator.frequency();
					// BM25Scorer's idf, negative values replaced by EPSILON_SCORE.
					final double idf = Math.max( EPSILON_SCORE, Math.log( ( index.numberOfDocuments - frequency + 0.5 ) / ( frequency + 0.5 ) ) );
					maxScore += ( getWeights().containsKey( index ) ? getWeights().getDouble( index ) : 1 ) * idf * ( k1 + 1 );
				}
				return Boolean.TRUE;
			}
		} );
	}

	@Override
	public double score() throws IOException {
		return maxScore == 0 ? 0 : super.score() / maxScore;
	}

	@Override
	public synchronized BM25NormalizedScorer copy() {
		final BM25NormalizedScorer scorer = new BM25NormalizedScorer( k1, b );
		if ( ! getWeights().isEmpty() ) scorer.setWeights( getWeights() );
		return scorer;
	}
}
