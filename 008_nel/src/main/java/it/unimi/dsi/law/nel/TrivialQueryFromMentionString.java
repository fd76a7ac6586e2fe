package it.unimi.dsi.law.nel;

import it.unimi.di.big.mg4j.index.Index;
import it.unimi.di.big.mg4j.index.TermProcessor;
import it.unimi.di.big.mg4j.query.nodes.Consecutive;
import it.unimi.di.big.mg4j.query.nodes.Query;
import it.unimi.di.big.mg4j.query.nodes.Select;
import it.unimi.di.big.mg4j.query.nodes.Term;
import it.unimi.dsi.fastutil.objects.Object2ReferenceLinkedOpenHashMap;
import it.unimi.dsi.lang.MutableString;
import it.unimi.dsi.law.nel.interfaces.QueryFromMention;

/**
 * A trivial query from mention based on a single index. The document
 * made of mentions concatenated using a separator. The query
 * can have the following types:
 * <ul>
 *   <li><code>EXACT</code>: the query is made of the mention, with separators, enclosed in
 *   a {@link Consecutive}
 *   <li><code>RELAXED</code>: the query is made of the mention enclosed in
 *   a {@link Consecutive}
 *   <li><code>EXACT_RELAXED</code>: the queries for <code>EXACT</code> and <code>RELAXED</code>,
 *   in this order
 * </ul>
 */

public class TrivialQueryFromMentionString implements QueryFromMention {
	/**
	 * The separator goes through the index's term processor in init, so it matches its indexed
	 * form.
	 */
	private static final String SEPARATOR = "OXOXO";
	private final String indexName;
	private final Type type;
	private TermProcessor termProcessor;
	private Term separatorTerm;

	public TrivialQueryFromMentionString( final String indexName, final Type type ) {
		this.indexName = indexName;
		this.type = type;
	}

	public static enum Type { EXACT, RELAXED, EXACT_RELAXED };

	public TrivialQueryFromMentionString( final String indexName, final String type ) {
		// Matching is case-insensitive; an unknown name makes valueOf throw
		// IllegalArgumentException.
		this( indexName, Type.valueOf( type.toUpperCase() ) );
	}

	@Override
	public void init( Object2ReferenceLinkedOpenHashMap<String, Index> name2Index ) {
		// init must run before obtain, and indexName must be a key of the map. The processor is
		// copied so each instance normalizes with its own.
		termProcessor = name2Index.get( indexName ).termProcessor.copy();
		MutableString separator = new MutableString( SEPARATOR );
		termProcessor.processTerm( separator );
		separatorTerm = new Term( separator );
	}

	@Override
	public Query[] obtain( String[] mentionToken ) {
		final Term[] terms = new Term[ mentionToken.length ];
		final MutableString termString = new MutableString();

		for ( int i = 0; i < terms.length; i++ ) {
			// The return value of processTerm is ignored, so every token yields a term even if the
			// processor rejects it.
			termString.replace( mentionToken[ i ] );
			termProcessor.processTerm( termString );
			// A copy is needed because termString is reused on every iteration.
			terms[ i ] = new Term( termString.copy() );
		}

		// For example ["new", "york"] gives [SEP, new, york, SEP]. An EXACT match thus needs the
		// mention to fill a whole slot between separators.
		final Term[] delimitedTerms = new Term[ mentionToken.length + 2 ];
		delimitedTerms[ 0 ] = delimitedTerms[ delimitedTerms.length - 1 ] = separatorTerm;
		System.arraycopy( terms, 0, delimitedTerms, 1, terms.length );

		switch ( type ) {
		case EXACT:
			return new Query[] {
					new Select( indexName, new Consecutive( delimitedTerms ) )
			};
		case RELAXED:
			return new Query[] {
					new Select( indexName, new Consecutive( terms ) )
			};
		case EXACT_RELAXED:
			return new Query[] {
					new Select( indexName, new Consecutive( delimitedTerms ) ),
					new Select( indexName, new Consecutive( terms ) )
			};
		default:
			// The branch cannot be reached with the current enum values. A Term is itself a Query,
			// so the array is returned as it is.
			return terms;
		}

	}
}
