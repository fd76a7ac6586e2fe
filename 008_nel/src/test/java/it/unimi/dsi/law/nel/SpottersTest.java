package it.unimi.dsi.law.nel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.law.nel.interfaces.Document;
import it.unimi.dsi.law.nel.spotters.EvaluateSpotter;
import it.unimi.dsi.law.nel.spotters.TagLikeSpotter;

import java.util.List;

import org.junit.jupiter.api.Test;

class SpottersTest {

	@Test
	@SuppressWarnings("unchecked")
	void tagLikeSpotterSpotsAnchorTextsThatAreLinkedOften() throws Exception {
		final String d = TinyWiki.pipeline() + "/";
		TinyWiki.run(TagLikeSpotter::main, d + "groundtruth.ser", d + "wiki", d + "wiki-text", d + "test-spotted.ser");
		final List<Document> spotted = (List<Document>)BinIO.loadObject(d + "test-spotted.ser");
		// "Amazon rainforest" is no title nor redirect and has two links, not more than two: only "Amazon" is spotted in it.
		assertArrayEquals(new String[] { "jaguar", "Amazon River", "Amazon" }, spotted.get(0).mentionAsString());
		// Coventry and England are linked once and twice.
		assertArrayEquals(new String[] { "Jaguar" }, spotted.get(1).mentionAsString());
		assertArrayEquals(new String[] { "Amazon", "jaguar" }, spotted.get(2).mentionAsString());
	}

	@Test
	void evaluateSpotterComparesSpottedMentionsWithTheGroundTruth() throws Exception {
		final String d = TinyWiki.pipeline() + "/";
		TinyWiki.run(TagLikeSpotter::main, d + "groundtruth.ser", d + "wiki", d + "wiki-text", d + "spotted.ser");
		final String all = TinyWiki.run(EvaluateSpotter::main, d + "groundtruth.ser", "-d", d + "spotted.ser");
		assertTrue(all.contains("TP = 5, FP = 1, FN = 3"), all);
		// With a spotter spec, --doc restricts the ground truth.
		final String some = TinyWiki.run(EvaluateSpotter::main, d + "groundtruth.ser", "--spotter", "TagLikeSpotter(" + d + "wiki," + d + "wiki-text)", "--doc", "1", "--doc", "2");
		assertTrue(some.contains("TP = 3, FP = 0, FN = 2"), some);
	}
}
