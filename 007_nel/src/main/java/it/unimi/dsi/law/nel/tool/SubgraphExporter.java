/*
 * Writes one candidate-annotated document as a Graphviz DOT digraph: one cluster per mention
 * holding its candidate entities, then every arc of the entity graph that joins two kept
 * candidates. Candidate names become node ids through the entity-to-node function, and the induced
 * subgraph is built on those ids. Its arcs are translated back to names through the node-to-entity
 * list, so both maps must index the loaded graph. With a groundtruth, truth entities are coloured
 * by whether the first candidate matched them.
 */
package it.unimi.dsi.law.nel.tool;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongFunction;
import it.unimi.dsi.fastutil.objects.ObjectArrays;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.logging.ProgressLogger;
import it.unimi.dsi.webgraph.ImmutableGraph;
import it.unimi.dsi.webgraph.ImmutableSubgraph;
import it.unimi.dsi.webgraph.LazyIntIterator;
import it.unimi.dsi.webgraph.NodeIterator;

import java.io.PrintWriter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubgraphExporter {

	private static final Logger LOGGER = LoggerFactory.getLogger( SubgraphExporter.class );
	/**
	 * Produces the text placed inside DOT double quotes: embedded quotes become spaces so they
	 * cannot end the identifier, and a null entity is written as <NULL>.
	 */
	private static String normalize(CharSequence entity) {
		if (entity == null) return "<NULL>";
		return entity.toString().replace('"', ' ');
	}

	public static void main(String[] rawArgs) throws Exception {
		SimpleJSAP jsap = new SimpleJSAP(SubgraphExporter.class.getName(),
				"Given a list of documents annotated with candidate entities, and a graph between entities, save the subgraph induced by the candidates as a DOT graph.",
				new Parameter[] {
						new UnflaggedOption("graph", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, false,
								"The entity graph."),

						new FlaggedOption("e2n", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'e', "e2n",
								"The entity2node function (default: <basename>.smph)."),

						new FlaggedOption("n2e", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'n', "n2e",
								"The node2entity function (default: <basename>.fcl)."),

						new UnflaggedOption("collection", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, false,
								"The filename of the serialized List of CandidateAnnotatedDocuments to be read."),

						new UnflaggedOption("doc", JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, true, false,
								"The document id to convert."),

						new UnflaggedOption("output", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, false,
								"The filename where the resulting DOT file will be written."),

						new FlaggedOption("top", JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, false, 't', "top",
								"Keep only the <top> best candidates for each mention."),

						new FlaggedOption("groundtruth", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'g', "groundtruth",
								"If you provide a groundtruth here, the correct entities for each mention will be green."),


		});

		JSAPResult args = jsap.parse(rawArgs);
		if (jsap.messagePrinted()) return;


		LOGGER.info("Loading graph...");
		ImmutableGraph originalGraph = ImmutableGraph.load(args.getString("graph"));

		LOGGER.info("Loading the candidate document collection...");
		final CandidateAnnotatedDocument document = ((List<CandidateAnnotatedDocument>) BinIO.loadObject(args.getString("collection"))).get(args.getInt("doc"));

		String[] truth = null;
		if (args.contains("groundtruth")) {
			final AnnotatedDocument annotatedDocument = ((List<AnnotatedDocument>) BinIO.loadObject(args.getString("groundtruth"))).get(args.getInt("doc"));
			truth = annotatedDocument.entity();
		}


		LOGGER.info("Loading the entity <-> node maps...");
		// Without explicit paths, the maps are read from the graph basename with the .fcl and
		// .smph extensions.
		final ObjectList<? extends CharSequence> node2entity = (ObjectList<? extends CharSequence>) BinIO.loadObject(args.contains("n2e") ? args.getString("n2e") : args.getString("graph") + ".fcl");
		final Object2LongFunction<? extends CharSequence> entity2node = (Object2LongFunction<? extends CharSequence>) BinIO.loadObject(args.contains("e2n") ? args.getString("e2n") : args.getString("graph") + ".smph");

		final PrintWriter out = new PrintWriter(args.getString("output"));
		out.println("digraph g {");

		final IntOpenHashSet subgraphNodes = new IntOpenHashSet();
		// -1 marks that no top option was given, so candidate lists are kept whole.
		final int cut = args.contains("top") ? args.getInt("top") : -1;

		LOGGER.info("Identifying subgraph and writing clusters...");
		final String[] mentions = document.mentionAsString();
		final Object2DoubleLinkedOpenHashMap<String>[] mention2candidates = document.candidate();
		CharSequence[] candidates;
		int clusterId = 0;
		// Mentions are visited from last to first, so cluster_0 is labelled with the last mention.
		for(int i = mentions.length; i-- != 0;) {
			candidates = mention2candidates[i].keySet().toArray(new CharSequence[0]);
			String topCandidate;
			if (truth != null) {
				// The first key of the linked map is the first candidate inserted, taken as the
				// top one; a mention without candidates has none.
				topCandidate = mention2candidates[i].isEmpty() ? null : mention2candidates[i].firstKey();
				if (topCandidate != null && topCandidate.equals(truth[i])) {
					out.println("\"" + normalize(truth[i]) + "\" [style=filled, fillcolor = green];");
				} else {
					// A red truth node means the right entity was among the candidates but not
					// first. A double octagon means it was not a candidate at all. In both cases
					// the top candidate, if any, is yellow.
					if (mention2candidates[i].keySet().contains(truth[i]))
						out.println("\"" + normalize(truth[i]) + "\" [style=filled, fillcolor = red];");
					else
						out.println("\"" + normalize(truth[i]) + "\" [style=filled, fillcolor = red, shape=doubleoctagon];");
					if (topCandidate != null) out.println("\"" + normalize(topCandidate) + "\" [style=filled, fillcolor = yellow];");
				}
			}
			// trim keeps the first cut keys, which in the linked map are the earliest inserted;
			// the colouring above still looked at the whole map.
			if (cut != -1) candidates = ObjectArrays.trim(candidates, cut);
			out.println("subgraph cluster_" + clusterId++ + " {");
			out.println("label=\"" + normalize(mentions[i]) + "\";");
			// The truth entity is drawn inside the cluster but not added to subgraphNodes, so arcs
			// touching it appear only if it is also a kept candidate.
			if (truth != null) out.println("\t\"" + normalize(truth[i]) + "\";");
			for(int j = 0; j < candidates.length; j++) {
				out.println("\t\"" + normalize(candidates[j]) + "\";");
				// Only kept candidates enter the node set; a candidate shared by several mentions
				// is stored once.
				subgraphNodes.add((int)entity2node.getLong(candidates[j]));
			}
			out.println("}");
		}

		// The subgraph keeps the arcs of the original graph whose ends both lie in subgraphNodes
		// and renumbers its nodes, so toRootNode is needed below before looking up names.
		final ImmutableSubgraph subgraph = new ImmutableSubgraph(originalGraph, subgraphNodes);
		LOGGER.info("Subgraph identified (" + subgraph.numNodes() + " nodes).");

		final NodeIterator nodeIterator = subgraph.nodeIterator();
		final ProgressLogger pl = new ProgressLogger(LOGGER, "nodes");
		pl.expectedUpdates = subgraph.numNodes();
		pl.start( "Writing arcs..." );
		int node, succ;
		CharSequence nodeTitle, succTitle;
		while(nodeIterator.hasNext()) {
			node = nodeIterator.nextInt();
			nodeTitle = node2entity.get(subgraph.toRootNode(node));
			LazyIntIterator successors = nodeIterator.successors();
			// The lazy iterator signals the end of the successor list by returning -1.
			while((succ = successors.nextInt()) != -1) {	
				out.print("\"" + normalize(nodeTitle) + "\"");
				out.print(" -> ");
				succTitle = node2entity.get(subgraph.toRootNode(succ));
				out.println("\"" + normalize(succTitle) + "\";");
			}
			pl.lightUpdate();
		}
		// The closing brace ends the digraph opened before the clusters, and closing the writer
		// flushes the file.
		out.println("}");
		out.close();
		pl.done();
	}

}
