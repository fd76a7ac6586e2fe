/*
 * Turns the tokens of a mention into MG4J queries on one named index. init() sets the term
 * processor and the separator term, so it must run before obtain(). obtain() processes each token
 * and builds a phrase query that is bare (RELAXED), wrapped between separator terms (EXACT), or
 * both in that order (EXACT_RELAXED).
 */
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

public class TrivialQueryFromMentionString implements QueryFromMention {

	private static final String SEPARATOR = "OXOXO";

	private final String indexName;
	private final Type type;
	private TermProcessor termProcessor;
	private Term separatorTerm;

	public enum Type {
		EXACT, RELAXED, EXACT_RELAXED
	}

	public TrivialQueryFromMentionString(String indexName, Type type) {
		this.indexName = indexName;
		this.type = type;
	}

	public TrivialQueryFromMentionString(String indexName, String type) {
		// Case is ignored, so "exact" selects EXACT; any other name makes valueOf throw
		// IllegalArgumentException.
		this(indexName, Type.valueOf(type.toUpperCase()));
	}

	@Override
	public void init(Object2ReferenceLinkedOpenHashMap<String, Index> name2Index) {
		// The separator goes through the same term processor copy as every mention token.
		termProcessor = name2Index.get(indexName).termProcessor.copy();
		MutableString sep = new MutableString(SEPARATOR);
		termProcessor.processTerm(sep);
		separatorTerm = new Term(sep);
		
	}

	@Override
	public Query[] obtain(String[] mentionToken) {
		// Build term array
		Term[] terms = new Term[mentionToken.length];
		MutableString s = new MutableString();
		for(int i = 0; i < terms.length; i++) {
			s.replace(mentionToken[i]);
			termProcessor.processTerm(s);
			// The copy is needed because s is reused and overwritten for the next token.
			terms[i] = new Term(s.copy());
		}
		Term[] delimitedTerms = new Term[mentionToken.length + 2];
		// For tokens new, york this gives separator, new, york, separator, so the phrase must sit
		// between separators on both sides.
		delimitedTerms[0] = delimitedTerms[delimitedTerms.length - 1] = separatorTerm;
		System.arraycopy(terms, 0, delimitedTerms, 1, terms.length);

		// Choose the query shape according to the type
		switch (type) {
		case EXACT:
			return new Query[] { new Select(indexName, new Consecutive(delimitedTerms)) };
		case RELAXED:
			return new Query[] { new Select(indexName, new Consecutive(terms)) };
		case EXACT_RELAXED:
			return new Query[] { new Select(indexName, new Consecutive(delimitedTerms)), new Select(indexName, new Consecutive(terms)) };
		default:
			return terms;
		}
	}
}
