package it.unimi.dsi.law.nel.spotters;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.di.big.mg4j.index.Index;
import it.unimi.di.big.mg4j.index.TermProcessor;
import it.unimi.di.big.mg4j.query.nodes.Consecutive;
import it.unimi.di.big.mg4j.query.nodes.QueryBuilderVisitorException;
import it.unimi.di.big.mg4j.query.nodes.Term;
import it.unimi.di.big.mg4j.search.DocumentIterator;
import it.unimi.di.big.mg4j.search.DocumentIteratorBuilderVisitor;
import it.unimi.di.big.mg4j.search.IntervalIterator;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrays;
import it.unimi.dsi.io.FastBufferedReader;
import it.unimi.dsi.io.InputBitStream;
import it.unimi.dsi.lang.MutableString;
import it.unimi.dsi.law.nel.BuildAnchorDatabase;
import it.unimi.dsi.law.nel.NELTermProcessor;
import it.unimi.dsi.law.nel.interfaces.Document;
import it.unimi.dsi.law.nel.interfaces.ImmutableDocument;
import it.unimi.dsi.law.nel.interfaces.Spotter;
import it.unimi.dsi.law.nel.selectors.TagLikeCandidateSelector;
import it.unimi.dsi.logging.ProgressLogger;
import it.unimi.dsi.util.Interval;
import it.unimi.dsi.util.Intervals;
import it.unimi.dsi.util.SemiExternalGammaList;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple implementation of a spotter based on anchor text, aimed at maximizing
 * recall.
 * 
 * The idea is to build a list of all the strings that may be mentions (anchor
 * text, titles, redirects). For each document, we will generate all possible
 * n-gram (1 &le; n &le; {@link #MAX_SPAN}, stopping at ".", ",", ":" or ";") to
 * check whether that n-gram is a mention.
 * 
 * There are two criteria for that:
 * <ul>
 * <li>The n-gram must be a title or a redirect, or appear as a link more than
 * minNumLinks times; otherwise it is skipped;
 * <li>The fraction between the number of times the mention is used as an anchor
 * and the number of occurrences must be at least a given threshold.
 * </ul>
 * 
 */
public class TagLikeSpotter implements Spotter {

	private static final Logger LOGGER = LoggerFactory.getLogger(TagLikeSpotter.class);

	/** The maximum length of an n-gram considered. */
	private final int MAX_SPAN;
	public static final int DEFAULT_MAX_SPAN = 6;
	/** The min value for fraction between the number of times the mention is used as an anchor and the number of occurrences. */
	private final double LINK_THRESHOLD;
	/**
	 * One link every 200 occurrences.
	 */
	public static final double DEFAULT_LINK_THRESHOLD = 5e-3;
	/** Only links in {@link #anchorDatabase} that appear more than this number of times as links are considered. */
	private final long MIN_NUM_LINKS;
	public static final long DEFAULT_MIN_NUM_LINKS = 2;
	private static final char[] WORD_BREAKERS = { '.', ',', ':', ';' };

	/** A map from anchor text to map from target entity to #times it is used as anchor to go to that entity. */
	private final Object2ObjectOpenHashMap<String, Int2IntOpenHashMap> anchorDatabase;
	/** A map from entity name to entity id. */
	private final Object2IntOpenHashMap<String> titleDatabase;
	/** A map from redirect names to entity id. */
	private final Object2IntOpenHashMap<String> redirectDataBase;

	/** The term processor used to process the input words. */
	private final TermProcessor termProcessor;
	/** The visitor builder used to query the index. */
	private final DocumentIteratorBuilderVisitor visitor;

	/** The list with the number of occurrencies for each term. */
	private final SemiExternalGammaList occurrences;
	private final String indexBasename;
	private final Index index;

	/**
	 * Build a {@link TagLikeSpotter} loading the databases from disk.
	 * 
	 * @param databaseBasename
	 *            the basename of the map from anchor_text, entity_title,
	 *            entity_redirect to outgoing_links (as computed by
	 *            {@link BuildAnchorDatabase}).
	 * @param indexBasename
	 *            the basename of the index used to count occurrences.
	 * @param minNumLinks
	 *            {@link TagLikeSpotter#MIN_NUM_LINKS
	 *            see MIN_NUM_LINKS documentation.}
	 * @param linkThreshold
	 *            {@link TagLikeSpotter#LINK_THRESHOLD see LINK_THRESHOLD
	 *            documentation.}
	 * @param maxSpan
	 *            {@link TagLikeSpotter#MAX_SPAN see MAX_SPAN documentation.}
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public TagLikeSpotter(final String databaseBasename, final String indexBasename, final long minNumLinks, final double linkThreshold, final int maxSpan) throws Exception {
		this((Object2ObjectOpenHashMap<String, Int2IntOpenHashMap>) BinIO.loadObject(databaseBasename + "-anchors.db"),
				(Object2IntOpenHashMap<String>) BinIO.loadObject(databaseBasename + "-titles.db"),
				(Object2IntOpenHashMap<String>) BinIO.loadObject(databaseBasename + "-redirects.db"),
				indexBasename,
				minNumLinks,
				linkThreshold,
				maxSpan);
	}

	/**
	 * All-string constructor, so a spotter spec parsed by ObjectParser can build one; malformed
	 * numbers throw NumberFormatException.
	 */
	public TagLikeSpotter(final String databaseBasename, final String indexBasename, final String minNumLinks, final String linkThreshold, final String maxSpan)
			throws Exception {
		this(databaseBasename, indexBasename,
				Long.parseLong(minNumLinks),
				Double.parseDouble(linkThreshold),
				Integer.parseInt(maxSpan));
	}

	@SuppressWarnings("unchecked")
	public TagLikeSpotter(final String databaseBasename, final String indexBasename) throws Exception {
		this((Object2ObjectOpenHashMap<String, Int2IntOpenHashMap>) BinIO.loadObject(databaseBasename + "-anchors.db"),
				(Object2IntOpenHashMap<String>) BinIO.loadObject(databaseBasename + "-titles.db"),
				(Object2IntOpenHashMap<String>) BinIO.loadObject(databaseBasename + "-redirects.db"),
				indexBasename);
	}

	/**
	 * Build a TagLikeSpotter.
	 * 
	 * @param anchorDatabase
	 *            {@link TagLikeSpotter#anchorDatabase} see anchorDataBase
	 *            documentation.
	 * @param titleDatabase
	 * @param redirectDatabase
	 * @param indexBasename
	 */
	public TagLikeSpotter(final Object2ObjectOpenHashMap<String, Int2IntOpenHashMap> anchorDatabase,
			final Object2IntOpenHashMap<String> titleDatabase, Object2IntOpenHashMap<String> redirectDatabase,
			final String indexBasename) throws Exception {
		this(anchorDatabase, titleDatabase, redirectDatabase, indexBasename, DEFAULT_MIN_NUM_LINKS, DEFAULT_LINK_THRESHOLD, DEFAULT_MAX_SPAN);
	}

	/**
	 * Build a TagLikeSpotter.
	 * 
	 * @param anchorDatabase
	 *            {@link TagLikeSpotter#anchorDatabase} see anchorDataBase
	 *            documentation.
	 * @param titleDatabase
	 * @param redirectDatabase
	 * @param indexBasename
	 * @param minNumLinks
	 *            {@link TagLikeSpotter#MIN_NUM_LINKS
	 *            see MIN_NUM_LINKS documentation.}
	 * @param linkThreshold
	 *            {@link TagLikeSpotter#LINK_THRESHOLD see LINK_THRESHOLD
	 *            documentation.}
	 * @param maxSpan
	 *            {@link TagLikeSpotter#MAX_SPAN see MAX_SPAN documentation.}
	 */
	public TagLikeSpotter(final Object2ObjectOpenHashMap<String, Int2IntOpenHashMap> anchorDatabase,
			final Object2IntOpenHashMap<String> titleDatabase, Object2IntOpenHashMap<String> redirectDatabase,
			final String indexBasename, final long minNumLinks, final double linkThreshold, final int maxSpan) throws Exception {
		this.anchorDatabase = anchorDatabase;
		this.titleDatabase = titleDatabase;
		this.redirectDataBase = redirectDatabase;
		this.indexBasename = indexBasename;
		this.termProcessor = new NELTermProcessor();
		this.index = Index.getInstance(indexBasename, true, true);
		this.visitor = new DocumentIteratorBuilderVisitor(null, index, Integer.MAX_VALUE);
		this.occurrences = new SemiExternalGammaList(new InputBitStream(indexBasename + ".occurrencies"));

		this.LINK_THRESHOLD = linkThreshold;
		this.MAX_SPAN = maxSpan;
		this.MIN_NUM_LINKS = minNumLinks;
	}

	protected TagLikeSpotter(final TagLikeSpotter other) throws FileNotFoundException, IOException {
		this.indexBasename = other.indexBasename;
		this.anchorDatabase = other.anchorDatabase;
		this.titleDatabase = other.titleDatabase;
		this.redirectDataBase = other.redirectDataBase;
		this.index = other.index;
		this.termProcessor = other.termProcessor.copy();
		this.visitor = other.visitor.copy();
		// Each copy opens its own stream on the occurrence file, while the index and the three
		// maps are shared by reference; term processor and visitor are copied.
		this.occurrences = new SemiExternalGammaList(new InputBitStream(indexBasename + ".occurrencies"));

		this.LINK_THRESHOLD = other.LINK_THRESHOLD;
		this.MAX_SPAN = other.MAX_SPAN;
		this.MIN_NUM_LINKS = other.MIN_NUM_LINKS;
	}

	@Override
	public Spotter copy() {
		try {
			return new TagLikeSpotter(this);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Joins the raw tokens of an inclusive interval with single spaces, for debug output.
	 */
	private static final MutableString interval2Text(final ObjectArrayList<String> tokenizedDocument, final Interval interval) {
		final MutableString result = new MutableString();
		for (int i = interval.left; i <= interval.right; i++) {
			result.append(tokenizedDocument.get(i));
			if (i != interval.right) result.append(' ');
		}
		return result;
	}

	@Override
	public Document spot(final String text) throws IOException {
		// Step 1: tokenize the documents, collecting all non-empty words
		final MutableString word = new MutableString();
		final MutableString nonWord = new MutableString();
		final ObjectArrayList<String> words = new ObjectArrayList<String>();
		final ObjectArrayList<String> nonWords = new ObjectArrayList<String>();
		final FastBufferedReader fastBufferedReader = new FastBufferedReader(new MutableString(text));
		final ObjectArrayList<String> tokenizedDocument = new ObjectArrayList<String>();
		// The original word is stored before processTerm mutates it in place, so tokenizedDocument
		// keeps the raw text while words holds the normalized form used for lookups.
		while (fastBufferedReader.next(word, nonWord)) if (!word.isEmpty()) {
			tokenizedDocument.add(word.toString());
			termProcessor.processTerm(word); // normalize the term as the index does
			words.add(word.toString());
			// Each entry is the trimmed separator after the word at the same position, checked
			// later for word breakers.
			nonWords.add(nonWord.trim().toString());
		}

		final int length = words.size();

		// Keys are inclusive token-position intervals; values are their link probabilities.
		final Object2DoubleOpenHashMap<Interval> interval2score = new Object2DoubleOpenHashMap<Interval>();
		for (int i = 0; i < length; i++) {
			// The n-gram key joins normalized terms with single spaces, so anchor, title and
			// redirect keys must use that same form to match.
			final StringBuilder nGram = new StringBuilder();
			// Try all n-gram sizes up to MAX_SPAN
			ObjectArrayList<Term> tokenList = new ObjectArrayList<Term>();
			boolean firstTermIsNumeric = false;
			// The bound keeps n-grams inside the document: with 4 words and i = 2, only j = 0 and
			// 1 run.
			for (int j = 0; j < Math.min(MAX_SPAN, length - i); j++) {
				String term = words.get(i + j);
				assert (term.length() != 0);
				nGram.append(term);
				tokenList.add(new Term(term));
				final String mention = nGram.toString();

				// check if mention was not too frequent
				final Int2IntOpenHashMap entity2Count = anchorDatabase.get(mention);
				// Computed only for the first token and reused when j is 1 for the numeric-pair
				// check.
				if (j == 0) firstTermIsNumeric = StringUtils.isNumeric(term);
				boolean skipCheck = entity2Count == null;

				// don't consider associating single letters to entities
				if (j == 0 && (term.length() == 1 || firstTermIsNumeric)) skipCheck = true;
				// or (numeric + numeric), that may be a date, a phone number, or something else.
				if (j == 1 && firstTermIsNumeric && StringUtils.isNumeric(term)) skipCheck = true;

				if (!skipCheck) {
					final long numberOfLinks = TagLikeCandidateSelector.sumOfLinkCounts(entity2Count);
					// Being a title or redirect bypasses the link-count bound, but the mention
					// must still be in the anchor map, since a null entry was skipped above. The
					// bound is strict: with the default 2, three links are needed.
					if (titleDatabase.containsKey(mention) || redirectDataBase.containsKey(mention) || numberOfLinks > MIN_NUM_LINKS) {
						long count = 0;
						if (j == 0) {
							// An index of -1 marks a term absent from the index, which counts as
							// zero occurrences.
							final int termIndex = (int) index.termMap.getLong(term);
							count = termIndex == -1 ? 0 : occurrences.getLong(termIndex);
						} else {
							DocumentIterator documentIterator;
							try {
								// Longer n-grams are counted by running a phrase query and summing
								// every matching interval across all indexed documents.
								documentIterator = new Consecutive(tokenList.toArray(new Term[0])).accept(visitor);
							} catch (QueryBuilderVisitorException e) {
								throw new RuntimeException(e.getMessage(), e);
							}
							// Long.MAX_VALUE is the iterator's end-of-list marker.
							while (documentIterator.nextDocument() != Long.MAX_VALUE) {
								final IntervalIterator intervalIterator = documentIterator.intervalIterator();
								while (intervalIterator.nextInterval() != null) count++;
							}
							documentIterator.dispose();
						}

						// Example: 30 links over 1000 occurrences gives 0.03, above the default
						// 0.005. With zero occurrences and some links the ratio is positive
						// infinity and passes any threshold.
						final double linkProbability = numberOfLinks / (double) count;
						LOGGER.debug((linkProbability >= LINK_THRESHOLD ? "+" : "-") + " \"" + nGram + "\" @ [" + i + ".." + (i + j) + "]: "
								+ linkProbability + "(" + numberOfLinks + "/" + count + ")");
						if (linkProbability >= LINK_THRESHOLD) interval2score.put(Interval.valueOf(i, i + j), linkProbability);
					}
				}
				nGram.append(' ');

				// Don't extend the n-gram across punctuation that breaks words apart
				if (StringUtils.containsAny(nonWords.get(i + j), WORD_BREAKERS)) break;
			}
		}

		final ObjectArrayList<Interval> result = new ObjectArrayList<Interval>();

		// With no candidate, the returned document still carries the tokens but no mentions.
		if (!interval2score.isEmpty()) {

			final int numIntervals = interval2score.size();
			final boolean[] keep = new boolean[numIntervals];
			Arrays.fill(keep, true);
			final Interval[] interval = interval2score.keySet().toArray(new Interval[0]);

			// The comparator orders by left end and, for equal left ends, puts the longer interval
			// first, so every subinterval of interval[i] comes after it and the inner loops can
			// stop once interval[j].left passes interval[i].right.
			ObjectArrays.quickSort(interval, Intervals.STARTS_BEFORE_OR_PROLONGS);

			// Single-token intervals have no proper subintervals to compare against, but they can
			// still be cleared by an enclosing interval kept earlier.
			for (int i = 0; i < numIntervals; i++) if (interval[i].length() != 1) {
				// Drop it if one of its subintervals has a better length-weighted score
				for (int j = i + 1; j < numIntervals && interval[j].left <= interval[i].right; j++) {
					// Only intervals fully contained in interval[i] compete; ones that overlap and
					// run past its right end are ignored. Example: [3..5] scoring 0.02 weighs
					// 0.06, [3..4] scoring 0.04 weighs 0.08, so [3..5] is dropped.
					if (interval[j].right <= interval[i].right) if (interval2score.getDouble(interval[i]) * interval[i].length() < interval2score
							.getDouble(interval[j]) * interval[j].length()) {
						LOGGER.debug("Dropping interval " + interval[i] + " [" + interval2Text(tokenizedDocument, interval[i])
								+ "] in favor of interval " + interval[j] + " [" + interval2Text(tokenizedDocument, interval[j]) + " as "
								+ (interval2score.getDouble(interval[i]) * interval[i].length()) + " < "
								+ (interval2score.getDouble(interval[j]) * interval[j].length()));
						keep[i] = false;
						break;
					}
				}
				// If it is kept, drop all of its subintervals
				if (keep[i]) for (int j = i + 1; j < numIntervals && interval[j].left <= interval[i].right; j++)
					if (interval[j].right <= interval[i].right) keep[j] = false;
			}

			for (int i = 0; i < numIntervals; i++)
				if (keep[i]) result.add(interval[i]);

			LOGGER.debug("All intervals: " + Arrays.toString(interval));
		}

		LOGGER.debug("Selected intervals: " + result.toString());
		// Mention intervals refer to positions in the raw token list.
		return new ImmutableDocument(tokenizedDocument, result);
	}

	public static void main(String[] arg) throws Exception {

		SimpleJSAP jsap = new SimpleJSAP(TagLikeSpotter.class.getName(),
				"Applies the candidate spotter to a list of (possibly with only the allDocumentText method) documents, and save a serialized collection of documents (tokenized and with mentions). ",
				new Parameter[] {
						new UnflaggedOption("documents", JSAP.STRING_PARSER, JSAP.REQUIRED,
								"The serialized list of Documents to spot. The only thing that matters is their allDocumentText()."),
						new UnflaggedOption("databaseBasename", JSAP.STRING_PARSER, JSAP.REQUIRED,
								"The basename of the anchor, titles, redirects database of link probability, as saved by" + BuildAnchorDatabase.class
										+ "."),
						new UnflaggedOption("indexBasename", JSAP.STRING_PARSER, JSAP.REQUIRED,
								"The basename of the index extracted from Wikipedia."),
						new FlaggedOption("minNumLinks", JSAP.INTEGER_PARSER, Long.toString(DEFAULT_MIN_NUM_LINKS), JSAP.NOT_REQUIRED, 'm',
								"minNumLinks", "A mention must appear more than this number of times as a link to be considered."),
						new FlaggedOption("linkThreshold", JSAP.DOUBLE_PARSER, Double.toString(DEFAULT_LINK_THRESHOLD), JSAP.NOT_REQUIRED, 'l',
								"linkThreshold",
								"Minimum link probability (occurrences as link / total occurrences) to be accepted as mention."),
						new FlaggedOption("maxSpan", JSAP.INTEGER_PARSER, Integer.toString(DEFAULT_MAX_SPAN), JSAP.NOT_REQUIRED, 'n', "maxSpan",
								"Maximum number of n in considered n-grams."),
						new UnflaggedOption("output", JSAP.STRING_PARSER, JSAP.REQUIRED,
								"Path of the output collection of documents (tokenized and with mentions) to save.") });

		JSAPResult jsapResult = jsap.parse(arg);
		if (jsap.messagePrinted()) return;

		LOGGER.info("Loading documents from " + jsapResult.getString("documents") + "...");
		final List<? extends Document> documents = (List<? extends Document>) BinIO.loadObject(jsapResult.getString("documents"));

		LOGGER.info("Initializing the " + TagLikeSpotter.class.getSimpleName() + "...");
		// The integer option is widened to the long parameter.
		final TagLikeSpotter spotter = new TagLikeSpotter(jsapResult.getString("databaseBasename"), jsapResult.getString("indexBasename"),
				jsapResult.getInt("minNumLinks"), jsapResult.getDouble("linkThreshold"), jsapResult.getInt("maxSpan"));

		// The spotted documents
		final Document[] spottedDocuments = new Document[documents.size()];

		// Each thread gets its own copy of the spotter.
		final ThreadLocal<Spotter> localSpotter = new ThreadLocal<Spotter>() {
			@Override
			protected Spotter initialValue() {
				return spotter.copy();
			}
		};

		final ProgressLogger pl = new ProgressLogger(LOGGER, "documents");
		pl.expectedUpdates = documents.size();
		pl.start("Spotting...");
		final ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		final ExecutorCompletionService<Void> executorCompletionService = new ExecutorCompletionService<Void>(executorService);
		for (int i = 0; i < documents.size(); i++) {
			final int documentIndex = i;
			executorCompletionService.submit(new Callable<Void>() {
				@Override
				public Void call() throws QueryBuilderVisitorException, IOException {
					LOGGER.info("Spotting document #" + documentIndex + "...");
					final Document spottedDocument = localSpotter.get().spot(documents.get(documentIndex).allDocumentText());
					// Every task writes a distinct slot, so no two tasks touch the same array
					// element.
					spottedDocuments[documentIndex] = spottedDocument;
					// The progress logger is shared by all pool threads, so updates are serialized
					// on it.
					synchronized (pl) {
						pl.update();
					}
					return null;
				}
			});
		}
		// One take per submitted task waits for all of them; the first failure is rethrown,
		// runtime causes as they are and checked ones wrapped.
		try {
			for (int i = 0; i < documents.size(); i++)
				executorCompletionService.take().get();
		} catch (ExecutionException e) {
			final Throwable cause = e.getCause();
			throw (cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause.getMessage(), cause));
		}
		finally {
			// Shutdown stops new submissions but lets already queued tasks finish.
			executorService.shutdown();
		}
		pl.done();

		LOGGER.info("Saving the list of spotted documents...");
		// The array is wrapped rather than copied; every slot is filled because all tasks were
		// awaited.
		BinIO.storeObject(ObjectArrayList.wrap(spottedDocuments), jsapResult.getString("output"));
		LOGGER.info("Completed.");

	}
}
