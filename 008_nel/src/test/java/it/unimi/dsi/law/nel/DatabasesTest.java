/*
 * Builds the anchor and redirect databases from the TinyWiki dump through the tools' main methods
 * and checks the counts they hold. Each output goes to a test-only name beside the wiki files and
 * is loaded back with BinIO as the map type it stores.
 */
package it.unimi.dsi.law.nel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import org.junit.jupiter.api.Test;

class DatabasesTest {

	@Test
	@SuppressWarnings("unchecked")
	void anchorDatabaseCountsLinksPerNormalizedTextAndTarget() throws Exception {
		final String w = TinyWiki.dir() + "/wiki";
		// The anchor tool gets the dump as a sequence, then the -red.vdr file, then the output
		// path.
		TinyWiki.run(BuildAnchorDatabase::main, TinyWiki.sequence(w + ".xml"), w + "-red.vdr", w + "-test-anchors.db");
		final Object2ObjectOpenHashMap<String, Int2IntOpenHashMap> database = (Object2ObjectOpenHashMap<String, Int2IntOpenHashMap>)BinIO.loadObject(w + "-test-anchors.db");
		// "jaguar" links Jaguar (node 0) three times and Jaguar Cars (node 1) twice, once to a section.
		assertEquals(3, database.get("jaguar").get(0));
		assertEquals(2, database.get("jaguar").get(1));
		assertEquals(3, database.get("jaguar car").get(1));
		// England is no page of the dump: its links are not counted.
		assertFalse(database.containsKey("england"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void redirectDatabaseMapsRedirectsAndTheirTargetsToNodes() throws Exception {
		final String w = TinyWiki.dir() + "/wiki";
		// The name function, the fcl file and the redirect list come first; the last two paths are
		// the titles and redirects outputs loaded below.
		TinyWiki.run(BuildRedirectDatabase::main, w + ".smph", w + ".fcl", w + ".redirects", w + "-test-titles.db", w + "-test-redirects.db");
		final Object2IntOpenHashMap<String> titles = (Object2IntOpenHashMap<String>)BinIO.loadObject(w + "-test-titles.db");
		final Object2IntOpenHashMap<String> redirects = (Object2IntOpenHashMap<String>)BinIO.loadObject(w + "-test-redirects.db");
		// Both maps hold two entries under lower-case keys, each mapped to a node number.
		assertEquals(2, redirects.size());
		assertEquals(4, redirects.getInt("amazon"));
		assertEquals(1, redirects.getInt("jaguar car"));
		assertEquals(2, titles.size());
		assertEquals(4, titles.getInt("amazon river"));
		assertEquals(1, titles.getInt("jaguar car"));
	}
}
