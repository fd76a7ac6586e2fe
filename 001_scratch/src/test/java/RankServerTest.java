/*
 * Starts RankServer on a background thread over four titles and four score files written to a
 * temporary folder. It then queries the /Q/ endpoint over HTTP and checks paging, sorting,
 * searching and the JSON that comes back. start runs once before all tests and sets the shared
 * folder and port. get retries until the server accepts connections, and column pulls the linked
 * titles out of one column of the returned rows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.lang.MutableString;

public class RankServerTest {
	@TempDir
	static Path dir;
	static int port;

	@BeforeAll
	static void start() throws Exception {
		final ObjectArrayList<MutableString> titles = new ObjectArrayList<>();
		for (String t : new String[] { "Alpha", "Bravo", "Charlie \"C\"", "Delta" }) titles.add(new MutableString(t));
		BinIO.storeObject(titles, new File(dir.toFile(), "titles"));
		// Title i has score i in each array, so by harmonic the order is Bravo 3, Delta 2, Charlie
		// 1, Alpha 0.5.
		BinIO.storeDoubles(new double[] { 0.5, 3, 1, 2 }, new File(dir.toFile(), "harmonic"));
		BinIO.storeDoubles(new double[] { 4, 3, 2, 1 }, new File(dir.toFile(), "indegree"));
		BinIO.storeDoubles(new double[] { 1, 2, 3, 4 }, new File(dir.toFile(), "katz"));
		BinIO.storeDoubles(new double[] { 2, 1, 4, 3 }, new File(dir.toFile(), "pagerank"));
		// Binding port 0 picks a free port; the socket is closed at once so the server can bind
		// that same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// main serves requests, so it runs on its own thread; a Runnable cannot throw checked
		// exceptions, so they are wrapped.
		final Thread server = new Thread(() -> {
			try {
				RankServer.main(new String[] { "-h", dir + "/harmonic", "-i", dir + "/indegree", "-k", dir + "/katz", "-p", dir + "/pagerank",
						"-t", dir + "/titles", "-R", dir.toString(), "-P", Integer.toString(port) });
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// As a daemon, the server thread does not keep the JVM alive after the tests end.
		server.setDaemon(true);
		server.start();
	}

	static String get(String query) throws Exception {
		final HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/Q/?" + query)).build();
		// The server starts asynchronously, so a refused connection is retried every 100 ms; the
		// 101st refusal, after about ten seconds of sleeping, is rethrown.
		for (int attempt = 0;; attempt++) {
			try {
				final HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
				assertEquals(200, response.statusCode(), response.body());
				return response.body();
			}
			catch (java.net.ConnectException e) {
				if (attempt == 100) throw e;
				Thread.sleep(100);
			}
		}
	}

	/** The titles linked in the given column of each row. */
	static List<String> column(JsonNode json, String property) {
		final List<String> result = new ArrayList<>();
		for (JsonNode row : json.get("data")) {
			final String cell = row.get(property).asText();
			// A cell is an HTML link, and the title is the text between the first "> and the
			// following </a>.
			result.add(cell.substring(cell.indexOf("\">") + 2, cell.indexOf("</a>")));
		}
		return result;
	}

	@Test
	public void pagesSortsAndSearches() throws Exception {
		final ObjectMapper mapper = new ObjectMapper();
		JsonNode json = mapper.readTree(get("pageSize=3&pageIndex=0&sortProperty=harmonic"));
		assertEquals(List.of("Bravo", "Delta", "Charlie \"C\""), column(json, "harmonic"));
		// The first row is Bravo, and its indegree cell reads 2: Bravo's place in the indegree
		// order 4, 3, 2, 1, not its score 3.
		assertEquals("2", json.get("data").get(0).get("indegree").asText());
		assertEquals(4, json.get("count").asInt());
		// Four titles in pages of three give two pages.
		assertEquals(2, json.get("pages").asInt());

		json = mapper.readTree(get("pageSize=3&pageIndex=1&sortProperty=harmonic"));
		assertEquals(List.of("Alpha"), column(json, "harmonic"));
		// Alpha is the fourth row overall, and its cell begins with that position.
		assertTrue(json.get("data").get(0).get("harmonic").asText().startsWith("4. "));

		// With desc, the order runs from the lowest indegree: Delta 1, then Charlie 2.
		json = mapper.readTree(get("pageSize=2&pageIndex=0&sortProperty=indegree&sortDirection=desc"));
		assertEquals(List.of("Delta", "Charlie \"C\""), column(json, "indegree"));

		json = mapper.readTree(get("pageSize=2&pageIndex=0&sortProperty=indegree&search=Charlie"));
		assertEquals(List.of("Charlie \"C\"", "Delta"), column(json, "indegree"));
		// The page starts at Charlie, third in the indegree order 4, 3, 2, 1, so start is 3 and
		// Delta follows.
		assertEquals(3, json.get("start").asInt());

		json = mapper.readTree(get("pageSize=4&pageIndex=0&type=par"));
		assertEquals(List.of("Alpha", "Bravo", "Charlie \"C\"", "Delta"), column(json, "indegree"));
	}

	@Test
	public void pageIndexPastTheEndGivesTheLastPage() throws Exception {
		final JsonNode json = new ObjectMapper().readTree(get("pageSize=2&pageIndex=5&sortProperty=katz"));
		// The katz scores 1, 2, 3, 4 order the titles Delta, Charlie, Bravo, Alpha; index 5 is
		// past the second and last page of two, and that last page comes back.
		assertEquals(2, json.get("page").asInt());
		assertEquals(List.of("Bravo", "Alpha"), column(json, "katz"));
	}

	@Test
	public void repeatedRequestsAnswerTheSameValidJson() throws Exception {
		final String first = get("pageSize=4&pageIndex=0&sortProperty=pagerank");
		assertEquals(first, get("pageSize=4&pageIndex=0&sortProperty=pagerank"));
		// The pagerank scores 2, 1, 4, 3 put Charlie first.
		assertEquals("Charlie \"C\"", column(new ObjectMapper().readTree(first), "pagerank").get(0));
	}

	@Test
	public void descendingSearchPastTheLastTitleIsEmpty() throws Exception {
		final JsonNode json = new ObjectMapper().readTree(get("pageSize=2&pageIndex=0&sortDirection=desc&search=Zulu"));
		assertEquals(0, json.get("data").size());
	}
}
