/*
 * Measures a spotter's mention detection against a serialized ground truth, reporting true
 * positives, false positives, false negatives, precision, recall and F-measure. The ground truth
 * is loaded and optionally cut down to chosen document indices; spotted documents either come from
 * a serialized list or are produced by running a spotter built from an object spec over each
 * document's full text. Documents are then paired by position, and each side's mentions are
 * normalized into sets whose overlap drives the counts.
 */
package it.unimi.dsi.law.nel.spotters;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.lang.ObjectParser;
import it.unimi.dsi.law.nel.BuildAnchorDatabase;
import it.unimi.dsi.law.nel.interfaces.Document;
import it.unimi.dsi.law.nel.interfaces.Spotter;
import it.unimi.dsi.logging.ProgressLogger;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluateSpotter {
	private static final Logger LOGGER = LoggerFactory.getLogger(EvaluateSpotter.class);
	/**
	 * Packages searched when the spotter spec is resolved, also listed in the help text.
	 */
	private static String[] SPOTTER_PCKGS = { TagLikeSpotter.class.getPackage().getName() };

	@SuppressWarnings("unchecked")
	public static void main(final String[] rawArgs) throws Exception {
		final SimpleJSAP jsap = new SimpleJSAP(EvaluateSpotter.class.getName(),
			"Test a Spotter on the ground truth.", new Parameter[] {
					
				new UnflaggedOption("groundTruth", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED,
						JSAP.NOT_GREEDY,
						"The ground truth, as a serialized collection of Documents."),
				new FlaggedOption("spottedDocuments", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.NOT_REQUIRED, 'd', "spottedDocuments",
						"A collection of spotted documents to evaluate."),
				new FlaggedOption("spotter", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.NOT_REQUIRED,
						JSAP.NO_SHORTFLAG, "spotter",
						"If a collection of spotted documents is not provided, you can provide the spotter object spec to be used (from " + Arrays.toString(SPOTTER_PCKGS) + ").\n" +
						"WARNING: this may be slower than running " + TagLikeSpotter.class + " and won't save any result (it will only evaluate them). "),
				new Switch("verbose", 'v', "verbose", "Print all the spotted and true mentions to StdErr."),
				new FlaggedOption("doc", JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, JSAP.NOT_REQUIRED, JSAP.NO_SHORTFLAG, "doc",
						"Only consider the ground truth documents with these indices (may be repeated).").setAllowMultipleDeclarations(true),
			});

		JSAPResult args = jsap.parse(rawArgs);
		// Help or a parse error was already printed, so nothing else runs.
		if (jsap.messagePrinted()) return;

		// One of the two sources of spotted documents is required; otherwise the process exits
		// with status -1.
		if (!args.contains("spotter") && !args.contains("spottedDocuments")) {
			System.err.println("You need to provide a collection of spotted documents with -d (or alternatively a Spotter).");
			System.exit(-1);
		}
				
		// Load ground truth.
		LOGGER.info("Loading ground truth...");
		List<? extends Document> groundTruth = (List<? extends Document>)BinIO.loadObject(args.getString("groundTruth"));
		if (args.contains("doc")) {
			final IntSet validDocs = new IntOpenHashSet(args.getIntArray("doc"));
			LOGGER.info("Only these " + validDocs.size() + " documents will be considered: " + validDocs);
			final ObjectArrayList<Document> filtered = new ObjectArrayList<Document>();
			// Iterates a hash set, so the filtered list follows the set's order rather than the
			// command-line order and a repeated index is kept once; an index beyond the list makes
			// get throw.
			for (int docId : validDocs) filtered.add(groundTruth.get(docId));
			groundTruth = filtered;
			LOGGER.info(groundTruth.size() + " documents in ground truth.");
		}
		int numDocuments = groundTruth.size();

		// Spot documents (if required) or load spotted documents
		List<Document> spottedDocuments;
		
		if (args.contains("spotter")) {
			// Giving both sources is rejected.
			if (args.contains("spottedDocuments")) throw new IllegalArgumentException("You can't provide both a spotter and a spotted documents collections.");
			
			LOGGER.info("Initializing " + args.getString("spotter") + "...");
			Spotter spotter = ObjectParser.fromSpec(args.getString("spotter"), Spotter.class, SPOTTER_PCKGS);
			
			// Perform spotting
			spottedDocuments = new ObjectArrayList<Document>();
			ProgressLogger pl = new ProgressLogger("documents");
			pl.expectedUpdates = groundTruth.size();
			pl.start("Spotting mentions in ground truth documents...");
			for (Document doc : groundTruth) {
				// Each ground-truth document is spotted in turn, so spotted output sits at the
				// same position as its source.
				spottedDocuments.add(spotter.spot(doc.allDocumentText()));
				pl.update();
			}
			pl.done();
		}
		else {
			if (args.contains("spotter")) throw new IllegalArgumentException("You can't provide both a spotter and a spotted documents collections.");
			spottedDocuments = (List<Document>)BinIO.loadObject(args.getString("spottedDocuments"));
			// Loaded documents are paired with the ground truth by position, so the counts must
			// match, including after any doc filtering.
			if (spottedDocuments.size() != numDocuments) throw new IllegalArgumentException("The spotted documents collection you provided contains " + spottedDocuments.size() + " documents, but the groundtruth has " + numDocuments + " documents.");
		}
		
		// Compare spottings
		
		boolean verbose = args.getBoolean("verbose");
		long tp = 0;
		long fp = 0;
		long fn = 0;
		final BuildAnchorDatabase.Normalizer normalizer = new BuildAnchorDatabase.Normalizer();
		ProgressLogger pl = new ProgressLogger("documents");
		pl.expectedUpdates = groundTruth.size();
		pl.start("Evaluating...");
		for (int i = 0; i < numDocuments; i++) {
			Document document = groundTruth.get(i);
			Document spotted = spottedDocuments.get(i);
			// Mentions are compared as sets of normalized strings, so a mention repeated in a
			// document counts once and forms that normalize alike match.
			ObjectSet<String> trueMentions = new ObjectOpenHashSet<>();
			for (String mention : document.mentionAsString()) {
				trueMentions.add(normalizer.normalize(mention));
			}
			ObjectSet<String> spottedMentions = new ObjectOpenHashSet<>();
			for (String mention : spotted.mentionAsString()) {
				spottedMentions.add(normalizer.normalize(mention));
				
			}
			if (verbose) {
				System.err.println("true mentions: " + Arrays.toString(trueMentions.toArray()));
				System.err.println("spotted mentions: " + Arrays.toString(spottedMentions.toArray()));
			}
			
			// mentions found and true
			int intersection = 0;
			// For example, true {a, b, c} and spotted {b, c, d, e} give intersection 2, so tp
			// grows by 2, fn by 1 and fp by 2.
			for (String mention : trueMentions) if (spottedMentions.contains(mention)) intersection++;
			tp += intersection;
			// mentions not found but true
			fn += trueMentions.size() - intersection;
			// mentions found but false
			fp += spottedMentions.size() - intersection;
			pl.update();
		}
		pl.done();
		
		// Counts are summed over all documents before dividing; with no spotted mentions at all tp
		// + fp is zero and precision is NaN, and recall likewise with no true mentions.
		double precision = (double) tp / (tp + fp);
		double recall = (double) tp / (tp + fn);
		// F-measure is the harmonic mean of the two; in the example above precision 0.5 and recall
		// 2/3 give about 0.571.
		LOGGER.info("Results: \n" +
				"TP = " + tp + ", FP = " + fp + ", FN = " + fn + "\n" +
				"Precision = " + precision + "\n" +
				"Recall = " + recall + "\n" +
				"F-Measure = " + 2 * (precision * recall / (precision + recall)));
	}
}
