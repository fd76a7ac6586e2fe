package it.unimi.dsi.law.nel.selectors;

import it.unimi.di.big.mg4j.query.nodes.QueryBuilderVisitorException;
import it.unimi.di.big.mg4j.query.parser.QueryParserException;
import it.unimi.dsi.fastutil.ints.Int2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongFunction;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.law.nel.BuildAnchorDatabase;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;
import it.unimi.dsi.webgraph.ImmutableGraph;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For each mention, every candidate is scored by votes from the other mentions' candidates. Those
 * within epsilon of the best score are kept, and the most common of them wins. A winner is dropped
 * when the average of its commonness and coherence falls below RHO_NA.
 */
public class TagLikeCandidateSelector implements CandidateSelector {
	private final static Logger LOGGER = LoggerFactory.getLogger(TagLikeCandidateSelector.class);
	/**
	 * A chosen entity is pruned when (commonness + coherence) / 2 < 0.1.
	 */
	private static final double RHO_NA = 0.1;
	private final Object2LongFunction<? extends CharSequence> entity2node;
	private final Object2ObjectOpenHashMap<String, Int2IntOpenHashMap> database;
	private final Relatedness relatedness;
	private final double tau;
	private final double epsilon;
	private final boolean verbose; 

	/**
	 * Sums into a long so many int counts cannot overflow.
	 */
	public static long sumOfLinkCounts (final Int2IntOpenHashMap entity2NumLinks) {
		long numberOfLinks = 0L;
		for (final int count: entity2NumLinks.values()) numberOfLinks += count;
		return numberOfLinks;
	}

	public TagLikeCandidateSelector(final String entity2NodeFilename, final String transpose, final String anchorDatabaseFilename, final String tau, final String epsilon, final String verbose) throws ClassNotFoundException, IOException {
		this.entity2node = (Object2LongFunction<? extends CharSequence>)BinIO.loadObject(entity2NodeFilename);
		this.relatedness = new Relatedness(ImmutableGraph.load(transpose));
		this.database = (Object2ObjectOpenHashMap<String, Int2IntOpenHashMap>)BinIO.loadObject(anchorDatabaseFilename);

		// A malformed number throws NumberFormatException. For verbose, any value other than
		// "true" (ignoring case) means false.
		this.tau = Double.parseDouble(tau);
		this.epsilon = Double.parseDouble(epsilon);
		this.verbose = Boolean.parseBoolean(verbose);
	}

	public TagLikeCandidateSelector(final String entity2NodeFilename, final String transpose, final String anchorDatabaseFilename, final String tau, final String epsilon) throws ClassNotFoundException, IOException {
		this(entity2NodeFilename, transpose, anchorDatabaseFilename, tau, epsilon, Boolean.toString(false));
	}

	/**
	 * Only the relatedness is copied; the maps and parameters are shared.
	 */
	protected TagLikeCandidateSelector(final TagLikeCandidateSelector other) {
		this.entity2node = other.entity2node;
		this.database = other.database;
		this.relatedness = other.relatedness.copy();
		this.tau = other.tau;
		this.epsilon = other.epsilon;
		this.verbose = other.verbose;
	}

	/**
	 * Sums, over every other mention found in the database, that mention's average of relatedness
	 * × commonness across its candidates with commonness ≥ tau. For example, with 100 links split
	 * 60/5 and tau 0.1, only the 0.6 candidate counts and contributes relatedness × 0.6.
	 */
	private double computeScore(final String candidateEntity, final int indexOfThisMention, final String[] mention, final IntSet[] candidateSetAsNodeIds) {
		final int candidateEntityNode = (int)entity2node.getLong(candidateEntity);
		double relatednessForThisCandidate = 0.0;

		// Consider separately all mentions in the document

		for (int j = 0; j < mention.length; j++) {
			if (indexOfThisMention == j) continue; // skip consideration of this same mention 

			// get the map for the current mention
			final Int2IntOpenHashMap entity2NumLinks = database.get(mention[j]);
			if (entity2NumLinks != null) {
				// get count of the sum of link frequency across all entities for mention j
				final double numberOfLinks = sumOfLinkCounts(entity2NumLinks);
				int numberOfGoodEntitiesFromMentionJ = 0;
				double totalScoreFromMentionJ = 0;

				// for each candidate entity of mention j
				for (final int otherCandidateNode : candidateSetAsNodeIds[j]) {
					// Check if the entity is common enough, otherwise skip
					final double commonness = entity2NumLinks.get(otherCandidateNode) / numberOfLinks;
					// A candidate that mention j never links to gets count 0 and so commonness 0,
					// which is skipped whenever tau > 0.
					if (commonness < tau) continue;
					final double relatednessFromThisCandidate = relatedness.compute(candidateEntityNode, otherCandidateNode);
					numberOfGoodEntitiesFromMentionJ++;
					totalScoreFromMentionJ += relatednessFromThisCandidate * commonness;
				}
				// A mention with no candidate above tau adds nothing, which avoids dividing by
				// zero.
				if (numberOfGoodEntitiesFromMentionJ != 0)
					relatednessForThisCandidate += totalScoreFromMentionJ / numberOfGoodEntitiesFromMentionJ;
			}
		}
		return relatednessForThisCandidate;
	}

