/*
 * Reranks candidates by how well the index document numbered as each candidate's node matches the
 * whole text. The constructor loads the entity-to-node map and opens an MG4J index with a parser,
 * a visitor that builds document iterators, and a BM25 scorer weighted 1 on that index. select
 * turns every token into a phrase and joins the phrases into one disjunctive query. It scores each
 * distinct candidate node once, in ascending order, then picks per mention the candidate with the
 * highest score. copy makes a new selector that shares the entity map and holds copies of the
 * parser, visitor and scorer.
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
import it.unimi.dsi.fastutil.objects.Reference2DoubleOpenHashMap;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A candidate selector that reranks each mention's candidate using the
 *  BM25 score of a query built from the document tokens.
 *
 */
public class MG4JRerankCandidateSelector implements CandidateSelector {
	private final static Logger LOGGER = LoggerFactory.getLogger(MG4JRerankCandidateSelector.class);

	private Object2LongFunction<? extends CharSequence> entity2node;
	private SimpleParser queryParser;
	private DocumentIteratorBuilderVisitor visitor;
	private BM25Scorer bm25Scorer;

	public MG4JRerankCandidateSelector(final String entity2NodeFilename, final String indexBasename) throws IOException, ClassNotFoundException, ConfigurationException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, URISyntaxException {
		entity2node = (Object2LongFunction<? extends CharSequence>)BinIO.loadObject(entity2NodeFilename);
		final Index index = Index.getInstance(indexBasename, true, true);
		queryParser = new SimpleParser(index.termProcessor);
		visitor = new DocumentIteratorBuilderVisitor(null, index, Integer. MAX_VALUE);
		bm25Scorer = new BM25Scorer();
		// A copy of a BM25Scorer that has no weights scores every document 0, and selection runs on copies.
		bm25Scorer.setWeights(new Reference2DoubleOpenHashMap<>(new Index[] { index }, new double[] { 1 }));
	}

	/** Creates a new selector from an existing one.
	 * @param other the existing selector.
	 */
	protected MG4JRerankCandidateSelector(final MG4JRerankCandidateSelector other) {
		entity2node = other.entity2node;
		// The parser, visitor and scorer are copied for each new selector, while the loaded entity
		// map is shared.
		queryParser = other.queryParser.copy();
		visitor = other.visitor.copy();
		bm25Scorer = other.bm25Scorer.copy();
	}

	@Override
	public AnnotatedDocument select(CandidateAnnotatedDocument document) throws QueryParserException, QueryBuilderVisitorException, IOException {
		final ArrayList<String> queryList = new ArrayList<>();
		for (final String token: document.token()) {
			boolean good = false;
			// Each token becomes a quoted phrase with letters and digits kept and other characters
			// replaced by spaces, e.g. U.S. becomes "u s " once lowercased.
			final StringBuilder queryPart = new StringBuilder("\"");
			for (int i = 0; i < token.length(); i++) {
				if (Character.isLetterOrDigit(token.charAt(i))) {
					queryPart.append(token.charAt(i));
					good = true;
				}
				else queryPart.append(' ');
			}
			queryPart.append("\"");
			// Tokens without any letter or digit, such as "--", add no phrase.
			if (good) queryList.add(queryPart.toString().toLowerCase());
		}

		System.err.println(queryList);
		// The phrases are joined with |, so a document matches if any one phrase matches.
		final Query query = queryParser.parse(String.join("|", queryList));
		System.err.println(query);
		// The visitor is prepared before visiting, and the resulting iterator is wrapped by the
		// scorer so that score() refers to its current document.
		DocumentIterator docIterator = (DocumentIterator)query.accept(visitor.prepare());
		bm25Scorer.wrap(docIterator);
		// A sorted map yields node numbers in ascending order, which skipTo needs because a
		// document iterator only moves forward.
		final Int2DoubleRBTreeMap map = new Int2DoubleRBTreeMap();


		final Object2DoubleLinkedOpenHashMap<String>[] candidate = document.candidate();
		for(Object2DoubleLinkedOpenHashMap<String> cand : candidate) {
			for(String entity: cand.keySet()) {
				// -1 marks nodes not yet scored; a candidate shared by several mentions collapses
				// into one key.
				map.put((int)entity2node.getLong(entity), -1);
			}
		}

		for (Iterator<Int2DoubleMap.Entry> iterator = map.int2DoubleEntrySet().iterator(); iterator.hasNext();) {
			final Int2DoubleMap.Entry p = (Int2DoubleMap.Entry)iterator.next();
			final int q = p.getIntKey();
			// skipTo returns the first match at or after q, so only an exact hit is scored; with
			// keys 3, 7, 9 and matches at 5 and 9, only node 9 gets a BM25 score.
			if (docIterator.skipTo(q) == q) p.setValue(bm25Scorer.score());
		}

		// The iterator is released once all nodes are scored; it is not used again.
		docIterator.dispose();

		final String[] result = new String[candidate.length];

		for(int i = 0; i < candidate.length; i++) {
			if (candidate[i].size() == 0) result[i] = null;
			else {
				String best = null;
				// Unmatched candidates keep -1 and never beat this start, so a mention whose
				// candidates all miss gets null.
				double bestValue = -1;
				for(String s : candidate[i].keySet()) {
					double value = map.get((int)entity2node.getLong(s));
					System.err.println(s + " -> " + value);
					if (value > bestValue) {
						bestValue = value;
						best = s;
					}
				}
				result[i] = best;
				System.err.println("Choosing " + best + " for " + document.mentionAsString()[i]);
			}
		}
		return new ImmutableAnnotatedDocument(document.token(), document.mention(), result);
	}

	@Override
	public MG4JRerankCandidateSelector copy() {
		// Each copy gets its own parser, visitor and scorer through the protected constructor.
		return new MG4JRerankCandidateSelector(this);
	}


}
