/*
 * Measures how well candidate lists cover a ground truth. It walks two deserialized collections of
 * equal size side by side, pairing the i-th candidate document with the i-th annotated document.
 * For each mention, it looks up the true entity in that mention's ordered candidate-to-score map.
 * Each map may first be cut to its leading entries by position. The true entity's rank and its
 * score relative to the first candidate feed two summary statistics, and counts of matchable
 * entities and of single-candidate maps are printed at the end.
 */
package it.unimi.dsi.law.nel;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.di.big.mg4j.query.nodes.QueryBuilderVisitorException;
import it.unimi.dsi.fastutil.doubles.DoubleIterators;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMap;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;
import it.unimi.dsi.fastutil.objects.ObjectIterators;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.logging.ProgressLogger;
import it.unimi.dsi.stat.SummaryStats;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluateCandidateAnnotatedDocument {
	private static final Logger LOGGER = LoggerFactory.getLogger(EvaluateCandidateAnnotatedDocument.class);

	public static void main(final String[] arg) throws JSAPException, ClassNotFoundException, IllegalArgumentException, SecurityException, IOException, ConfigurationException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, URISyntaxException, QueryBuilderVisitorException {

		final SimpleJSAP jsap = new SimpleJSAP(EvaluateCandidateAnnotatedDocument.class.getName(),
				"Checks how many of the annotated mentions of an AnnotatedDocument collection appear as candidates in a given CandidateAnnotatedDocument collection.",
				new Parameter[] {
						new Switch("verbose", 'v', "verbose", "Print (on stderr) matchable and unmatchable mentions."),
						new Switch("all", 'a', "all", "If verbose, print ALL the candidates for each matchable mention."),
						new FlaggedOption("doc", JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, false, 'd', "doc", "Shows only this document."),
						new FlaggedOption("limit", JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, false, 'l', "limit", "Limit the number of candidate entities by position."),
						new FlaggedOption("limit-ratio", JSAP.DOUBLE_PARSER, JSAP.NO_DEFAULT, false, 'L', "limit-ratio", "Limit the number of candidate entities by ratio between the candidate score and the first candidate score (e.g., 1 will get only the ties among first)."),
						new UnflaggedOption("candidate", JSAP.STRING_PARSER, true, "The serialized collection of CandidateAnnotatedDocuments to evaluate."),
						new UnflaggedOption("annotated", JSAP.STRING_PARSER, true, "The groundtruth, as a serialized collection of AnnotatedDocuments."),
				});

		final JSAPResult jsapResult = jsap.parse(arg);
		if (jsap.messagePrinted()) return;

		final boolean verbose = jsapResult.getBoolean("verbose");		
		final boolean printAllCandidates = jsapResult.getBoolean("all");
		// --all only changes verbose output, so without --verbose it is rejected and the program
		// exits with status 1.
		if (printAllCandidates && ! verbose) {
			LOGGER.error("To use --all, you have to be --verbose.");
			System.exit(1);
		}

		final Collection<? extends CandidateAnnotatedDocument> candidateCollection = (Collection<? extends CandidateAnnotatedDocument>)BinIO.loadObject(jsapResult.getString("candidate"));			
		final Collection<? extends AnnotatedDocument> annotatedCollection = (Collection<? extends AnnotatedDocument>)BinIO.loadObject(jsapResult.getString("annotated"));			
		// The defaults leave both limits inactive: a position limit of Integer.MAX_VALUE never
		// cuts a map, and a ratio limit of negative infinity admits every ratio that is a number.
		final int limitPosition = jsapResult.getInt("limit", Integer.MAX_VALUE);
		final double limitRatio = jsapResult.getDouble("limit-ratio", Double.NEGATIVE_INFINITY);

		// Documents are paired by iteration order, so collections of different sizes cannot be
		// aligned and the run stops.
		if (candidateCollection.size() != annotatedCollection.size()) {
			LOGGER.error("The sizes of the two collections do not coincide");
			System.exit(1);
		}

		final Iterator<? extends CandidateAnnotatedDocument> candidateIterator = candidateCollection.iterator();    	
		final Iterator<? extends AnnotatedDocument> annotatedIterator = annotatedCollection.iterator();    	

		int totalNumberOfEntities = 0;
		int numberOfMatchableEntities = 0;
		final SummaryStats position = new SummaryStats();
		final SummaryStats scoreRatio = new SummaryStats();
		
		long singletonResults = 0, correctSingletonResult = 0;
		
		final ProgressLogger pl = new ProgressLogger();
		pl.expectedUpdates = candidateCollection.size();
		pl.start();
		for(int document = 0; document < candidateCollection.size(); document++) {
			pl.update();
	        final CandidateAnnotatedDocument candidateDocument = candidateIterator.next();
	        final AnnotatedDocument annotatedDocument = annotatedIterator.next();

			// The document filter runs after both iterators have advanced, so the pairing stays
			// aligned for later documents even when this one is skipped.
			if (jsapResult.contains("doc") && document != jsapResult.getInt("doc")) {
				continue;
			}

			if (verbose) System.err.println("*** Document #" + document);

			Object2DoubleLinkedOpenHashMap<String> candidate2score[] = candidateDocument.candidate();
			final String[] actualEntity = annotatedDocument.entity(); 
			
			final int numberOfEntities = candidate2score.length;
			// Mentions are paired by index, so a document whose counts differ is only reported and
			// none of its mentions are scored or counted in the totals.
			if (candidate2score.length != actualEntity.length) {
				LOGGER.warn("In document #" + document + ", numbers of mentions mismatch (expected: " + candidate2score.length + ", found: " + actualEntity.length);
			}
			else {
				for(int i = 0; i < numberOfEntities; i++) {
					Object2DoubleLinkedOpenHashMap<String> candidate2score_i =  candidate2score[i];
					// Only maps longer than the limit are rebuilt. unwrap fills the arrays with
					// the first limitPosition keys and scores in the map's order, so with a limit
					// of 2 the map {a, b, c} becomes {a, b}, and a true entity c ranked third is
					// then treated as missing.
					if (limitPosition < candidate2score_i.size()) {
						final String[] k = new String[limitPosition];
						final double[] v = new double[limitPosition];
						ObjectIterators.unwrap(candidate2score_i.keySet().iterator(), k);
						DoubleIterators.unwrap(candidate2score_i.values().iterator(), v);
						candidate2score_i = new Object2DoubleLinkedOpenHashMap<>(k, v);
					}
					// Counted on the cut map and for every mention, including those with no
					// ground-truth entity; correctSingletonResult counts only mentions that
					// have one.
					if (candidate2score_i.size() == 1) singletonResults++;

					if (actualEntity[i] != null) {
						totalNumberOfEntities ++;
						if (candidate2score_i.size() == 1 && candidate2score_i.containsKey(actualEntity[i])) correctSingletonResult++;
						if (candidate2score_i.containsKey(actualEntity[i])) {
							// The denominator uses the first key of the uncut map, which the cut
							// always keeps, so it is the top score either way. For scores a=4,
							// b=3, c=2 and true entity c, the ratio is 2/4 = 0.5, so with
							// --limit-ratio 0.6 c would not count as matchable.
							final double ratio = candidate2score_i.getDouble(actualEntity[i]) / candidate2score_i.getDouble(candidate2score[i].firstKey());
							scoreRatio.add(ratio);
							if (ratio >= limitRatio) numberOfMatchableEntities++;
							
							// containsKey has just succeeded, so this scan stops on the entity
							// before the iterator runs out. pos is the entity's zero-based rank, 2
							// for c in the example above.
							final ObjectBidirectionalIterator<String> iterator = candidate2score_i.keySet().iterator();
							int pos = 0;
							while (! iterator.next().equals(actualEntity[i])) pos++;
							
							position.add(pos);
							if (verbose) {
								System.err.println("\t" + actualEntity[i] + " (" + candidateDocument.mentionAsString()[i] + ")\t" + pos + "\t" + ratio);
								if (printAllCandidates) {
									int candidatePos = 0;
									for(final Iterator<Object2DoubleMap.Entry<String>> it = candidate2score_i.object2DoubleEntrySet().iterator(); it.hasNext(); ) {
										final Object2DoubleMap.Entry<String> candidate = it.next();
										// Each candidate's ratio is taken against the same top
										// score as the true entity's ratio, so the printed values
										// can be read directly against the --limit-ratio
										// threshold.
										double candidateRatio = candidate.getDoubleValue() / candidate2score_i.getDouble(candidate2score[i].firstKey());
										System.err.println("\t\t" + candidate.getKey() + "\t" + candidatePos++ + "\t" + candidateRatio);
									}
								}
							}
						}
						else {
							// The *** marker flags a mention whose true entity is absent from its
							// candidate map, possibly because the position limit cut it away.
							if (verbose) System.err.println("\t*** " + actualEntity[i] + " (" + candidateDocument.mentionAsString()[i] + ")");
						}
					}
				}
			}
		}
		pl.done();

		System.out.println("Position of the correct candidate: " + position);
		System.out.println("Score ratio of the correct candidate: " + scoreRatio);
		System.out.printf("Total number of entities:\t%d\n", totalNumberOfEntities);
		// The percentage is over mentions that have a ground-truth entity; when there are none,
		// the double division prints NaN.
		System.out.printf("Number of matchable entities:\t%d (%.2f%%)\n", numberOfMatchableEntities, 100.0 * numberOfMatchableEntities / totalNumberOfEntities);
		// The denominator counts every single-candidate map, including those of mentions without a
		// ground-truth entity; when no map had exactly one candidate, the result is NaN.
		System.out.println("Ratio of correct singleton candidates: " + correctSingletonResult + " / " + singletonResults + " = " + (double)correctSingletonResult / singletonResults); 
	}
}
