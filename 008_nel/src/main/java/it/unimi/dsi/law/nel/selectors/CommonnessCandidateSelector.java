/*
 * Picks, for each mention, the candidate entity with the highest count recorded for that mention's
 * normalized text. The constructor loads two serialized maps: one from entity names to node
 * numbers, and one from normalized mention text to counts keyed by node number. select normalizes
 * each mention with NELTermProcessor, looks up its counts and keeps the best-counted candidate. It
 * returns a new annotated document over the same tokens and intervals. copy returns the same
 * instance, so copies share both loaded maps.
 */
package it.unimi.dsi.law.nel.selectors;

import it.unimi.di.big.mg4j.query.nodes.QueryBuilderVisitorException;
import it.unimi.di.big.mg4j.query.parser.QueryParserException;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongFunction;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.io.FastBufferedReader;
import it.unimi.dsi.lang.MutableString;
import it.unimi.dsi.law.nel.NELTermProcessor;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonnessCandidateSelector implements CandidateSelector {
	private final static Logger LOGGER = LoggerFactory.getLogger(CommonnessCandidateSelector.class);

	private Object2LongFunction<? extends CharSequence> entity2node;
	/**
	 * Keys must match the form select builds: processed words joined by single spaces.
	 */
	private Object2ObjectOpenHashMap<String, Int2IntOpenHashMap> database;

	public CommonnessCandidateSelector(final String entity2NodeFilename, final String anchorDatabaseFilename) throws ClassNotFoundException, IOException {
		entity2node = (Object2LongFunction<? extends CharSequence>)BinIO.loadObject(entity2NodeFilename);
		database = (Object2ObjectOpenHashMap <String, Int2IntOpenHashMap>)BinIO.loadObject(anchorDatabaseFilename);
	}

	@Override
	public AnnotatedDocument select(CandidateAnnotatedDocument document) throws QueryParserException, QueryBuilderVisitorException, IOException {
		final Object2DoubleLinkedOpenHashMap<String>[] candidate = document.candidate();
		final String[] result = new String[candidate.length];
		final MutableString word = new MutableString(), nonWord = new MutableString();
		final StringBuilder tokenizedMention = new StringBuilder();
		final NELTermProcessor termProcessor = new NELTermProcessor();

		for(int i = 0; i < candidate.length; i++) {
			// A mention with no candidates gets null.
			if (candidate[i].size() == 0) result[i] = null;
			else {
				// The mention text is split into word and non-word runs; only nonempty words are
				// processed and appended, each followed by one space.
				FastBufferedReader fastBufferedReader = new FastBufferedReader(new MutableString(document.mentionAsString()[i]));
				tokenizedMention.setLength(0);
				while (fastBufferedReader.next(word, nonWord)) {
					if (! word.isEmpty()) {
						termProcessor.processTerm(word);
						tokenizedMention.append(word).append(' ');
					}
				}

				final int length = tokenizedMention.length();
				// Drops the trailing space so the key matches the database form; a mention with no
				// words gives the empty string.
				if (length != 0) tokenizedMention.setLength(length - 1);
				final Int2IntOpenHashMap counts = database.get(tokenizedMention.toString());
				if (counts == null) {
					LOGGER.warn("Unknown mention \"" + document.mentionAsString()[i] + "\"");
					// An unknown mention leaves result[i] at its array default, null.
					continue;
				}

				String best = null;
				// Starting below any count lets the first candidate win even at count 0; strict
				// comparison keeps the earliest of tied candidates in the map's insertion order,
				// e.g. counts A=5, B=5, C=2 pick A.
				int bestValue = -1;
				for(String s : candidate[i].keySet()) {
					// Node numbers are narrowed to int to key the counts map.
					final int value = counts.get((int)entity2node.getLong(s));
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
	public CommonnessCandidateSelector copy() {
		// No per-call state is held, so the instance itself serves as the copy.
		return this;
	}

}
