package it.unimi.dsi.law.nel;

import it.unimi.di.big.mg4j.document.Document;
import it.unimi.di.big.mg4j.document.DocumentIterator;
import it.unimi.di.big.mg4j.document.DocumentSequence;
import it.unimi.di.big.mg4j.tool.Scan.VirtualDocumentFragment;
import it.unimi.di.big.mg4j.tool.VirtualDocumentResolver;
import it.unimi.di.big.mg4j.util.MG4JClassParser;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.longs.LongRBTreeSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.lang.MutableString;
import it.unimi.dsi.lang.ObjectParser;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;
import it.unimi.dsi.util.Interval;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test data: from the five-article Wikipedia dump {@code wiki.xml} it builds the tools' tiny inputs with the
 * libraries' own tools, as the README does, and writes the two inputs that no tool writes: the arcs of the link
 * graph and a hand-linked ground truth. {@code main(xml, resolver, arcs, groundTruth)} writes just those two. */
public class TinyWiki {
	public static final String BASE_URL = "http://en.wikipedia.org/wiki/";
	private static File dir;

	public static String sequence(final String xml) {
		return "it.unimi.di.big.mg4j.document.WikipediaDocumentSequence(" + xml + ",false," + BASE_URL + ",true,false,false,0,1024,0)";
	}

	private static ImmutableAnnotatedDocument document(final String text, final int[] mention, final String... entity) {
		final Interval[] interval = new Interval[entity.length];
		for (int i = 0; i < interval.length; i++) interval[i] = Interval.valueOf(mention[2 * i], mention[2 * i + 1]);
		return new ImmutableAnnotatedDocument(text.split(" "), interval, entity);
	}

	/** Three documents whose mentions are linked by hand (England is not in the collection). */
	public static List<ImmutableAnnotatedDocument> groundTruth() {
		return ObjectArrayList.wrap(new ImmutableAnnotatedDocument[] {
			document("The jaguar swims in the Amazon River and hunts in the Amazon rainforest .", new int[] { 1, 1, 5, 6, 11, 12 }, "Jaguar", "Amazon River", "Amazon rainforest"),
			document("Jaguar builds cars in Coventry , a city in England .", new int[] { 0, 0, 4, 4, 9, 9 }, "Jaguar Cars", "Coventry", null),
			document("The big cat of the Amazon is the jaguar .", new int[] { 5, 5, 8, 8 }, "Amazon River", "Jaguar")
		});
	}

	/** Writes the arcs of the link graph, "source TAB target" sorted, once per linked pair; links out of the collection are dropped. */
	@SuppressWarnings("unchecked")
	public static void storeArcs(final String xml, final String resolverFile, final String arcs) throws Exception {
		final DocumentSequence sequence = ObjectParser.fromSpec(sequence(xml), DocumentSequence.class, MG4JClassParser.PACKAGE);
		final VirtualDocumentResolver resolver = (VirtualDocumentResolver)BinIO.loadObject(resolverFile);
		final int anchor = sequence.factory().fieldIndex("anchor");
		final LongRBTreeSet arc = new LongRBTreeSet();
		final DocumentIterator iterator = sequence.iterator();
		Document document;
		for (long node = 0; (document = iterator.nextDocument()) != null; node++) {
			for (final VirtualDocumentFragment fragment : (List<VirtualDocumentFragment>)document.content(anchor)) {
				final MutableString uri = fragment.documentSpecifier().copy();
				if (uri.indexOf('#') != -1) uri.length(uri.indexOf('#'));
				final long target = resolver.resolve(uri);
				if (target != -1) arc.add(node << 32 | target);
			}
			document.close();
		}
		iterator.close();
		sequence.close();
		try (PrintWriter out = new PrintWriter(arcs)) {
			for (final long a : arc) out.println((a >>> 32) + "\t" + (a & 0xFFFFFFFFL));
		}
	}

	public static void main(final String[] arg) throws Exception {
		storeArcs(arg[0], arg[1], arg[2]);
		BinIO.storeObject(groundTruth(), arg[3]);
	}

