package it.unimi.dsi.law.nel;

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.di.big.mg4j.index.DowncaseTermProcessor;
import it.unimi.di.big.mg4j.index.TermProcessor;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrays;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.io.FastBufferedReader;
import it.unimi.dsi.lang.MutableString;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;
import it.unimi.dsi.stat.SummaryStats;
import it.unimi.dsi.util.Interval;
import it.unimi.dsi.util.Intervals;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import org.jsoup.helper.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command-line tool that scores an actual collection of annotated documents against an expected
 * one. It reports long-track measures, both macro- and micro-averaged, and macro-averaged
 * short-track measures.
 */
public class CompareAnnotatedDocuments {
	private static final Logger LOGGER = LoggerFactory.getLogger(CompareAnnotatedDocuments.class);

	/** This counter counts the number of elaborated documents, and is
	 * used to locate documents causing errors. */
	private static int documentNumber = 0;

	
	/**
	 * Normalize an annotated document by re-tokenizing the text and fixing the mentions accordingly.
	 * 
	 * @param original the original document.
	 * @return a version of {@code original} where previous tokens have been broken into words.
	 */
	private static AnnotatedDocument normalize(final AnnotatedDocument original) {
		// Each original token is split into downcased words. spanningInterval[i] records where
		// token i's words landed in the new token list, so that mentions can be remapped
		// afterwards.
		final ObjectArrayList<String> tokenList = new ObjectArrayList<>();
		final TermProcessor termProcessor = DowncaseTermProcessor.getInstance();
		final MutableString word = new MutableString(), nonWord = new MutableString();
		final String[] tokens = original.token();
		final int numToken = tokens.length;
		final Interval[] spanningInterval = new Interval[numToken];
		
		for(int i = 0; i < numToken; i++) {
			final String token = tokens[i];
			FastBufferedReader fastBufferedReader = new FastBufferedReader(new MutableString(token));
			try {
				final int from = tokenList.size();
				while (fastBufferedReader.next(word, nonWord)) {
					if (word.length() != 0) {
						if (termProcessor.processTerm(word)) {
							tokenList.add(word.toString());
						}
					}
				}
				fastBufferedReader.close();
				final int to = tokenList.size();
				// Left is the first new index of token i and right is one past its last. For
				// example, tokens "Hello," and "New-York" give the words hello, new and york, with
				// spans [0,1] and [1,3]. A token yielding no words gets from equal to to.
				spanningInterval[i] = Interval.valueOf(from, to);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		final String[] newToken = tokenList.toArray(new String[0]);
		final Interval[] mentions = original.mention(); 
		final ObjectArrayList<Interval> mentionList = new ObjectArrayList<>();
		for(Interval mention: mentions) {
			final int left = spanningInterval[mention.left].left;
			// Subtracting one turns the one-past end back into the last word index; in the example
			// above, mention [1,1] becomes [1,2].
			final int right = spanningInterval[mention.right].right - 1;
			// This happens only when every token of the mention yields no words.
			if (right < left) {
				LOGGER.debug("Interval " + mention + " got lost while re-tokenizing document " + original 
						+ " now re-tokenized as " + StringUtil.join(tokenList, " "));
				LOGGER.warn("Interval " + mention + " got lost while re-tokenizing document #" + documentNumber);
				// An empty placeholder, rather than dropping the mention, keeps mention i aligned
				// with entity i, since the entity array is reused unchanged. compareLong skips
				// such mentions.
				mentionList.add(Intervals.EMPTY_INTERVAL);
			} else {
				mentionList.add(Interval.valueOf(left, right));
			}
		}

		final Interval[] newMention = mentionList.toArray(new Interval[0]); 
		return new ImmutableAnnotatedDocument(newToken, newMention, original.entity());
	}

	/** Compares two documents using the ERD2014 short track measures, and
	 * returns precision, recall and f-measure. This method
	 * prepares sets of non-null entities and the underlying code does the
	 * matching.
	 * 
	 * @param expectedDocument the expected document.
	 * @param actualDocument the actual document.
	 * @param verbose print matches (to standard error). 
	 * @return an array of 3 doubles, corresponding to precision, recall and f-measure.
	 */	
	public static double[] compareShort(final AnnotatedDocument expectedDocument, final AnnotatedDocument actualDocument, final boolean verbose) {
		// The short track compares only the sets of distinct entities, ignoring where they are
		// mentioned.
		final ObjectOpenHashSet<String> expectedEntities = new ObjectOpenHashSet<>(expectedDocument.entity());
		final ObjectOpenHashSet<String> actualEntities = new ObjectOpenHashSet<>(actualDocument.entity());
		// Null is not an entity
		expectedEntities.remove(null);
		actualEntities.remove(null);

		if (verbose) {
			System.err.println("Expected: " + expectedEntities);
			System.err.println("Actual: " + actualEntities);
		}
		
		// Short track
		final int nExp = expectedEntities.size();
		final int nAct = actualEntities.size();
		// retainAll turns expectedEntities into the intersection, so both sizes must be read
		// before it.
		expectedEntities.retainAll(actualEntities);
		// An empty side scores 1. For example, expected {a,b,c} and actual {b,d} give precision
		// 1/2, recall 1/3 and f-measure 2/(2+3) = 0.4. With no common entity, precision is 0,
		// 1/precision is infinite and the f-measure comes out 0.
		final double precision = nAct == 0 ? 1 : (double)expectedEntities.size() / (double)nAct;
		final double recall =  nExp == 0 ? 1 : (double)expectedEntities.size() / (double)nExp;
		final double fMeasure = 2 / (1 / precision + 1 / recall);
		return new double[] { precision, recall, fMeasure };
	}
	
	/** Sorts mentions stably in the given order, moving each entity along with its mention. */
	private static void sort(final Interval[] mention, final String[] entity, final Comparator<Interval> order) {
		it.unimi.dsi.fastutil.Arrays.mergeSort(0, mention.length, (x, y) -> order.compare(mention[x], mention[y]), (x, y) -> {
			ObjectArrays.swap(mention, x, y);
			ObjectArrays.swap(entity, x, y);
		});
	}

	/** Compares two documents using the ERD2014 long track measures, and
	 * returns the match counts together with precision, recall and f-measure. This method
	 * implements ad-hoc ways to match annotated intervals and
	 * the underlying code does the matching.
	 * 
	 * @param expectedDocument the expected document.
	 * @param actualDocument the actual document.
	 * @param exact require mentions to match exactly instead of just overlapping.
	 * @param verbose print matches (to standard error).
	 * @return an array of 6 doubles, corresponding to matches, actual mentions, expected mentions, precision, recall and f-measure.
	 */	
	public static double[] compareLong(final AnnotatedDocument expectedDocument, final AnnotatedDocument actualDocument, final boolean exact, final boolean verbose) {
		final Interval[] expectedMention = expectedDocument.mention();
		final String[] expectedEntity = expectedDocument.entity();
		final int numExpectedMention = expectedDocument.numMentions();
		
		final Interval[] actualMention = actualDocument.mention();
		final String[] actualEntity = actualDocument.entity();

		// Expected mentions are visited by start and actual ones by end, so j only moves forward.
		// An actual mention ending before expected mention i starts also ends before any later
		// expected mention starts.
		sort(expectedMention, expectedEntity, Intervals.STARTS_BEFORE);
		sort(actualMention, actualEntity, Intervals.ENDS_BEFORE);
		
		final int numActualMention = actualDocument.numMentions();

		int matches = 0;
		int actualMentions = 0;
		int expectedMentions = 0;
		// j is the first actual mention that may still overlap the current expected mention.
		int i, j = 0;
		for(i = 0; i < numExpectedMention && j < numActualMention; i++) {
			
			// We exclude non-entities on the expected side.
			if (expectedEntity[i] == null || expectedMention[i] == Intervals.EMPTY_INTERVAL) continue;
			
			expectedMentions++;
			
			// Skip entities on the actual side located before current expected mention.
			while (j < numActualMention && (actualEntity[j] == null || actualMention[j] == Intervals.EMPTY_INTERVAL || actualMention[j].right < expectedMention[i].left)) j++;
			// There are no more nodes to be matched; mention i is counted again below.
			if (j == numActualMention) {
				expectedMentions--;
				break;
			}

			boolean matchFound = false;
			// Visit entities on the actual side overlapping with current expected mention.
			for (int k = j; k < numActualMention; k++) {
				// Without exact, any overlap in the window counts; with exact, the intervals must
				// be equal. The break ensures each expected mention yields at most one match.
				if (actualEntity[k] != null && actualMention[k] != Intervals.EMPTY_INTERVAL && actualMention[k].left <= expectedMention[i].right && !(exact && !actualMention[k].equals(expectedMention[i])) && expectedEntity[i].equals(actualEntity[k])) {
					matches++;
					if (verbose) System.err.println("Catched entity " + expectedEntity[i] + " in mention " + expectedDocument.mentionAsString()[i]);
					matchFound = true;
					break;
				}
			}	

			if (! matchFound && verbose) System.err.println("Missed entity " + expectedEntity[i] + " in mention " + expectedDocument.mentionAsString()[i]);

		}
		
		// Expected mentions left over when the actual side ran out still count towards recall.
		while (i < numExpectedMention) {
			if (expectedEntity[i] != null && expectedMention[i] != Intervals.EMPTY_INTERVAL) expectedMentions++;
			i++;
		}
		
		// Counts all valid actual mentions, matched or not.
		for(i = 0; i < numActualMention; i++) if (actualEntity[i] != null && actualMention[i] != Intervals.EMPTY_INTERVAL) actualMentions++;
		
		// An empty side scores 1, as in compareShort.
		final double precision = actualMentions == 0 ? 1 : (double)matches / (double)(actualMentions);
		final double recall = expectedMentions == 0 ? 1 : (double)matches / (double)(expectedMentions);
		final double fMeasure = 2 / (1 / precision + 1 / recall);
		return new double[] { matches, actualMentions, expectedMentions, precision, recall, fMeasure };
	}
	
	@SuppressWarnings("unchecked")	
	public static void main(final String[] arg) throws JSAPException, ClassNotFoundException, IllegalArgumentException, SecurityException, IOException {

		final SimpleJSAP jsap = new SimpleJSAP(CompareAnnotatedDocuments.class.getName(),
				"Compare two AnnotatedDocument collections.",
				new Parameter[] {
						new Switch("verbose", 'v', "verbose", "Print (on stderr) matched and unmatched mentions."),
						new Switch("exact", 'e', "exact", "Match exactly intervals (ERD 2014 definition requires just overlaps)."),
						new Switch("skip", 's', "skip", "Skip comparison of documents whose text does not match after normalization."),
						new Switch("full", 'f', "full", "Output full distribution of macro-averaged measures (not just mean values)."),
						new UnflaggedOption("expected", JSAP.STRING_PARSER, true, "The expected annotated document (ground truth)."),
						new UnflaggedOption("actual", JSAP.STRING_PARSER, true, "The actual annotated document."),
				});

		final JSAPResult jsapResult = jsap.parse(arg);
		if (jsap.messagePrinted()) return;

		final boolean verbose = jsapResult.getBoolean("verbose");
		final boolean skip = jsapResult.getBoolean("skip");
		final boolean exact = jsapResult.getBoolean("exact");
		final boolean full = jsapResult.getBoolean("full");

		final Collection<? extends AnnotatedDocument> expected = (Collection<? extends AnnotatedDocument>)BinIO.loadObject(jsapResult.getString("expected"));			
		final Collection<? extends AnnotatedDocument> actual = (Collection<? extends AnnotatedDocument>)BinIO.loadObject(jsapResult.getString("actual"));			

		// Documents are paired by iteration order, so both collections must have the same size and
		// order.
		if (expected.size() != actual.size()) {
			LOGGER.error("The sizes of the two collections do not coincide");
			System.exit(1);
		}


		Iterator<? extends AnnotatedDocument> actualIterator = actual.iterator();    	
		Iterator<? extends AnnotatedDocument> expectedIterator = expected.iterator();    	

		final SummaryStats macroPrecision = new SummaryStats();
		final SummaryStats macroRecall = new SummaryStats();
		final SummaryStats macroFMeasure = new SummaryStats();
		
		final SummaryStats shortPrecision = new SummaryStats();
		final SummaryStats shortRecall = new SummaryStats();
		final SummaryStats shortFMeasure = new SummaryStats();

		int numMatches = 0;
		int numActual = 0;
		int numExpected = 0;
		
		for(int document = 0; document < expected.size(); document++) {
			
			if (verbose) System.err.println("*** Document #" + document);
			
	        final AnnotatedDocument expectedDocument = expectedIterator.next();
	        final AnnotatedDocument actualDocument = actualIterator.next();

	        // Both sides are normalized so that their texts and mention indices refer to the same
	        // words whatever the original tokenization.
	        final AnnotatedDocument normExpectedDocument = normalize(expectedDocument);
	        final AnnotatedDocument normActualDocument = normalize(actualDocument);
	        
			if (verbose) System.err.println("Expected document: " + normExpectedDocument);
			if (verbose) System.err.println("Actual document: " + actualDocument);
			
			// A text mismatch is only reported. With skip set, the document contributes to no
			// measure at all.
			if (! normExpectedDocument.allDocumentText().equals(normActualDocument.allDocumentText())) {
				LOGGER.warn("Documents do not match after normalization. Expected: " + normExpectedDocument.allDocumentText() + ", Actual: " + normActualDocument.allDocumentText());
				if (skip) {
					documentNumber++;
					continue;
				}
			}
			
			double res[] = compareShort(normExpectedDocument, normActualDocument, verbose);
			// Non-finite results are left out of the macro statistics.
			if (Double.isFinite(res[0]) && Double.isFinite(res[1]) && Double.isFinite(res[2])) {
				shortPrecision.add(res[0]);
				shortRecall.add(res[1]);
				shortFMeasure.add(res[2]);
			}
			
			res = compareLong(normExpectedDocument, normActualDocument, exact, verbose);
			if (Double.isFinite(res[3]) && Double.isFinite(res[4]) && Double.isFinite(res[5])) {
				macroPrecision.add(res[3]);
				macroRecall.add(res[4]);
				macroFMeasure.add(res[5]);
			}
			// Micro totals are summed regardless of the finiteness check above. The compound
			// assignment truncates the double counts back to int.
			numMatches += res[0];
			numActual += res[1];
			numExpected += res[2];
			// normalize uses documentNumber to name the document in warnings, so it must track the
			// loop index, skipped documents included.
			if (document != documentNumber) throw new IllegalStateException(); 
			documentNumber++;
		}

		System.out.println("Macro-averaging:");
		// With full, the whole SummaryStats is printed rather than just its mean.
		System.out.println("\tPrecision: " + (full ? macroPrecision : macroPrecision.mean()));
		System.out.println("\tRecall: " + (full ? macroRecall : macroRecall.mean()));
		System.out.println("\tAverage F1: " + (full ? macroFMeasure : macroFMeasure.mean()));
		System.out.println("Micro-averaging:");
		// Micro measures come from summed counts, so documents with many mentions weigh more. An
		// empty total scores 1.
		final double p = numActual == 0 ? 1 : (double)numMatches / (double)(numActual);
		final double r = numExpected == 0 ? 1 : (double)numMatches / (double)(numExpected);
		final double f = 2 / (1 / p + 1 / r);
		System.out.println("\tPrecision: " + p);
		System.out.println("\tRecall: " + r);
		System.out.println("\tAverage F1: " + f);
		System.out.println("Short-track mode:");
		System.out.println("\tPrecision: " + (full ? shortPrecision : shortPrecision.mean()));
		System.out.println("\tRecall: " + (full ? shortRecall : shortRecall.mean()));
		System.out.println("\tAverage F1: " + (full ? shortFMeasure : shortFMeasure.mean()));
	}
}
