/*
 * Picks, for each mention of a document, one candidate entity by its harmonic centrality inside
 * the part of the entity graph spanned by all of the document's candidates. Each candidate name is
 * mapped to a node through entity2node, the induced subgraph of the graph and of its transpose is
 * built, and HyperBall, given per-node weights from setConstantPreference, computes a sum of
 * inverse distances for every subgraph node. The candidate with the highest sum wins; when base
 * scores are loaded, the rankings by base score and by harmonic sum are also printed and compared.
 * The weight array and candidate set are per-instance scratch space refilled on each select call,
 * so copy builds a selector with its own.
 */
package it.unimi.dsi.law.nel.selectors;

import it.unimi.dsi.Util;
import it.unimi.dsi.fastutil.ints.AbstractIntComparator;
import it.unimi.dsi.fastutil.ints.IntArrays;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongFunction;
import it.unimi.dsi.fastutil.objects.ObjectIterators;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;
import it.unimi.dsi.sux4j.mph.GOV3Function;
import it.unimi.dsi.webgraph.ArrayListMutableGraph;
import it.unimi.dsi.webgraph.ImmutableGraph;
import it.unimi.dsi.webgraph.ImmutableSubgraph;
import it.unimi.dsi.webgraph.algo.HyperBall;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeightedHarmonicCandidateSelector implements CandidateSelector {
	private static final Logger LOGGER = LoggerFactory.getLogger(WeightedHarmonicCandidateSelector.class);

	/**
	 * Maps an entity name to its node in graph; every lookup into weight, baseScore and the
	 * subgraph numbering starts from the node it returns.
	 */
	private Object2LongFunction<? extends CharSequence> entity2node;
	/**
	 * Scratch set of the current document's candidate nodes, cleared and refilled by
	 * setConstantPreference.
	 */
	private IntSet candidateNodes;
	/**
	 * Per-node weight, indexed by node of the whole graph with one slot per node; after
	 * setConstantPreference only candidate nodes hold 1.
	 */
	private int[] weight;
	private final ImmutableGraph graph;
	private final ImmutableGraph transpose;
	/**
	 * Optional per-node score, null when no file was given; when present, the constructor has
	 * checked that its length equals the number of nodes.
	 */
	private final double[] baseScore;
	/**
	 * Caps how many candidates of each mention are ranked, taken in the map's iteration order.
	 */
	private final int limit;
	/**
	 * Counts select calls for the progress line on standard error; a copy starts again from zero.
	 */
	private int documentCount;

	/**
	 * Parses limit as a decimal integer, so a non-numeric string raises NumberFormatException.
	 */
	public WeightedHarmonicCandidateSelector(String graphBasename, String transposeBasename, String entity2NodeFilename, String limit, String baseScore) throws IOException, ClassNotFoundException {
		this(graphBasename, transposeBasename, entity2NodeFilename, Integer.parseInt(limit), baseScore);
	}

	/**
	 * Shares entity2node and baseScore with other, but copies both graphs and allocates fresh
	 * weight and candidate scratch, so two selectors do not overwrite each other's per-document
	 * state.
	 */
	protected WeightedHarmonicCandidateSelector(final WeightedHarmonicCandidateSelector other) {
		graph = other.graph.copy();
		transpose = other.transpose.copy();
		entity2node = other.entity2node;
		weight = new int[graph.numNodes()];
		candidateNodes = new IntOpenHashSet();
		limit = other.limit;
		baseScore = other.baseScore;
	}

	/**
	 * Without a limit every candidate of a mention is ranked, since the countdown in select never
	 * reaches zero from Integer.MAX_VALUE.
	 */
	public WeightedHarmonicCandidateSelector(String graphBasename, String transposeBasename, String entity2NodeFilename, String baseScore) throws IOException, ClassNotFoundException {
		this(graphBasename, transposeBasename, entity2NodeFilename, Integer.MAX_VALUE, baseScore);
	}
	
	public WeightedHarmonicCandidateSelector(String graphBasename, String transposeBasename, String entity2NodeFilename, int limit, String baseScore) throws IOException, ClassNotFoundException {
		graph = ImmutableGraph.load(graphBasename);
		transpose = ImmutableGraph.load(transposeBasename);
		entity2node = (GOV3Function<? extends CharSequence>)BinIO.loadObject(entity2NodeFilename);
		weight = new int[graph.numNodes()];
		candidateNodes = new IntOpenHashSet();
		this.limit = limit;
		// A null or empty base-score name means no base scores, which sends select down the plain
		// best-candidate path.
		this.baseScore = StringUtils.isEmpty(baseScore) ? null : BinIO.loadDoubles(baseScore);
		if (this.baseScore != null && this.baseScore.length != graph.numNodes()) throw new IllegalArgumentException("Base-score length (" + this.baseScore.length + ") and graph order (" + graph.numNodes() + ") do not match");
	}

	/** Sets the weights of the harmonic sum to 0 for non-candidate nodes, and to 1 for candidates nodes.
	 * 
	 * @param document the document to be disambiguated.
	 */

	private void setConstantPreference(CandidateAnnotatedDocument document) {
		final Object2DoubleLinkedOpenHashMap<String>[] candidates = document.candidate();
		candidateNodes.clear();
		for (Object2DoubleLinkedOpenHashMap<String> cand : candidates) for (Iterator<String> iterator = cand.keySet().iterator(); iterator.hasNext();) {
			final String candidate  = iterator.next();
			// A candidate shared by several mentions yields a single node, since the set drops
			// duplicates.
			candidateNodes.add((int)entity2node.getLong(candidate));
		}
		// Zeroing first removes the ones left by the previous document before the current
		// candidates are marked.
		Arrays.fill(weight, 0);
		for (int candidate : candidateNodes) weight[candidate] = 1;
	}

	@Override
	public AnnotatedDocument select(CandidateAnnotatedDocument document) {
		// Post-increment, so the first document is printed as #0.
		System.err.println("Document #" + documentCount++);
		
		final Object2DoubleLinkedOpenHashMap<String>[] candidates = document.candidate();
		
		// The nodes of the subgraph induced by the candidates of the document,
		// obtained from the candidates via this.entity2node.
		final IntOpenHashSet subgraphNodes = new IntOpenHashSet();
		for (Object2DoubleLinkedOpenHashMap<String> candidate : candidates) for (Iterator<String> iterator = candidate.keySet().iterator(); iterator.hasNext();) {
			final String key = iterator.next();
			subgraphNodes.add((int)entity2node.getLong(key));
		}
		
		final String[] result = new String[candidates.length];
		
		// No mention has any candidate, so every entry of result stays null and HyperBall is
		// skipped.
		if (subgraphNodes.isEmpty()) return new ImmutableAnnotatedDocument(document.token(), document.mention(), result);
		
		final ImmutableSubgraph subgraph = new ImmutableSubgraph(graph, subgraphNodes);

		setConstantPreference(document);
		// HyperBall runs on the subgraph, so it takes the weights by subgraph node.
		final int[] subgraphWeight = new int[subgraph.numNodes()];
		// candidateNodes holds the same nodes as subgraphNodes, being built from the same keys, so
		// every subgraph node ends up with weight 1.
		for (int x = 0; x < subgraphWeight.length; x++) subgraphWeight[x] = weight[subgraph.toSupergraphNode(x)];

		final HyperBall hyperBall;
		try {
			// Both the induced subgraph and the induced transpose are copied into in-memory
			// graphs, numbered like subgraph so subgraphWeight lines up; the IOException is
			// rethrown unchecked because select declares no checked exceptions.
			hyperBall = new HyperBall(new ArrayListMutableGraph(subgraph).immutableView(), new ArrayListMutableGraph(new ImmutableSubgraph(transpose, subgraphNodes)).immutableView(), 10, null, 0, 0, 0, false, false, true, null, subgraphWeight, Util.randomSeed());
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		try {
			hyperBall.run();
			hyperBall.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		for (int i = 0; i < candidates.length; i++) {
			if (candidates[i].size() == 0) result[i] = null;
			else {
				// Indexed by subgraph node, so every candidate node is translated with
				// fromSupergraphNode before lookup.
				final float[] h = hyperBall.sumOfInverseDistances;
				if (baseScore == null) {
					// Starting below zero lets the first scored candidate win, since sums of
					// inverse distances are not negative; the strict comparison keeps the earlier
					// candidate on ties.
					double bestValue = -1;
					String bestEntity = null;
					int stop = limit;
					for (Iterator<String> iterator = candidates[i].keySet().iterator(); iterator.hasNext();) {
						final String candidate  = iterator.next();
						// The value is tested before it drops: with limit 2, stop goes 2 to 1 and
						// 1 to 0 for the first two candidates and the third breaks; with limit 0
						// nothing is scored and the result is null.
						if (stop-- == 0) break;
						final double rank = h[subgraph.fromSupergraphNode((int)entity2node.getLong(candidate))];
						if (rank > bestValue) {
							bestValue = rank;
							bestEntity = candidate;
						}
					}
					result[i] = bestEntity;
				}
				else {
					// Let's dump the ordering.
					final String[] candidate = new String[Math.min(candidates[i].size(), limit)];
					ObjectIterators.unwrap(candidates[i].keySet().iterator(), candidate);

					// Sorts candidate indices by decreasing base score, because the comparator
					// compares y before x.
					final int[] oldRank = Util.identity(candidate.length);
					IntArrays.quickSort(oldRank, new AbstractIntComparator() {
						private static final long serialVersionUID = 1L;
						@Override
						public int compare(int x, int y) {
							return Double.compare(baseScore[(int)entity2node.getLong(candidate[y])], baseScore[(int)entity2node.getLong(candidate[x])]);
						}
					});

					// Sorts the same indices by decreasing harmonic sum of each candidate's
					// subgraph node.
					final int[] newRank = Util.identity(candidate.length);
					IntArrays.quickSort(newRank, new AbstractIntComparator() {
						private static final long serialVersionUID = 1L;
						@Override
						public int compare(int x, int y) {
							return Float.compare(h[subgraph.fromSupergraphNode((int)entity2node.getLong(candidate[y]))], h[subgraph.fromSupergraphNode((int)entity2node.getLong(candidate[x]))]);
						}
					});

					System.err.println("\n\n*** Old rank for " + document.mentionAsString()[i]);
					for(int j = 0; j < candidate.length; j++) System.err.println(candidate[oldRank[j]] + "\t" +  candidates[i].getDouble(candidate[oldRank[j]]) + "\t" + baseScore[(int)entity2node.getLong(candidate[oldRank[j]])]);

					System.err.println("\n\n*** New rank for " + document.mentionAsString()[i]);
					for(int j = 0; j < candidate.length; j++) System.err.println(candidate[newRank[j]] + "\t" +  candidates[i].getDouble(candidate[newRank[j]]) + "\t" + h[subgraph.fromSupergraphNode((int)entity2node.getLong(candidate[newRank[j]]))]);
					
					Util.invertPermutationInPlace(oldRank); // Now oldRank[i] says what is the position, in the old rank, of the i-th element
					Util.invertPermutationInPlace(newRank); // Now newRank[i] says what is the position, in the new rank, of the i-th element
					// Orders candidates by newRank minus oldRank ascending, so those that rose
					// most under the harmonic sum come first; a candidate at old position 2 and
					// new position 0 gets -2 and is printed with a diff of 2.
					final int[] diffRank = Util.identity(candidate.length);
					IntArrays.quickSort(diffRank, new AbstractIntComparator() {
						private static final long serialVersionUID = 1L;
						@Override
						public int compare(int x, int y) {
							return Integer.compare(newRank[x] - oldRank[x], newRank[y] - oldRank[y]);
						}
					});

					System.err.println("\n\n*** Diff rank for " + document.mentionAsString()[i]);
					for(int j = 0; j < candidate.length; j++) System.err.println(candidate[diffRank[j]] + "\t" +  candidates[i].getDouble(candidate[diffRank[j]]) + "\t" + (oldRank[diffRank[j]] - newRank[diffRank[j]]));

					// The candidate at new position 0, the one with the largest harmonic sum, is
					// chosen.
					for(int j = 0; j < candidate.length; j++) if (newRank[j] == 0) result[i] = candidate[j];
					Util.invertPermutationInPlace(diffRank); // Now diffRank[i] says what is the position of the i-th element in the diff rank
				}
			}
		}

		return new ImmutableAnnotatedDocument(document.token(), document.mention(), result);
	}

	@Override
	public WeightedHarmonicCandidateSelector copy() {
		return new WeightedHarmonicCandidateSelector(this);
	}
}
