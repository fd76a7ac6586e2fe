import com.google.common.base.Objects;
import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;

import it.unimi.dsi.Util;
import it.unimi.dsi.fastutil.doubles.DoubleArrays;
import it.unimi.dsi.fastutil.ints.IntArrays;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.lang.MutableString;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** An embedded web server using Jetty to serve ranking data.
 *
 * <p>The rankings are provided via {@linkplain #run(String, int, ObjectList, int[], int[], int[], int[])
 * a method} that passes the data to servlet. The client issues query by specifying
 * the page size and number (as well as the desired search term, in case).
 */
public class RankServer {

	/**
	 * Shared by every servlet request. They are assigned in run before the server starts.
	 */
	private static int[] harmonicPerm;
	private static int[] indegreePerm;
	private static int[] katzPerm;
	private static int[] pageRankPerm;

	private static int[] harmonicRank;
	private static int[] indegreeRank;
	private static int[] katzRank;
	private static int[] pageRankRank;

	private static ObjectList<MutableString> titles;
	private static int n;

	public static class QueryServlet extends HttpServlet {
		private static final boolean DEBUG = false;

		/**
		 * Quotes in the anchor and in the title are backslash-escaped because the result is placed
		 * inside a JSON string.
		 */
		private static MutableString quote(int i, MutableString s) {
			final MutableString quoted = s.copy().replace("\"", "\\\"");
			MutableString result = new MutableString();
			return result.append(i).append(". ").append("<a target=\\\"_blank\\\" href=\\\"http://").append(quoted).append("/\\\">")
			.append(quoted).append("</a>");
		}

		@Override
		protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException,
		IOException {
			// The page size is forced to at least 1 because it is later used as a divisor. A
			// missing or non-numeric parameter throws NumberFormatException.
			final int pageSize = Math.max(1, Integer.parseInt(request.getParameter("pageSize")));
			// The page index is clamped to the last page, (n - 1) / pageSize. For example, n = 10 and
			// pageSize = 3 allow index 3, which holds only row 9; n = 8 and pageSize = 4 allow index 1.
			final int pageIndex = Math.max(0, Math.min(Integer.parseInt(request.getParameter("pageIndex")), (n - 1) / pageSize));
			String sortProperty = request.getParameter("sortProperty");
			if (sortProperty == null) sortProperty = "harmonic";
			final String search = request.getParameter("search");
			final boolean parallel = Objects.equal(request.getParameter("type"), "par");
			final boolean descending = Objects.equal(request.getParameter("sortDirection"), "desc");

			int start;

			if (search == null) start = pageIndex * pageSize;
			else {
				int pos = Collections.binarySearch(titles, new MutableString(search));
				// A title that is not present maps to its insertion point, the first title not
				// less than the search term. This relies on titles being sorted in the order
				// MutableString compares them.
				pos = pos < 0 ? -pos - 1 : pos;

				if (pos != n) {
					switch (sortProperty) {
					case "harmonic":
						pos = harmonicRank[pos];
						break;
					case "indegree":
						pos = indegreeRank[pos];
						break;
					case "katz":
						pos = katzRank[pos];
						break;
					case "pagerank":
						pos = pageRankRank[pos];
						break;
					default: throw new IllegalArgumentException();
					}
				}
				else pos = n;
				// The matched title's 0-based rank becomes the first row shown. In descending
				// order it is mirrored so that the row displays that rank: with n = 10 and rank 2,
				// start is 7, and offset n - 1 - 7 gives back 2. A search past the last title gives an
				// empty page in both orders.
				start = descending && pos != n ? n - 1 - pos : pos;
			}

			final int end = Math.min(start + pageSize, n);

			final MutableString jsonObject = new MutableString();
			jsonObject.append('{');
			// Start is reported 1-based. The exclusive 0-based end equals the inclusive 1-based
			// end.
			jsonObject.append("\"start\":").append(start + 1).append(',');
			jsonObject.append("\"end\":").append(end).append(',');
			jsonObject.append("\"count\":").append(n).append(',');
			jsonObject.append("\"page\":").append(start / pageSize + 1).append(',');
			// Ceiling division: n = 10 and pageSize = 3 give 4 pages.
			jsonObject.append("\"pages\":").append((n + pageSize  - 1)/ pageSize).append(',');
			jsonObject.append("\"data\":[");

			// Parallel mode lists, for each rank, the title at that rank under each of the four
			// scores.
			if (parallel) {
				for(int i = start; i < end; i++){
					// Maps the display position to a position in the permutation; descending order
					// reads the permutation from its end.
					final int offset = descending ? n - 1 - i : i;
					jsonObject.append("{\"harmonic\":\"").append(quote(offset + 1, titles.get(harmonicPerm[offset]))).append("\",");
					jsonObject.append("\"indegree\":\"").append(quote(offset + 1, titles.get(indegreePerm[offset]))).append("\",");
					jsonObject.append("\"katz\":\"").append(quote(offset + 1, titles.get(katzPerm[offset]))).append("\",");
					jsonObject.append("\"pagerank\":\"").append(quote(offset + 1, titles.get(pageRankPerm[offset]))).append("\"},");
				}
			}
			else {
				for(int i = start; i < end; i++) {
					final int index;
					final int offset = descending ? n - 1 - i : i;

					switch (sortProperty) {
					case "harmonic":
						index = harmonicPerm[offset];
						break;
					case "indegree":
						index = indegreePerm[offset];
						break;
					case "katz":
						index = katzPerm[offset];
						break;
					case "pagerank":
						index = pageRankPerm[offset];
						break;
					default: throw new IllegalArgumentException();
					}

					// Only the sorted column holds the linked title. The other columns hold that
					// title's 1-based rank under the other score.
					jsonObject.append("{\"harmonic\":\"").append(
							"harmonic".equals(sortProperty) ? quote(offset + 1, titles.get(index)) : Integer.toString(harmonicRank[index] + 1)
							).append("\",");
					jsonObject.append("\"indegree\":\"").append(
							"indegree".equals(sortProperty) ? quote(offset + 1, titles.get(index)) : Integer.toString(indegreeRank[index] + 1)
							).append("\",");
					jsonObject.append("\"katz\":\"").append(
							"katz".equals(sortProperty) ? quote(offset + 1, titles.get(index)) : Integer.toString(katzRank[index] + 1)
							).append("\",");
					jsonObject.append("\"pagerank\":\"").append(
							"pagerank".equals(sortProperty) ? quote(offset + 1, titles.get(index)) : Integer.toString(pageRankRank[index] + 1)
							).append("\"},");
				}

			}
			// Drops the trailing comma, but only if at least one row was appended.
			if (start != end) jsonObject.length(jsonObject.length() - 1);
			jsonObject.append(']');
			jsonObject.append('}');

			response.setContentType("text/html");
			response.setStatus(HttpServletResponse.SC_OK);
			response.getWriter().println(jsonObject);
		}
	}


