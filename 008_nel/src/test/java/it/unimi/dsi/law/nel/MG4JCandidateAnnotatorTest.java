/*
 * Checks the candidate scores that MG4JCandidateAnnotator computed in TinyWiki's shared pipeline,
 * then recomputes one normalized BM25 score by hand against a new annotator built over the anchor
 * index. Both tests read the temporary folder that TinyWiki builds once per run, so the order in
 * which they run does not matter.
 */
package it.unimi.dsi.law.nel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.di.big.mg4j.index.Index;
import it.unimi.dsi.big.io.FileLinesCollection;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ReferenceLinkedOpenHashMap;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MG4JCandidateAnnotatorTest {

	@Test
	@SuppressWarnings("unchecked")
	void annotatorFindsCandidatesWithTheDefaultScorer() throws Exception {
		// pipeline() builds the folder and candidates.ser on its first call; later calls only
		// return the same folder.
		final String d = TinyWiki.pipeline() + "/";
		final List<CandidateAnnotatedDocument> candidates = (List<CandidateAnnotatedDocument>)BinIO.loadObject(d + "candidates.ser");
		// Document 1 is "Jaguar builds cars in Coventry , a city in England ."; candidate()[0] is
		// the map for its first mention, "Jaguar", and the linked map keeps the order its
		// candidates were put in, highest score first.
		final Object2DoubleLinkedOpenHashMap<String> jaguar = candidates.get(1).candidate()[0];
		// One term, k1 = 1 and b = 0: a normalized score is tf / (1 + tf); "jaguar" is in four anchors to Jaguar Cars, three to Jaguar.
		assertEquals(Arrays.asList("Jaguar Cars", "Jaguar"), Arrays.asList(jaguar.keySet().toArray()));
		// Four occurrences give 4 / (1 + 4) = 0.8.
		assertEquals(0.8, jaguar.getDouble("Jaguar Cars"), 1E-12);
		// Three occurrences give 3 / (1 + 3) = 0.75, just below Jaguar Cars.
		assertEquals(0.75, jaguar.getDouble("Jaguar"), 1E-12);
		assertTrue(candidates.get(1).candidate()[2].isEmpty()); // England
	}

	@Test
	void normalizedScoreDividesByTheLargestScoreTheQueryCanReach() throws Exception {
		final String w = TinyWiki.dir() + "/wiki";
		final Index anchor = Index.getInstance(w + "-anchor", true, true);
		final Object2ReferenceLinkedOpenHashMap<String, Index> name2Index = new Object2ReferenceLinkedOpenHashMap<>();
		name2Index.put("anchor", anchor);
		// The query must get the field-to-index map through init before the annotator can use it.
		final TrivialQueryFromMentionString query = new TrivialQueryFromMentionString("anchor", "relaxed");
		query.init(name2Index);
		final MG4JCandidateAnnotator annotator = new MG4JCandidateAnnotator(new FileLinesCollection(w + ".titles", "UTF-8").allLines(), new String[] { w + "-anchor" }, new BM25NormalizedScorer("1", "0"));
		// Of the five anchor documents, two hold "amazon" and one "river"; Amazon River holds them three times and once.
		final double idfAmazon = Math.log(3.5 / 2.5), idfRiver = Math.log(4.5 / 1.5);
		// Each term adds idf · tf / (1 + tf): 3 / 4 for amazon and 1 / 2 for river. Because tf /
		// (1 + tf) stays below 1, the sum of the idfs is the largest score the query can reach.
		final double expected = (idfAmazon * 3 / 4 + idfRiver * 1 / 2) / (idfAmazon + idfRiver);
		assertEquals(expected, annotator.copy().getCandidates(new String[] { "Amazon", "River" }, query, 10).getDouble("Amazon River"), 1E-12);
	}
}
