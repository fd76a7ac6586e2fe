/*
 * Builds a small gzipped Wikidata JSON dump and a titles list in a temporary folder, then runs
 * WikidataExtractor on them in a separate JVM. It checks the files the extractor writes: the ids
 * and English labels of the items it keeps, and one file per property. Each property file has a
 * line per requested title, holding the labels of that property's values together with their P279
 * superclasses.
 */
package it.unimi.dsi.law.scratch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WikidataExtractorTest {

	/** One dump line: an item with an optional English label, enwiki title and entity-valued claims ("P31=Q5"). */
	private static String item(String id, String label, String title, String... claims) {
		// Each item follows the dump's shape of labels, descriptions, aliases, claims and
		// sitelinks; the English label and the enwiki sitelink appear only when given.
		final StringBuilder s = new StringBuilder("{\"type\":\"item\",\"id\":\"" + id + "\",\"labels\":{");
		if (label != null) s.append("\"en\":{\"language\":\"en\",\"value\":\"" + label + "\"}");
		s.append("},\"descriptions\":{},\"aliases\":{},\"claims\":{");
		for (int i = 0; i < claims.length; i++) {
			// A claim such as P31=Q5 gives property P31 and value Q5, whose numeric-id is 5.
			final String p = claims[i].split("=")[0], q = claims[i].split("=")[1];
			s.append(i == 0 ? "" : ",").append("\"" + p + "\":[{\"mainsnak\":{\"snaktype\":\"value\",\"property\":\"" + p
					+ "\",\"datavalue\":{\"value\":{\"entity-type\":\"item\",\"numeric-id\":" + q.substring(1) + ",\"id\":\"" + q
					+ "\"},\"type\":\"wikibase-entityid\"},\"datatype\":\"wikibase-item\"},\"type\":\"statement\",\"id\":\"" + id + "$" + i
					+ "\",\"rank\":\"normal\"}]");
		}
		s.append("},\"sitelinks\":{");
		if (title != null) s.append("\"enwiki\":{\"site\":\"enwiki\",\"title\":\"" + title + "\",\"badges\":[]}");
		return s.append("}}").toString();
	}

	private static Set<String> tokens(String line) {
		// Splitting on runs of spaces into a set ignores the order of the labels and the leading
		// space.
		return new HashSet<>(Arrays.asList(line.trim().split(" +")));
	}

	@Test
	public void extractsIdsItemsAndPropertyClosures(@TempDir Path dir) throws Exception {
		final Path dump = dir.resolve("dumpfiles/wikidatawiki/json-20240101/wikidata-20240101-all.json.gz");
		Files.createDirectories(dump.getParent());
		try (Writer w = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(dump)), StandardCharsets.UTF_8)) {
			// The dump is a JSON array with one item per line. Q9 has no English label, and its
			// title is not in titles.txt.
			w.write("[\n" + String.join(",\n", item("Q5", "human", null, "P279=Q215627"), item("Q215627", "person", null),
					item("Q1", "Douglas Adams", "Douglas Adams", "P31=Q5", "P27=Q145", "P106=Q36180"),
					item("Q145", "United Kingdom", null), item("Q36180", "writer", null, "P279=Q482980"), item("Q482980", "author", null),
					item("Q7", "Ada Lovelace", "Ada Lovelace", "P31=Q5", "P21=Q6581072"), item("Q6581072", "female", null),
					item("Q9", null, "Unlabelled", "P31=Q5")) + "\n]\n");
		}
		Files.write(dir.resolve("titles.txt"), List.of("Douglas Adams", "Nobody", "Ada Lovelace"));

		// The temporary folder is the child JVM's working directory, so titles.txt and the outputs
		// resolve there; stdout and stderr both go to log.
		final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), WikidataExtractor.class.getName(), "titles.txt")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
		assertEquals(0, process.waitFor(), "the extractor failed; see its log");

		// Q9 is absent, and the kept items stay in dump order.
		assertEquals(List.of("Q5", "Q215627", "Q1", "Q145", "Q36180", "Q482980", "Q7", "Q6581072"), Files.readAllLines(dir.resolve("ids")));
		assertEquals(List.of("human", "person", "Douglas Adams", "United Kingdom", "writer", "author", "Ada Lovelace", "female"),
				Files.readAllLines(dir.resolve("items")));
		final List<String> p31 = Files.readAllLines(dir.resolve("P31"));
		assertEquals(3, p31.size());
		assertEquals(Set.of("human", "person"), tokens(p31.get(0)));
		// Nobody matches no item, so its line is empty and the file still has one line per title.
		assertEquals("", p31.get(1));
		assertEquals(Set.of("human", "person"), tokens(p31.get(2)));
		// Writer's P279 claim adds author here, just as human's P279 claim adds person to P31.
		assertEquals(Set.of("writer", "author"), tokens(Files.readAllLines(dir.resolve("P106")).get(0)));
		// A value is written lowercased with underscores for spaces, after a leading space.
		assertEquals(List.of(" united_kingdom", "", ""), Files.readAllLines(dir.resolve("P27")));
		assertEquals(List.of("", "", " female"), Files.readAllLines(dir.resolve("P21")));
		// No item has a P19 claim, yet its file still holds a line per title.
		assertEquals(List.of("", "", ""), Files.readAllLines(dir.resolve("P19")));
	}
}
