/*
 * Links each mention to the candidate entity that its anchor text most often points to. The
 * constructor loads two serialized maps: one from entity name to graph node id, and one from a
 * tokenized mention string to per-node link counts. `select` tokenizes each mention the way the
 * database keys are built and looks up its count map. It then keeps the candidate with the highest
 * count, producing one entity or null per mention.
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
	 * Keys are mentions whose words have gone through the term processor and been joined by single
	 * spaces; each value maps an entity node id to how often that mention links to it.
	 */
	private Object2ObjectOpenHashMap<String, Int2IntOpenHashMap> database;

	public CommonnessCandidateSelector(final String entity2NodeFilename, final String anchorDatabaseFilename) throws ClassNotFoundException, IOException {
		entity2node = (Object2LongFunction<? extends CharSequence>) BinIO.loadObject(entity2NodeFilename);
		database = (Object2ObjectOpenHashMap<String, Int2IntOpenHashMap>) BinIO.loadObject(anchorDatabaseFilename);
	}

	public AnnotatedDocument select(CandidateAnnotatedDocument document) throws QueryParserException, QueryBuilderVisitorException, IOException {
		final Object2DoubleLinkedOpenHashMap<String>[] candidates = document.candidate();
		final String[] result = new String[candidates.length];
		final MutableString word = new MutableString();
		final MutableString nonWord = new MutableString();
		final StringBuilder tokenizedMention = new StringBuilder();
		final NELTermProcessor termProcessor = new NELTermProcessor();
		for (int i = 0; i < candidates.length; i++) {
			// A mention with no candidates gets null, and so does one whose tokenized form is
			// absent from the database.
			if (candidates[i].size() == 0) result[i] = null;
			else {
				final FastBufferedReader fastBufferedReader = new FastBufferedReader(new MutableString(document.mentionAsString()[i]));
				tokenizedMention.setLength(0);
				// Empty words are skipped, and each kept word is followed by one space, so the
				// string ends with a trailing space.
				while (fastBufferedReader.next(word, nonWord)) if (! word.isEmpty()) {
					termProcessor.processTerm(word);
					tokenizedMention.append(word).append(' ');
				}
				final int length = tokenizedMention.length();
				// Dropping the trailing space makes words A and B give "A B" rather than "A B ",
				// matching the database key format.
				if (length != 0) tokenizedMention.setLength(length - 1);
				final Int2IntOpenHashMap entityCounts = database.get(tokenizedMention.toString());
				if (entityCounts == null) {
					LOGGER.warn("Unknown mention \"" + document.mentionAsString()[i] + "\"");
				}
				else {
					String bestEntity = null;
					// Starting below any count means the first candidate with a count of zero or
					// more wins, and the strict comparison keeps the earliest such candidate on
					// ties, in the linked map's insertion order.
					int bestValue = -1;
					for (String candidate: candidates[i].keySet()) {
						final int rank = entityCounts.get((int)entity2node.getLong(candidate));
						if (rank > bestValue) {
							bestValue = rank;
							bestEntity = candidate;
						}
					}
					result[i] = bestEntity;
					System.err.println("Choosing " + bestEntity + " for " + document.mentionAsString()[i]);
				}
			}
		}
		return new ImmutableAnnotatedDocument(document.token(), document.mention(), result);
	}

	@Override
	public CommonnessCandidateSelector copy() {
		return this;
	}
}
