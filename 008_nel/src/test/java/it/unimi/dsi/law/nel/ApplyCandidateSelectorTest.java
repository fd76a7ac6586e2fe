/*
 * Runs ApplyCandidateSelector once per selector over the candidates of the small pipeline built by
 * TinyWiki, and compares the entity each selector picks for the three "jaguar" mentions. jaguars
 * builds the command line, loads the serialized result and first checks two Amazon mentions of the
 * first document that every selector must resolve alike. The last test instead builds a three-node
 * graph, its transpose, a name-to-node function and a base-score file in a temporary folder, and
 * calls WeightedHarmonicCandidateSelector.select directly on one hand-made document.
 */
package it.unimi.dsi.law.nel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.selectors.WeightedHarmonicCandidateSelector;
import it.unimi.dsi.sux4j.mph.GOV3Function;
import it.unimi.dsi.bits.TransformationStrategies;
import it.unimi.dsi.util.Interval;
import it.unimi.dsi.webgraph.ArrayListMutableGraph;
import it.unimi.dsi.webgraph.BVGraph;
import it.unimi.dsi.webgraph.ImmutableGraph;
import it.unimi.dsi.webgraph.Transform;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ApplyCandidateSelector with each selector; the ground truth links the three "jaguar" mentions to Jaguar, Jaguar Cars and Jaguar. */
class ApplyCandidateSelectorTest {

	/** Applies a selector to the candidates and returns the entities chosen for the three "jaguar" mentions. */
	@SuppressWarnings("unchecked")
	private static String[] jaguars(final String selector) throws Exception {
		// The folder from TinyWiki.pipeline() holds candidates.ser, and the wiki files the
		// selectors name through @.
		final String d = TinyWiki.pipeline() + "/";
		// Each selector string writes its own result file, named by its hashCode, so runs keep
		// apart unless two strings share a hash.
		final String result = d + "selected-" + selector.hashCode() + ".ser";
		// Every @ in the selector becomes that folder, so @wiki.smph names the folder's wiki.smph.
		TinyWiki.run(ApplyCandidateSelector::main, "-c", d + "candidates.ser", "-r", result, "-s", selector.replace("@", d));
		final List<AnnotatedDocument> selected = (List<AnnotatedDocument>)BinIO.loadObject(result);
		// Entities 1 and 2 of the first document must be the same for every selector.
		assertEquals(Arrays.asList("Amazon River", "Amazon rainforest"), Arrays.asList(selected.get(0).entity()).subList(1, 3));
		// The jaguar mentions are entity 0 of documents 0 and 1 and entity 1 of document 2.
		return new String[] { selected.get(0).entity()[0], selected.get(1).entity()[0], selected.get(2).entity()[1] };
	}

	@Test
	void firstCandidateTakesTheBestScored() throws Exception {
		assertArrayEquals(new String[] { "Jaguar Cars", "Jaguar Cars", "Jaguar Cars" }, jaguars("FirstCandidateSelector()"));
	}

	@Test
	void fixedGlobalTakesTheBestRanked() throws Exception {
		// Harmonic centrality: Jaguar 3.5, Jaguar Cars 3.
		assertArrayEquals(new String[] { "Jaguar", "Jaguar", "Jaguar" }, jaguars("FixedGlobalCandidateSelector(@wiki.smph,@wiki.harmonic)"));
	}

	@Test
	void commonnessTakesTheMostLinkedByTheMentionText() throws Exception {
		assertArrayEquals(new String[] { "Jaguar", "Jaguar", "Jaguar" }, jaguars("CommonnessCandidateSelector(@wiki.smph,@wiki-anchors.db)"));
	}

	@Test
	void mg4jRerankTakesTheBestMatchOfTheWholeDocument() throws Exception {
		// The third document speaks of a big cat, as the Jaguar Cars page does.
		assertArrayEquals(new String[] { "Jaguar", "Jaguar Cars", "Jaguar Cars" }, jaguars("MG4JRerankCandidateSelector(@wiki.smph,@wiki-text)"));
	}

	@Test
	void tagLikeTakesTheMostCommonOfTheMostRelated() throws Exception {
		assertArrayEquals(new String[] { "Jaguar", "Jaguar", "Jaguar" }, jaguars("TagLikeCandidateSelector(@wiki.smph,@wiki-t,@wiki-anchors.db,0.02,0.3)"));
	}

	@Test
	void weightedHarmonicTakesTheMostCentralAmongTheCandidates() throws Exception {
		// The trailing comma leaves an empty fourth argument, in the place where the last test
		// passes its base-score file.
		assertArrayEquals(new String[] { "Jaguar", "Jaguar Cars", "Jaguar" }, jaguars("WeightedHarmonicCandidateSelector(@wiki,@wiki-t,@wiki.smph,)"));
	}

	@Test
	void weightedHarmonicWithBaseScoresStillTakesTheMostCentral(@TempDir final File dir) throws Exception {
		// The path x -> z -> y: harmonic order x, z, y against the base-score order x, y, z; z gains most, x stays first.
		final String d = dir + File.separator;
		// Three nodes with arcs 0 to 2 and 2 to 1.
		final ImmutableGraph graph = new ArrayListMutableGraph(3, new int[][] { { 0, 2 }, { 2, 1 } }).immutableView();
		BVGraph.store(graph, d + "g");
		// The transpose is stored beside it as g-t, the pair the selector takes as its first two
		// arguments.
		BVGraph.store(Transform.transpose(graph), d + "g-t");
		final List<String> names = Arrays.asList("x", "y", "z");
		// Built without values, the GOV3 function maps each key to its position in names: x 0, y
		// 1, z 2, matching the node numbers above.
		BinIO.storeObject(new GOV3Function.Builder<String>().keys(names).transform(TransformationStrategies.utf16()).build(), d + "g.smph");
		// Base scores by node: x 3, y 2, z 1.
		BinIO.storeDoubles(new double[] { 3, 2, 1 }, d + "g.base");
		// All three candidates start equal at 1, so only the graph and the base scores set them
		// apart.
		final Object2DoubleLinkedOpenHashMap<String> candidates = new Object2DoubleLinkedOpenHashMap<>(names.toArray(new String[0]), new double[] { 1, 1, 1 });
		final CandidateAnnotatedDocument document = new CandidateAnnotatedDocument() {
			private static final long serialVersionUID = 1L;
			@Override public String[] token() { return new String[] { "m" }; }
			// One token, with a single mention over it.
			@Override public Interval[] mention() { return new Interval[] { Interval.valueOf(0) }; }
			@SuppressWarnings("unchecked")
			@Override public Object2DoubleLinkedOpenHashMap<String>[] candidate() { return new Object2DoubleLinkedOpenHashMap[] { candidates }; }
		};
		assertArrayEquals(new String[] { "x" }, new WeightedHarmonicCandidateSelector(d + "g", d + "g-t", d + "g.smph", d + "g.base").select(document).entity());
	}
}
