/*
 * Links each mention to the candidate entity whose index document scores best under BM25 against
 * the whole document's text. Every alphanumeric token becomes a quoted phrase, and the phrases are
 * OR-ed into one query over the index. Each candidate's node id is then used as a document
 * pointer. The iterator is advanced through the candidates in ascending id order, and each exact
 * hit is scored. Per mention, the highest-scoring candidate is kept.
 */
package it.unimi.dsi.law.nel.selectors;

import it.unimi.di.big.mg4j.index.Index;
import it.unimi.di.big.mg4j.query.nodes.Query;
import it.unimi.di.big.mg4j.query.nodes.QueryBuilderVisitorException;
import it.unimi.di.big.mg4j.query.parser.QueryParserException;
import it.unimi.di.big.mg4j.query.parser.SimpleParser;
import it.unimi.di.big.mg4j.search.DocumentIterator;
import it.unimi.di.big.mg4j.search.DocumentIteratorBuilderVisitor;
import it.unimi.di.big.mg4j.search.score.BM25Scorer;
import it.unimi.dsi.fastutil.ints.Int2DoubleMap;
import it.unimi.dsi.fastutil.ints.Int2DoubleRBTreeMap;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongFunction;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MG4JRerankCandidateSelector implements CandidateSelector {
	private final static Logger LOGGER = LoggerFactory.getLogger(MG4JRerankCandidateSelector.class);
	private Object2LongFunction<? extends CharSequence> entity2node;
	private SimpleParser queryParser;
	private DocumentIteratorBuilderVisitor visitor;
	/**
	 * The scorer is re-wrapped around a fresh iterator on every `select`, so it carries
	 * per-instance state.
	 */
	private BM25Scorer bm25Scorer;

	public MG4JRerankCandidateSelector(final String entity2NodeFilename, final String indexBasename) throws IOException, ClassNotFoundException, ConfigurationException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, URISyntaxException {
		entity2node = (Object2LongFunction<? extends CharSequence>) BinIO.loadObject(entity2NodeFilename);
		final Index index = Index.getInstance(indexBasename, true, true);
		queryParser = new SimpleParser(index.termProcessor);
		visitor = new DocumentIteratorBuilderVisitor(null, index, Integer.MAX_VALUE);
		bm25Scorer = new BM25Scorer();
	}

	/**
	 * The entity map is shared, but the parser, visitor and scorer are copied, since `select`
	 * prepares the visitor and wraps the scorer on each call.
	 */
	protected MG4JRerankCandidateSelector(final MG4JRerankCandidateSelector other) {
		entity2node = other.entity2node;
		queryParser = other.queryParser.copy();
		visitor = other.visitor.copy();
		bm25Scorer = other.bm25Scorer.copy();
	}

	public AnnotatedDocument select(CandidateAnnotatedDocument document) throws QueryParserException, QueryBuilderVisitorException, IOException {
		// Build query
		final ArrayList<String> queryList = new ArrayList<>();
		for (final String token: document.token()) {
			// Non-alphanumeric characters become spaces inside the quotes; for example, token
			// "U.S." becomes the phrase "u s " after lowercasing, while a token with no letter or
			// digit is dropped.
			final StringBuilder queryPart = new StringBuilder("\"");
			boolean good = false;
			for (int i = 0; i < token.length(); i++) 
				if (Character.isLetterOrDigit(token.charAt(i))) {
					queryPart.append(token.charAt(i));
					good = true;
				}
				else queryPart.append(' ');
			queryPart.append("\"");
			if (good) queryList.add(queryPart.toString().toLowerCase());
		}
		System.err.println(queryList);
		// Joining with "|" makes a disjunction, so a document matches if it contains any of the
		// phrases.
		final Query query = queryParser.parse(String.join("|", queryList));
		System.err.println(query);
		final DocumentIterator docIterator = (DocumentIterator) query.accept(visitor.prepare());
		bm25Scorer.wrap(docIterator);

		// Set of entities we ask MG4J to score
		final Int2DoubleMap candidateMap = new Int2DoubleRBTreeMap();
		final Object2DoubleLinkedOpenHashMap<String>[] candidates = document.candidate();
		
		// Set up candidate map
		for (final Object2DoubleLinkedOpenHashMap<String> cand: candidates) 
			for (final String entity: cand.keySet()) 
				candidateMap.put((int)entity2node.getLong(entity), -1);

		// Set up candidate map values
		for (final Int2DoubleMap.Entry entry: candidateMap.int2DoubleEntrySet()) {
			final int candidate = entry.getIntKey();
			// `skipTo` returns the first matching document at or after the target, so only an
			// exact match is scored; a candidate that was jumped past keeps -1.
			if (docIterator.skipTo(candidate) == candidate) entry.setValue(bm25Scorer.score());
		}

		docIterator.dispose();

		// Set up result
		final String[] result = new String[candidates.length];		
		for (int i = 0; i < candidates.length; i++) {
			if (candidates[i].size() == 0) result[i] = null;
			else {
				// Because the comparison is strict and starts at -1, candidates that were never
				// retrieved cannot win. If none of a mention's candidates were retrieved, the
				// result stays null, and ties keep the earliest candidate.
				double bestValue = -1;
				String bestEntity = null;
				for (final String candidate: candidates[i].keySet()) {
					final double rank = candidateMap.get((int)entity2node.getLong(candidate));
					System.err.println(candidate + " -> " + rank);
					if (rank > bestValue) {
						bestValue = rank;
						bestEntity = candidate;
					}
				}
				result[i] = bestEntity;

				System.err.println("Choosing " + bestEntity + " for " + document.mentionAsString()[i]);
			}
		}

		return new ImmutableAnnotatedDocument(document.token(), document.mention(), result);
	}

	@Override
	public MG4JRerankCandidateSelector copy() {
		return new MG4JRerankCandidateSelector(this);
	}
}