	/** Runs a tool's main with standard input from a file (or none), returning what it printed on standard output and error. */
	public static synchronized String run(final String inputFile, final ThrowingMain main, final String... arg) throws Exception {
		final InputStream in = System.in;
		final PrintStream out = System.out, err = System.err;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream input = inputFile == null ? InputStream.nullInputStream() : new FileInputStream(inputFile)) {
			System.setIn(input);
			System.setOut(new PrintStream(bytes, true, "UTF-8"));
			System.setErr(System.out);
			main.main(arg);
		}
		finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString("UTF-8");
	}

	public static String run(final ThrowingMain main, final String... arg) throws Exception {
		return run(null, main, arg);
	}

	public interface ThrowingMain {
		void main(String[] arg) throws Exception;
	}

	/** Builds, once, every input of the README in a temporary folder, and returns it. */
	public static synchronized File dir() throws Exception {
		if (dir != null) return dir;
		final File d = Files.createTempDirectory("tinywiki").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (final File f : d.listFiles()) f.delete();
			d.delete();
		}));
		final String w = d + "/wiki", xml = w + ".xml", seq = sequence(xml);
		try (InputStream in = TinyWiki.class.getResourceAsStream("wiki.xml")) {
			Files.copy(in, new File(xml).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		run(null, it.unimi.di.big.mg4j.tool.ScanMetadata::main, "-o", seq, "-t", w + ".titles", "-u", w + ".uris");
		run(null, it.unimi.di.big.mg4j.tool.URLMPHVirtualDocumentResolver::main, "-o", w + ".uris", w + ".vdr");
		run(null, it.unimi.di.big.mg4j.document.WikipediaDocumentSequence::main, xml, BASE_URL, w + ".uris", w + ".vdr", w + "-red.vdr", w + ".redirects");
		run(null, it.unimi.di.big.mg4j.tool.IndexBuilder::main, "-t", NELTermProcessor.class.getName(), "-o", seq, "-I", "title", "-I", "text", "-I", "anchor", "-v", "anchor:" + w + "-red.vdr", w);
		run(null, it.unimi.dsi.sux4j.mph.GOV3Function::main, "-s", "32", w + ".smph", w + ".titles");
		run(w + ".titles", it.unimi.dsi.util.FrontCodedStringList::main, w + ".fcl");
		main(new String[] { xml, w + "-red.vdr", w + ".arcs", d + "/groundtruth.ser" });
		// A later snapshot, in which Coventry links Jaguar too.
		final List<String> arcs = new ArrayList<>(Files.readAllLines(new File(w + ".arcs").toPath()));
		arcs.add("3\t0");
		Collections.sort(arcs);
		Files.write(new File(w + "-new.arcs").toPath(), arcs);
		for (final String g : new String[] { w, w + "-new" }) {
			run(null, it.unimi.dsi.webgraph.BVGraph::main, "-g", "ArcListASCIIGraph", g + ".arcs", g);
			run(null, it.unimi.dsi.webgraph.Transform::main, "transposeOffline", g, g + "-t");
			run(null, it.unimi.dsi.webgraph.algo.GeometricCentralities::main, g + "-t", g + ".closeness", g + ".lin", g + ".harmonic", g + ".exponential", g + ".reachable");
		}
		return dir = d;
	}

	/** Runs, once, the pipeline's first tools as the README does: the three databases and the candidates. */
	public static synchronized File pipeline() throws Exception {
		final String d = dir() + "/", w = d + "wiki";
		if (! new File(d + "candidates.ser").exists()) {
			run(BuildAnchorDatabase::main, sequence(w + ".xml"), w + "-red.vdr", w + "-anchors.db");
			run(BuildRedirectDatabase::main, w + ".smph", w + ".fcl", w + ".redirects", w + "-titles.db", w + "-redirects.db");
			run(MG4JCandidateAnnotator::main, "-c", d + "groundtruth.ser", "-t", w + ".titles", "-r", d + "candidates.ser", "-q", "TrivialQueryFromMentionString(anchor,RELAXED)", w + "-anchor", w + "-title");
		}
		return dir;
	}
}
