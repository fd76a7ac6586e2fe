/*
 * Explains the rank change of one entity between two versions of an entity graph by walking back
 * through predecessors whose own rank rose most. Nodes are translated between versions through
 * entity names: a node's name from one version's node-to-entity list is looked up in the other
 * version's entity-to-node function. getRatio scores a node's change, trackBack picks the best
 * common predecessor reaching a threshold, and collectResponsibles chains trackBack from a root.
 * The ranks, transposes and maps given to the constructor must therefore describe the same two
 * graphs.
 */
package it.unimi.dsi.law.nel.tool;

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.di.big.mg4j.query.nodes.QueryBuilderVisitorException;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.sux4j.mph.GOV3Function;
import it.unimi.dsi.webgraph.ImmutableGraph;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiveMeJustAReason {
	private static final Logger LOGGER = LoggerFactory.getLogger( GiveMeJustAReason.class );

	private ImmutableGraph oldGraph;
	private ImmutableGraph oldTranspose;
	private double[] oldRanks;
	private GOV3Function<? extends CharSequence> oldEntity2node;
	private ObjectList<? extends CharSequence> oldNode2Entity;
	private ImmutableGraph newGraph;
	private ImmutableGraph newTranspose;
	private double[] newRanks;
	private GOV3Function<? extends CharSequence> newEntity2node;
	private ObjectList<? extends CharSequence> newNode2Entity;
	private int oldRoot;
	private int newRoot;

	public GiveMeJustAReason(ImmutableGraph oldGraph,
			ImmutableGraph oldTranspose, double[] oldRanks,
			GOV3Function<? extends CharSequence> oldEntity2node,
			ObjectList<? extends CharSequence> oldNode2Entity,
			ImmutableGraph newGraph,
			ImmutableGraph newTranspose, double[] newRanks,
			GOV3Function<? extends CharSequence> newEntity2node,
			ObjectList<? extends CharSequence> newNode2Entity) {
		super();
		this.oldGraph = oldGraph;
		this.oldTranspose = oldTranspose;
		this.oldRanks = oldRanks;
		this.oldEntity2node = oldEntity2node;
		this.oldNode2Entity = oldNode2Entity;
		this.newGraph = newGraph;
		this.newTranspose = newTranspose;
		this.newRanks = newRanks;
		this.newEntity2node = newEntity2node;
		this.newNode2Entity = newNode2Entity;
		oldRoot = oldRoot;
		newRoot = newRoot;
	}

	/**
	 * Maps an old node id to the new graph's id for the same entity name; the long returned by the
	 * function is narrowed to int.
	 */
	private int old2New(int oldNode) {
		return (int) newEntity2node.getLong(oldNode2Entity.get(oldNode));
	}

	private int new2Old(int newNode) {
		return (int) oldEntity2node.getLong(newNode2Entity.get(newNode));
	}
	
	/**
	 * Compares an entity's new rank with its old one as exp(new/old - 1). Old 0.2 and new 0.4 give
	 * exp(1), about 2.72; equal scores give exactly 1; a drop gives a value between 0 and 1. The
	 * result is positive whenever the quotient is finite, so it then exceeds the -1 start value
	 * used by trackBack.
	 */
	public double getRatio(int oldNode) {
		final int newNode = old2New(oldNode);
		final double oldScore  = oldRanks[oldNode];
		final double newScore = newRanks[newNode];
		return Math.exp(newScore / oldScore - 1);
	}
	
	/**
	 * Returns the predecessor of oldNode that is also a predecessor of its counterpart in the new
	 * graph and has the largest ratio, or -1 when that ratio is below threshold. Predecessors are
	 * read from the transposes, whose successors are the in-neighbours. New predecessors are
	 * mapped back to old ids so the two sets can be compared.
	 */
	public int trackBack(int oldNode, double threshold) {
		final int newNode = old2New(oldNode);
		// We collect in an IntSet the old transpose successor set of oldNode
		IntSet oldPredecessors = new IntOpenHashSet();
		int oldDeg = oldTranspose.outdegree(oldNode);
		// Only the first outdegree entries of the successor array are read, hence the loop bounded
		// by the degree rather than the array length.
		int[] oldPred = oldTranspose.successorArray(oldNode);
		for (int i = 0; i < oldDeg; i++) {
			oldPredecessors.add(oldPred[i]);
		}
		// We collect in an IntSet the new transpose successor set of newNode, mapped to old nodes
		IntSet newPredecessors = new IntOpenHashSet();
		int newDeg = newTranspose.outdegree(newNode);
		int[] newPred = newTranspose.successorArray(newNode);
		for (int i = 0; i < newDeg; i++) {
			newPredecessors.add(new2Old(newPred[i]));
		}
		// We retain only common predecessors
		IntSet commonPredecessors = oldPredecessors;
		commonPredecessors.retainAll(newPredecessors);
		double maxRatio = -1.;
		int argMax  = -1;
		for (int pred : commonPredecessors) {
			// Negative ids are skipped so they never reach getRatio as array indices.
			if (pred < 0) continue;
			double ratio = getRatio(pred);
			if (ratio > maxRatio) {
				maxRatio = ratio;
				argMax = pred;
			}
		}
		// With no usable common predecessor, maxRatio and argMax both stay at -1, so the result is
		// -1 for any threshold above -1.
		if (maxRatio < threshold) {
			return -1;
		} else
			return argMax;
	}
	
	/**
	 * Starts from oldRoot and repeatedly moves to the predecessor returned by trackBack,
	 * collecting each node reached. The threshold is a fraction of the root's own ratio: with a
	 * root ratio of 2 and fraction 0.5, a predecessor needs a ratio of at least 1. The walk ends
	 * when trackBack finds nothing, when the set holds maxNumber nodes, or after maxSteps steps.
	 * The step limit matters when the walk revisits nodes already in the set, since the size then
	 * stops growing.
	 */
	public IntSet collectResponsibles(int oldRoot, double thresholdFraction, int maxNumber, int maxSteps) {
		double rootRatio = getRatio(oldRoot);
		double threshold = rootRatio * thresholdFraction;
		IntSet responsibles = new IntOpenHashSet();
		responsibles.add(oldRoot);
		int current = oldRoot;
		for (int steps = 0; responsibles.size() < maxNumber && steps < maxSteps; steps++) {
			current = trackBack(current, threshold);
			if (current < 0) break;
			responsibles.add(current);
		}
		return responsibles;
	}

	public static void main(String[] arg) throws JSAPException, ClassNotFoundException, IllegalArgumentException, SecurityException, IOException, ConfigurationException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, URISyntaxException, QueryBuilderVisitorException {
		final SimpleJSAP jsap = new SimpleJSAP(GiveMeJustAReason.class.getName(), "Compare two AnnotatedDocument collections.", new Parameter[] {
				new Switch("verbose", 'v', "verbose", "Print (on stderr) matched and unmatched mentions."),
				
				new UnflaggedOption("old-graph", JSAP.STRING_PARSER, true, "The old graph (basename)."),
				new UnflaggedOption("old-transpose", JSAP.STRING_PARSER, true, "The old transpose (basename)."),
				new UnflaggedOption("old-ranks", JSAP.STRING_PARSER, true, "The old ranks filename."),
				new UnflaggedOption("old-entity2node", JSAP.STRING_PARSER, true, "The old entity2Node map."),
				new UnflaggedOption("old-node2entity", JSAP.STRING_PARSER, true, "The old node2Entity map."),

				new UnflaggedOption("new-graph", JSAP.STRING_PARSER, true, "The new graph (basename)."),
				new UnflaggedOption("new-transpose", JSAP.STRING_PARSER, true, "The new transpose (basename)."),
				new UnflaggedOption("new-ranks", JSAP.STRING_PARSER, true, "The new ranks filename."),
				new UnflaggedOption("new-entity2node", JSAP.STRING_PARSER, true, "The new entity2Node map."),
				new UnflaggedOption("new-node2entity", JSAP.STRING_PARSER, true, "The new node2Entity map."),
				
				new UnflaggedOption("root", JSAP.STRING_PARSER, true, "The root entity.")

		});

		final JSAPResult jsapResult = jsap.parse(arg);
		if (jsap.messagePrinted()) return;
		
		ImmutableGraph oldGraph = ImmutableGraph.load(jsapResult.getString("old-graph"));
		ImmutableGraph oldTranspose = ImmutableGraph.load(jsapResult.getString("old-transpose"));
		double[] oldRanks = BinIO.loadDoubles(jsapResult.getString("old-ranks"));
		GOV3Function<? extends CharSequence> oldEntity2node = (GOV3Function<? extends CharSequence>) BinIO.loadObject(jsapResult.getString("old-entity2node"));
		ObjectList<? extends CharSequence> oldNode2Entity = (ObjectList<? extends CharSequence>) BinIO.loadObject(jsapResult.getString("old-node2entity"));
		
		ImmutableGraph newGraph = ImmutableGraph.load(jsapResult.getString("new-graph"));
		ImmutableGraph newTranspose = ImmutableGraph.load(jsapResult.getString("new-transpose"));
		double[] newRanks = BinIO.loadDoubles(jsapResult.getString("new-ranks"));
		GOV3Function<? extends CharSequence> newEntity2node = (GOV3Function<? extends CharSequence>) BinIO.loadObject(jsapResult.getString("new-entity2node"));
		ObjectList<? extends CharSequence> newNode2Entity = (ObjectList<? extends CharSequence>) BinIO.loadObject(jsapResult.getString("new-node2entity"));

		String rootName = jsapResult.getString("root");
		// The root is given by name and resolved in the old graph only; getRatio maps it to the
		// new graph through the name maps.
		int oldRoot = (int) oldEntity2node.getLong(rootName);
		
		GiveMeJustAReason gmjr = new GiveMeJustAReason(oldGraph, oldTranspose, oldRanks, oldEntity2node, oldNode2Entity,
				newGraph, newTranspose, newRanks, newEntity2node, newNode2Entity);
		// Keeps predecessors whose ratio is at least half the root's, with at most ten nodes and a
		// thousand steps.
		IntSet responsibles = gmjr.collectResponsibles(oldRoot, 0.5, 10, 1000);
		System.out.println(responsibles);
	}

}
