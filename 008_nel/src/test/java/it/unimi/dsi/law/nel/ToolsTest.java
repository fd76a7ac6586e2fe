/*
 * Runs three command-line tools on TinyWiki's data and checks what they print or write.
 * DebugDocument compares a commonness selector's choices on document 1 with the ground truth.
 * SubgraphExporter draws a document's mentions, candidates and links as a dot graph.
 * GiveMeJustAReason compares harmonic-centrality ranks between the old link graph and the new one,
 * in which Coventry also links Jaguar.
 */
package it.unimi.dsi.law.nel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.law.nel.tool.DebugDocument;
import it.unimi.dsi.law.nel.tool.GiveMeJustAReason;
import it.unimi.dsi.law.nel.tool.SubgraphExporter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ToolsTest {

	@Test
	void debugDocumentComparesASelectionWithTheTruth() throws Exception {
		final String d = TinyWiki.pipeline() + "/";
		// The arguments are the ground truth, the candidates, document index 1, the selector spec,
		// and -s for the file where each candidate's score is written.
		final String out = TinyWiki.run(DebugDocument::main, d + "groundtruth.ser", d + "candidates.ser", "1", "CommonnessCandidateSelector(" + d + "wiki.smph," + d + "wiki-anchors.db)", "-s", d + "scores.tsv");
		// (?s) lets .* cross line breaks. Jaguar is wrongly resolved to Jaguar Cars, while
		// Coventry is right.
		assertTrue(out.matches("(?s).*Jaguar +\\| +Jaguar Cars +\\| +Jaguar +\\|\tNope!.*Coventry +\\| +Coventry +\\| +Coventry +\\|\tYup!.*"), out);
		// Two of the three mentions in document 1 count as correct, and Jaguar is the one that
		// does not.
		assertTrue(out.contains("Accuracy:\t0.6666666666666666"), out);
		// Each line holds the mention, the candidate's rank and its score. England has no
		// candidates and so writes no line.
		assertEquals(Arrays.asList("Jaguar\t0\t0.8", "Jaguar\t1\t0.75", "Coventry\t0\t0.5"), Files.readAllLines(new File(d + "scores.tsv").toPath()));
	}

	@Test
	void subgraphExporterDrawsTheCandidatesAndTheirLinks() throws Exception {
		final String d = TinyWiki.pipeline() + "/";
		TinyWiki.run(SubgraphExporter::main, d + "wiki", "-g", d + "groundtruth.ser", d + "candidates.ser", "0", d + "document.dot");
		final List<String> dot = Files.readAllLines(new File(d + "document.dot").toPath());
		// Jaguar is a candidate of "jaguar", but not the first one.
		assertTrue(dot.contains("\"Jaguar\" [style=filled, fillcolor = red];"), dot.toString());
		// The first candidate of "jaguar", which is not the true entity, is filled yellow.
		assertTrue(dot.contains("\"Jaguar Cars\" [style=filled, fillcolor = yellow];"), dot.toString());
		assertTrue(dot.contains("label=\"jaguar\";"), dot.toString());
		// Arcs between candidates come from the wiki link graph.
		assertTrue(dot.contains("\"Jaguar\" -> \"Jaguar Cars\";"), dot.toString());
		assertTrue(dot.contains("\"Amazon River\" -> \"Amazon rainforest\";"), dot.toString());
	}

	@Test
	void subgraphExporterColoursAMentionWithoutCandidatesAsNotFound() throws Exception {
		final String d = TinyWiki.pipeline() + "/";
		// England, in document 1, has no candidates and no true entity.
		TinyWiki.run(SubgraphExporter::main, d + "wiki", "-g", d + "groundtruth.ser", d + "candidates.ser", "1", d + "document1.dot");
		final List<String> dot = Files.readAllLines(new File(d + "document1.dot").toPath());
		// The mention without candidates puts a red <NULL> node right after the opening line.
		assertEquals("\"<NULL>\" [style=filled, fillcolor = red, shape=doubleoctagon];", dot.get(1));
		assertEquals("label=\"England\";", dot.get(3));
		assertTrue(dot.contains("\"Coventry\" [style=filled, fillcolor = green];"), dot.toString());
		// The file ends with the closing brace of the graph.
		assertEquals("}", dot.get(dot.size() - 1));
	}

	@Test
	void giveMeJustAReasonFollowsThePredecessorsWhoseRankGrew() throws Exception {
		final String w = TinyWiki.dir() + "/wiki";
		// Each snapshot is given by its graph, its transpose, its harmonic centralities and the
		// title maps; the last argument is the title to explain.
		final String out = TinyWiki.run(GiveMeJustAReason::main, w, w + "-t", w + ".harmonic", w + ".smph", w + ".fcl", w + "-new", w + "-new-t", w + "-new.harmonic", w + ".smph", w + ".fcl", "Jaguar").trim();
		// In the new snapshot Coventry links Jaguar: the rank of Jaguar (0) grows, and so do those of Amazon rainforest (2) and Amazon River (4), which link it.
		assertTrue(out.equals("{0, 2}") || out.equals("{0, 4}"), out);
	}
}