	/** Starts a rank server.
	 *
	 * @param root the document root.
	 * @param port the port where the service will be started.
	 * @param titles a list of titles, sorted lexicographically.
	 * @param harmonicPerm the permutation sorting the list above by harmonic score.
	 * @param indegreePerm the permutation sorting the list above by indegree score.
	 * @param katzPerm the permutation sorting the list above by Katz score.
	 * @param pageRankPerm the permutation sorting the list above by PageRank score.
	 */
	public static void run(final String root, final int port, final ObjectList<MutableString> titles, final int[] harmonicPerm, final int[] indegreePerm, final int[] katzPerm, final int[] pageRankPerm) throws Exception {
		{
			final IntOpenHashSet test = new IntOpenHashSet();
			test.add(titles.size());
			test.add(harmonicPerm.length);
			test.add(indegreePerm.length);
			test.add(katzPerm.length);
			test.add(pageRankPerm.length);
			// All arrays must have the same length as the title list, so the set of sizes must
			// have exactly one element.
			if (test.size() != 1) throw new IllegalArgumentException("Size mismatch: " + test);
		}

		RankServer.titles = titles;
		RankServer.harmonicPerm = harmonicPerm;
		RankServer.indegreePerm = indegreePerm;
		RankServer.katzPerm = katzPerm;
		RankServer.pageRankPerm = pageRankPerm;
		// Rank arrays invert the permutations: perm[rank[t]] == t, and rank[t] is title t's
		// 0-based position.
		harmonicRank = Util.invertPermutation(harmonicPerm);
		indegreeRank = Util.invertPermutation(indegreePerm);
		katzRank = Util.invertPermutation(katzPerm);
		pageRankRank = Util.invertPermutation(pageRankPerm);
		n = titles.size();

		final Server server = new Server(port);
		final ServletContextHandler servletContextHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		servletContextHandler.setContextPath("/Q");
		servletContextHandler.addServlet(QueryServlet.class, "/");
		final ResourceHandler resourceHandler = new ResourceHandler();
		resourceHandler.setDirectoriesListed(true);
		resourceHandler.setWelcomeFiles(new String[] { "index.html" });
		resourceHandler.setResourceBase(root);
		final HandlerList handlers = new HandlerList();
		// Queries under /Q are tried first, then static files under root, then the default
		// handler.
		handlers.setHandlers(new Handler[] { servletContextHandler, resourceHandler, new DefaultHandler() });
		server.setHandler(handlers);
		server.start();
		server.join();
	}

	private static int[] getPerm(String filename) throws IOException {
		double[] score = BinIO.loadDoubles(filename);
		int[] perm = Util.identity(score.length);
		// An ascending stable sort followed by a reversal gives descending scores. Among equal
		// scores, higher indices come first.
		DoubleArrays.radixSortIndirect(perm, score, true);
		IntArrays.reverse(perm);
		return perm;
	}

	public static void main(final String[] arg) throws Exception {
		final SimpleJSAP jsap = new SimpleJSAP(RankServer.class.getName(), "Starts a rank server. Ranks must be provided as double in binary DataOutput format.",
				new Parameter[] {
				new FlaggedOption("harmonic", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'h', "harmonic", "Harmonic centrality scores."),
				new FlaggedOption("indegree", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'i', "indegree", "Indegree scores."),
				new FlaggedOption("katz", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'k', "katz", "Katz's index scores."),
				new FlaggedOption("pageRank", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'p', "pagerank", "PageRank scores."),
				new FlaggedOption("titles", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 't', "titles", "A serialized Java list containing titles."),
				new FlaggedOption("root", JSAP.STRING_PARSER, ".", JSAP.NOT_REQUIRED, 'R', "root", "The root of static data."),
				new FlaggedOption("port", JSAP.INTEGER_PARSER, "80", JSAP.NOT_REQUIRED, 'P', "port", "The proxy port."),
		});
		JSAPResult jsapResult = jsap.parse(arg);
		// Exits if parsing failed or help was printed.
		if (jsap.messagePrinted()) System.exit(1);

		run(jsapResult.getString("root"), jsapResult.getInt("port"), (ObjectList<MutableString>)BinIO.loadObject(jsapResult.getString("titles")), getPerm(jsapResult.getString("harmonic")), getPerm(jsapResult.getString("indegree")), getPerm(jsapResult.getString("katz")), getPerm(jsapResult.getString("pageRank")));
	}
}
