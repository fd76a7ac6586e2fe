/*
 * Scores a spotter's mentions against a serialized ground truth of Documents, optionally
 * restricted to chosen document positions. Spotted documents either come from running a Spotter,
 * built from an object spec, over each ground-truth text, or are loaded from a serialized list.
 * Either way, entry i is paired with ground-truth entry i. Each side's mentions are normalized
 * into per-document sets. True positives, false positives and false negatives are summed over all
 * documents, then micro-averaged precision, recall and F-measure are logged.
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
import it.unimi.dsi.lang.ObjectParser;
import it.unimi.dsi.law.nel.BuildAnchorDatabase;
import it.unimi.dsi.law.nel.interfaces.Document;
import it.unimi.dsi.law.nel.interfaces.Spotter;
import it.unimi.dsi.logging.ProgressLogger;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to evaluate the results obtained by a {@link Spotter}.
 */
public class EvaluateSpotter {

	private static final Logger LOGGER = LoggerFactory.getLogger(EvaluateSpotter.class);
	/**
	 * Packages searched by ObjectParser when resolving the --spotter spec; the same list is shown
	 * in the help text.
	 */
	private static String[] SPOTTER_PCKGS = { TagLikeSpotter.class.getPackage().getName() };

	public static void main(String[] rawArgs) throws Exception {

		SimpleJSAP jsap = new SimpleJSAP(
				EvaluateSpotter.class.getName(),
				"Test a Spotter on the ground truth.",
				new Parameter[] {
						new UnflaggedOption("groundTruth", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, JSAP.NOT_GREEDY,
								"The ground truth, as a serialized collection of Documents."),
						new FlaggedOption("spottedDocuments", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.NOT_REQUIRED, 'd',
								"spottedDocuments",
								"A collection of spotted documents to evaluate."),
						new FlaggedOption("spotter", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.NOT_REQUIRED, JSAP.NO_SHORTFLAG,
								"spotter",
								"If a collection of spotted documents is not provided, you can provide the spotter object spec to be used (from " + Arrays.toString(SPOTTER_PCKGS) + ")."
										+ "\nWARNING: this may be slower than running " + TagLikeSpotter.class + " and won't save any result (it will only evaluate them). "),
						new Switch("verbose", 'v', "verbose", "Print all the spotted and true mentions to StdErr."),
						new FlaggedOption("doc", JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, JSAP.NOT_REQUIRED, JSAP.NO_SHORTFLAG, "doc",
								"Restrict the ground truth to this document (may be specified several times).").setAllowMultipleDeclarations(true),
		});

		final JSAPResult args = jsap.parse(rawArgs);
		// The parser prints a message on help requests or bad arguments, and in that case nothing
		// else should run.
		if (jsap.messagePrinted()) return;

		// handle cmd line.
		if (!args.contains("spotter") && !args.contains("spottedDocuments")) {
			System.err.println("You need to provide a collection of spotted documents with -d (or alternatively a Spotter).");
			System.exit(-1);
		}

		LOGGER.info("Loading ground truth...");
		List<? extends Document> groundTruth = (List<? extends Document>) BinIO.loadObject(args.getString("groundTruth"));

		// The -d values are positions in the loaded list. Collecting them in a hash set drops
		// duplicates, and the filtered list follows the set's iteration order rather than the
		// command-line order. A position outside the list makes List.get throw.
		if (args.contains("doc")) {
			IntSet validDocs = new IntOpenHashSet(args.getIntArray("doc"));
			LOGGER.info("Only these " + validDocs.size() + " documents will be considered: " + validDocs);
			final ObjectArrayList<Document> filtered = new ObjectArrayList<>();
			for (int docId : validDocs) filtered.add(groundTruth.get(docId));
			groundTruth = filtered;
			LOGGER.info(groundTruth.size() + " documents in ground truth.");
		}

		// Taken after any -d restriction, so the size check on loaded spotted documents compares
		// against the filtered count.
		final int numDocuments = groundTruth.size();
		final List<Document> spottedDocuments;
		if (args.contains("spotter")) {
			if (args.contains("spottedDocuments")) {
				throw new IllegalArgumentException("You can't provide both a spotter and a spotted documents collections.");
			}
			LOGGER.info("Initializing " + args.getString("spotter") + "...");
			final Spotter spotter = ObjectParser.fromSpec(args.getString("spotter"), Spotter.class, SPOTTER_PCKGS);

			spottedDocuments = new ObjectArrayList<Document>();

			final ProgressLogger pl = new ProgressLogger("documents");
			pl.expectedUpdates = groundTruth.size();
			pl.start("Spotting mentions in ground truth documents...");

			// The results are appended in ground-truth order, which keeps the index pairing used
			// by the evaluation loop.
			for (Document doc : groundTruth) {
				spottedDocuments.add(spotter.spot(doc.allDocumentText()));
				pl.update();
			}
			pl.done();
		} else {
			if (args.contains("spotter")) {
				throw new IllegalArgumentException("You can't provide both a spotter and a spotted documents collections.");
			}
			spottedDocuments = (List<Document>) BinIO.loadObject(args.getString("spottedDocuments"));
			// Pairing is purely by position, so a collection of a different length could not be
			// aligned with the ground truth.
			if (spottedDocuments.size() != numDocuments) {
				throw new IllegalArgumentException("The spotted documents collection you provided contains " + spottedDocuments.size() +
						" documents, but the groundtruth has " + numDocuments + " documents.");
			}
		}

		final boolean verbose = args.getBoolean("verbose");
		long tp = 0;
		long fp = 0;
		long fn = 0;

		final BuildAnchorDatabase.Normalizer normalizer = new BuildAnchorDatabase.Normalizer();

		final ProgressLogger pl = new ProgressLogger("documents");
		pl.expectedUpdates = groundTruth.size();
		pl.start("Evaluating...");
		for (int i = 0; i < numDocuments; i++) {
			final Document document = groundTruth.get(i);
			final Document spotted = spottedDocuments.get(i);
			// Both sides pass through the same normalizer and go into sets. A mention repeated in
			// one document, or surface forms that normalize alike, count once.
			ObjectOpenHashSet<String> true_ = new ObjectOpenHashSet<>();
			for (String mention: document.mentionAsString()) {
				true_.add(normalizer.normalize(mention));
			}
			ObjectOpenHashSet<String> spotted_ = new ObjectOpenHashSet<>();
			for (String mention: spotted.mentionAsString()) {
				spotted_.add(normalizer.normalize(mention));
			}
			if (verbose) {
				System.err.println("true mentions: " + Arrays.toString(true_.toArray()));
				System.err.println("spotted mentions: " + Arrays.toString(spotted_.toArray()));
			}
			// Example: true {a, b, c} and spotted {b, c, d} give an intersection of 2. TP grows by
			// 2, FN by 1 (a) and FP by 1 (d).
			int intersection = 0;
			for (String mention : true_) if (spotted_.contains(mention)) intersection++;
			tp += intersection;
			fn += true_.size() - intersection;
			fp += spotted_.size() - intersection;
			pl.update();
		}
		pl.done();

		// Counts are pooled across documents before dividing, so larger documents weigh more. With
		// no spotted mentions at all, tp + fp is 0 and the double division yields NaN; recall
		// behaves likewise with no true mentions.
		final double precision = (double) tp / (tp + fp);
		final double recall = (double) tp / (tp + fn);

		// The F-measure is the harmonic mean of precision and recall. For example, precision 0.5
		// and recall 1.0 give 2 × 0.5 / 1.5 ≈ 0.667.
		LOGGER.info("Results: \n" +
				"TP = " + tp + ", FP = " + fp + ", FN = " + fn + "\n" +
				"Precision = " + precision + "\n" +
				"Recall = " + recall + "\n" +
				"F-Measure = " + 2 * (precision * recall / (precision + recall)));
	}
}