	@Override
	public AnnotatedDocument select(final CandidateAnnotatedDocument document) throws QueryParserException, QueryBuilderVisitorException, IOException {
		final Object2DoubleLinkedOpenHashMap<String>[] candidates = document.candidate();
		final int numberOfMentions = document.numMentions();
		final String[] result = new String[candidates.length];
		final double[] commonnessScore = new double[result.length];
		final String[] mention = new String[candidates.length];

		// Prepare a hash set representation for faster queries
		final IntSet[] candidateSetAsNodeIds = new IntSet[numberOfMentions];

		// Assumes numMentions() does not exceed candidates.length, since the arrays are sized by
		// the latter.
		for (int i = 0; i < numberOfMentions; i++) {
			candidateSetAsNodeIds[i] = new IntOpenHashSet();
			for (String candidate: candidates[i].keySet())
				candidateSetAsNodeIds[i].add((int)entity2node.getLong(candidate));						
		}

		// Normalize the mentions
		final BuildAnchorDatabase.Normalizer normalizer = new BuildAnchorDatabase.Normalizer();				
		for(int i = 0; i < candidates.length; i++) {
			// Mentions without candidates keep a null normalized form.
			if (candidates[i].size() != 0) mention[i] = normalizer.normalize(document.mentionAsString()[i]);
		}

		final IntOpenHashSet entities = new IntOpenHashSet();

		// For all mentions in the document
		for (int i = 0; i < numberOfMentions; i++) {

			// If there are no candidates for this mention, give up.
			if (candidates[i].size() == 0) result[i] = null;
			else {

				// Retrieve the anchor frequency database entry for this mention 
				// if present in the database
				final Int2IntOpenHashMap entity2NumLinks = database.get(mention[i]);

				if (entity2NumLinks == null) LOGGER.warn("The mention " + mention[i] + " is not found as an anchor text in the database: skipping.");
				else {

					double totalNumLinks = sumOfLinkCounts(entity2NumLinks);
					final String currentMention = document.mentionAsString()[i];
					final Object2DoubleOpenHashMap<String> candidate2Score = new Object2DoubleOpenHashMap<>();

					// With all scores 0 the threshold is 0, so every candidate passes.
					double maximumScore = 0.0;

					for (String candidateEntity: candidates[i].keySet()) {
						double scoreForThisCandidate = computeScore(candidateEntity, i, mention, candidateSetAsNodeIds);

						// store the new value
						if (verbose) LOGGER.info("Mention " + currentMention + ", total score of " + candidateEntity + ": " + scoreForThisCandidate);

						candidate2Score.put(candidateEntity, scoreForThisCandidate);
						if (scoreForThisCandidate > maximumScore) maximumScore = scoreForThisCandidate;
					}

					// compute the threshold
					final double thresholdScore = (1 - epsilon) * maximumScore;
					if (verbose) LOGGER.info("Mention " + currentMention + ", only the candidates with relatedness higher than " + thresholdScore + " will be considered."); 

					// only the most common candidates with relatedness higher than the 
					// threshold will be selected for this mention.
					double bestCommonness = 0;

					// the candidate for the current mention
					String bestCandidateEntity = null;
					// for all candidates for this mention
					for (String candidateEntity: candidates[i].keySet()) {
						// Commonness must strictly exceed 0, so if every surviving candidate has
						// zero links the result stays null.
						if (candidate2Score.getDouble(candidateEntity) < thresholdScore) continue;

						// get the commonness of this pair of mention/candidate
						final double commonness = entity2NumLinks.get((int)entity2node.getLong(candidateEntity)) / totalNumLinks;

						// if the commonness of this candidate entity is the highest encountered so far
						if (commonness > bestCommonness) {
							// store it
							bestCommonness = commonness;
							// select that entity
							bestCandidateEntity = candidateEntity;
						}
					}

					if (verbose) LOGGER.info("Choosing " + bestCandidateEntity + " for " + mention[i]);

					result[i] = bestCandidateEntity;

					// record the commonness of the chosen candidate
					commonnessScore[i] = bestCommonness;

					// Only chosen entities enter the coherence step, and the set collapses an
					// entity chosen by several mentions.
					if (bestCandidateEntity != null)
						entities.add((int)entity2node.getLong(bestCandidateEntity));
				}
			}
		}

		// Now, we compute the coherence scores: the average relatedness
		// of each chosen entity to the other chosen entities

		final Int2DoubleOpenHashMap coherenceScores = new Int2DoubleOpenHashMap();
		for (int entity: entities) {
			double coherence = 0;
			for (int otherEntity: entities)
				if (entity != otherEntity) coherence += relatedness.compute(entity, otherEntity);
			// With a single entity this is 0.0 / 0, which is NaN. NaN < RHO_NA is false, so that
			// entity is never pruned.
			coherenceScores.put(entity, coherence / (entities.size() - 1));
		}

		// Finally, for all currently chosen candidates, we prune the weak ones
		for (int i = 0; i < numberOfMentions; i++) {
			// For example, commonness 0.05 and coherence 0.1 average to 0.075, which is below 0.1,
			// so the entity is pruned. Mentions skipped earlier are already null.
			if (result[i] != null && ((commonnessScore[i] + coherenceScores.get((int)entity2node.getLong(result[i]))) / 2) < RHO_NA) {
				if (verbose) LOGGER.info("Pruning entity \"" + result[i] + "\" for mention \"" + document.mentionAsString()[i] + "\"; commonness=" + commonnessScore[i] + ", coherence=" + coherenceScores.get((int)entity2node.getLong(result[i])));
				result[i] = null;
			}
		}

		return new ImmutableAnnotatedDocument(document.token(), document.mention(), result);
	}

	@Override
	public TagLikeCandidateSelector copy() {
		return new TagLikeCandidateSelector(this);
	}
}
