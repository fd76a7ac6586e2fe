/*
 * Runs one candidate selector on a single document and prints, mention by mention, the groundtruth
 * entity next to the selected one, followed by the fraction that match. The groundtruth list and
 * the candidate list are each loaded whole and indexed by the same document id, so their mention
 * arrays must line up position by position. The selector turns the candidate annotations into an
 * AnnotatedDocument whose entity array is read at those same positions. Optionally the raw
 * candidate scores of every mention are first dumped to a TSV file, regardless of the selector.
 */
package it.unimi.dsi.law.nel.tool;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMap;
import it.unimi.dsi.lang.ObjectParser;
import it.unimi.dsi.law.nel.ApplyCandidateSelector;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.selectors.FirstCandidateSelector;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DebugDocument {

	/**
	 * Packages searched by ObjectParser when resolving the selector spec, so a selector class in
	 * the same package as FirstCandidateSelector can be named without its package.
	 */
	private static String[] SELECTOR_PCKGS = { FirstCandidateSelector.class.getPackage().getName() };


	public static void main(String[] rawArgs) throws Exception {
		SimpleJSAP jsap = new SimpleJSAP(ApplyCandidateSelector.class.getName(), "Test a CandidateSelector on a document.",
				new Parameter[]{
						new UnflaggedOption("groundtruth", JSAP.STRING_PARSER, JSAP.NO_DEFAULT,
								true,  false,
								"Groundtruth, as a serialized collection of AnnotatedDocuments."),

						new UnflaggedOption("candidates", JSAP.STRING_PARSER, JSAP.NO_DEFAULT,
								true,  false,
								"The filename of the serialized collection of CandidateAnnotatedDocuments to be read."),

						new UnflaggedOption("doc", JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT,
								true,  false,
								"Document id to evaluate."),

						new UnflaggedOption("selector", JSAP.STRING_PARSER, JSAP.NO_DEFAULT,
								true,  false, "The scorer object spec to be used from "+Arrays.toString(SELECTOR_PCKGS)),

						new FlaggedOption("scores", JSAP.STRING_PARSER, JSAP.NO_DEFAULT,
								false, 's', "scores",
								"Save a TSV file in this path with couples of <mention, candidate position, candidate score> (for each mention in the candidate set, ignoring the selector)."),
		});

		JSAPResult args = jsap.parse(rawArgs);
		// Returns when JSAP has printed help or a parse error, before anything is loaded.
		if (jsap.messagePrinted()) return;

		// Each serialized collection is loaded in full only to take one element; an id outside the
		// list size makes get throw.
		final AnnotatedDocument groundtruth = ((List<AnnotatedDocument>) BinIO.loadObject(args.getString("groundtruth"))).get(args.getInt("doc"));

		final CandidateAnnotatedDocument candidateAnnotations = ((List<CandidateAnnotatedDocument>) BinIO.loadObject(args.getString("candidates"))).get(args.getInt("doc"));
		
		final CandidateSelector candidateSelector = ObjectParser.fromSpec(args.getString("selector"), CandidateSelector.class, SELECTOR_PCKGS);
		final AnnotatedDocument resultToEvaluate = candidateSelector.select(candidateAnnotations);
		
		final String[] truthEntities = groundtruth.entity();
		final String[] foundEntities = resultToEvaluate.entity();


		final String[] mentions = groundtruth.mentionAsString();
		
		System.out.println("Document #" + args.getInt("doc") +"\n: " + groundtruth.allDocumentText());
		
		// Positions restart at zero for each mention and follow the insertion order of the linked
		// map, so a mention with three candidates writes rows 0, 1 and 2. The mention text comes
		// from the groundtruth array at the same index.
		if (args.contains("scores")) {
			final Writer out = new PrintWriter(args.getString("scores"));
			final Object2DoubleLinkedOpenHashMap<String>[] candidates = candidateAnnotations.candidate();
			for (int i = 0; i < candidates.length; i++) {
				int j = 0;
				for (Object2DoubleMap.Entry<String> mention2score : candidates[i].object2DoubleEntrySet()) {
					out.write(mentions[i] + "\t" + (j++) + "\t" + mention2score.getDoubleValue() + "\n");
				}
			}
			out.close();
		}

		int correct = 0;
		int pad = 50;
		System.out.println();
		// Each of the three columns is centred in 50 characters and followed by a bar, so the
		// rules are 50*3+3 = 153 characters wide.
		System.out.println(StringUtils.repeat("=", pad*3 + 3));
		for (String s : new String[]{"MENTION", "TRUTH", "FOUND"} ) System.out.print(StringUtils.center(s, pad) + "|");
		System.out.println("\n" + StringUtils.repeat("-", pad*3 + 3));
		System.out.println();
		for (int i = 0; i < mentions.length; i++) {
			System.out.print(StringUtils.center(mentions[i], pad) + "|");
			System.out.print(StringUtils.center(truthEntities[i] == null? "<null>" : truthEntities[i], pad)+"|");
			System.out.print(StringUtils.center(foundEntities[i] == null? "<null>" : foundEntities[i], pad)+"|");
			// The reference test makes two nulls, or the same String object, count as a match;
			// otherwise a null truth or unequal strings is a miss. For truth null and found null
			// the row is Yup, and for truth "X" and found null it is Nope.
			if (truthEntities[i] != foundEntities[i] && (truthEntities[i] == null || ! truthEntities[i].equals(foundEntities[i])))
			  System.out.print("\tNope!");
			else {
				correct++;
				System.out.print("\tYup!");
			}
			System.out.println();
		}
		System.out.println(StringUtils.repeat("=", pad*3 + 3));

		// With 3 of 4 correct this prints 0.75; with no mentions it divides 0.0 by 0 and prints
		// NaN.
		System.out.println("\nAccuracy:\t" + (double)correct/mentions.length);
	}

}
