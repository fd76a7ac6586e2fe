package it.unimi.dsi.law.nel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;
import it.unimi.dsi.util.Interval;

import java.util.List;

import org.junit.jupiter.api.Test;

class EvaluationTest {

	@Test
	void evaluateCandidatesFindsTheTrueEntitiesAmongTheCandidates() throws Exception {
		final String d = TinyWiki.pipeline() + "/";
		// With -L 1 only true entities that score as the first candidate count: not Jaguar (0.75 against 0.8), twice.
		final String out = TinyWiki.run(EvaluateCandidateAnnotatedDocument::main, "-L", "1", d + "candidates.ser", d + "groundtruth.ser");
		assertTrue(out.contains("Total number of entities:\t7\n"), out);
		assertTrue(out.contains("Number of matchable entities:\t5 (71.43%)"), out);
		assertTrue(out.contains("Ratio of correct singleton candidates: 3 / 3 = 1.0"), out);
	}

	@Test
	void evaluateCandidatesCountsSingletonsOnTheCutCandidates() throws Exception {
		final String d = TinyWiki.pipeline() + "/";
		// With -l 1 every mention but England (no candidates) keeps one candidate; both jaguars lose the true one.
		final String out = TinyWiki.run(EvaluateCandidateAnnotatedDocument::main, "-l", "1", d + "candidates.ser", d + "groundtruth.ser");
		assertTrue(out.contains("Ratio of correct singleton candidates: 5 / 7 = "), out);
	}

	/** The ground truth, each document with its mentions listed backwards. */
	@SuppressWarnings("unchecked")
	private static List<AnnotatedDocument> backwards(final String file) throws Exception {
		final ObjectArrayList<AnnotatedDocument> result = new ObjectArrayList<>();
		for (final AnnotatedDocument document : (List<AnnotatedDocument>)BinIO.loadObject(file)) {
			final ObjectArrayList<Interval> mention = ObjectArrayList.wrap(document.mention().clone());
			final ObjectArrayList<String> entity = ObjectArrayList.wrap(document.entity().clone());
			java.util.Collections.reverse(mention);
			java.util.Collections.reverse(entity);
			result.add(new ImmutableAnnotatedDocument(ObjectArrayList.wrap(document.token()), mention, entity));
		}
		return result;
	}

	@Test
	void compareFindsTheSameAnnotationsListedInAnotherOrderAndSkipsAMismatchingText() throws Exception {
		final String d = TinyWiki.pipeline() + "/";
		final List<AnnotatedDocument> actual = backwards(d + "groundtruth.ser");
		// The first document's text differs: with --skip it counts in no measure, and the others still do.
		actual.set(0, annotated("Jaguar", 0, 0));
		BinIO.storeObject(actual, d + "backwards.ser");
		final String out = TinyWiki.run(CompareAnnotatedDocuments::main, "--exact", "--skip", d + "groundtruth.ser", d + "backwards.ser");
		assertTrue(out.contains("Macro-averaging:\n\tPrecision: 1.0\n\tRecall: 1.0\n\tAverage F1: 1.0\nMicro-averaging:\n\tPrecision: 1.0\n\tRecall: 1.0"), out);
	}

	private static ImmutableAnnotatedDocument annotated(final String entity, final int left, final int right) {
		return new ImmutableAnnotatedDocument("a b c d e".split(" "), new Interval[] { Interval.valueOf(left, right) }, new String[] { entity });
	}

	@Test
	void compareLongMatchesOverlapsUnlessExact() {
		// Matches, actual mentions, expected mentions, precision, recall, f-measure.
		assertArrayEquals(new double[] { 1, 1, 1, 1, 1, 1 }, CompareAnnotatedDocuments.compareLong(annotated("C", 2, 3), annotated("C", 3, 4), false, false));
		assertArrayEquals(new double[] { 0, 1, 1, 0, 0, 0 }, CompareAnnotatedDocuments.compareLong(annotated("C", 2, 3), annotated("C", 3, 4), true, false));
		assertArrayEquals(new double[] { 0, 1, 1, 0, 0, 0 }, CompareAnnotatedDocuments.compareLong(annotated("C", 2, 3), annotated("D", 2, 3), false, false));
		// A short mention ending first does not hide a longer overlapping one.
		final ImmutableAnnotatedDocument actual = new ImmutableAnnotatedDocument("a b c d e".split(" "), new Interval[] { Interval.valueOf(3, 3), Interval.valueOf(1, 4) }, new String[] { "D", "C" });
		assertEquals(1, CompareAnnotatedDocuments.compareLong(annotated("C", 0, 1), actual, false, false)[0]);
	}
}
