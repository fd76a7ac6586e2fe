/*
 * Finds likely entity mentions in plain text by scoring word n-grams against a database of link
 * anchor texts and a full-text index. `spot` tokenizes the text, normalizes each word, and grows
 * n-grams of up to MAX_SPAN words from every position, stopping at clause punctuation. An n-gram
 * that is a known title or redirect, or is linked more than MIN_NUM_LINKS times, gets a link
 * probability: its link count divided by its occurrence count in the index. N-grams meeting the
 * threshold are then pruned by a containment rule. Copies share the loaded maps and the index but
 * get their own term processor, visitor and occurrence reader; `main` uses one copy per worker
 * thread.
 */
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
 * Each instance keeps per-query state (term processor, query visitor, occurrence list reader), so
 * a thread should use its own instance obtained through copy().
 */
public class TagLikeSpotter implements Spotter {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLikeSpotter.class);
    /**
     * Longest n-gram tried, in words; n-grams also never run past the end of the text.
     */
    private final int MAX_SPAN;
    public static final int DEFAULT_MAX_SPAN = 6;
    /**
     * Minimum link probability (links divided by occurrences) for an n-gram to be kept as a
     * candidate.
     */
    private final double LINK_THRESHOLD;
    public static final double DEFAULT_LINK_THRESHOLD = 0.005;
    /**
     * An n-gram that is neither a title nor a redirect must have strictly more links than this, so
     * the default of 2 requires at least 3.
     */
    private final long MIN_NUM_LINKS;
    public static final long DEFAULT_MIN_NUM_LINKS = 2;
    /** Punctuation after a word that stops an n-gram from extending further. */
    private static final char[] WORD_BREAKERS = new char[] { '.', ',', ':', ';' };

    /**
     * src = anchor text of the link, dst = wikipedia id of the destination link, int = number of
     * times the link was found.
     */
    private final Object2ObjectOpenHashMap<String, Int2IntOpenHashMap> anchorDatabase;
    /**
     * Only key membership is used here: a title bypasses the MIN_NUM_LINKS test.
     */
    private final Object2IntOpenHashMap<String> titleDatabase;
    /**
     * Like the title map, only key membership is used here.
     */
    private final Object2IntOpenHashMap<String> redirectDataBase;
    private final TermProcessor termProcessor;
    /**
     * Builds document iterators over the index from query nodes; used to count phrase occurrences
     * for n-grams of two or more words.
     */
    private final DocumentIteratorBuilderVisitor visitor;
    /**
     * Occurrence counts per term number, read from "<indexBasename>.occurrencies" and looked up
     * through the index term map for single-word n-grams.
     */
    private final SemiExternalGammaList occurrences;
    private final String indexBasename;
    private final Index index;

    /**
     * Loads the three maps from "<databaseBasename>-anchors.db", "-titles.db" and "-redirects.db"
     * and uses the given parameters.
     */
    @SuppressWarnings({ "unchecked" })
    public TagLikeSpotter(String databaseBasename, String indexBasename, long minNumLinks, double linkThreshold, int maxSpan)
            throws Exception {
        this(
                (Object2ObjectOpenHashMap<String,Int2IntOpenHashMap>)BinIO.loadObject(databaseBasename + "-anchors.db"),
                (Object2IntOpenHashMap<String>)BinIO.loadObject(databaseBasename + "-titles.db"),
                (Object2IntOpenHashMap<String>)BinIO.loadObject(databaseBasename + "-redirects.db"),
                indexBasename,
                minNumLinks, linkThreshold, maxSpan);
    }

    /**
     * Accepts the numeric parameters as strings; a malformed value makes the parse calls throw
     * before anything is loaded.
     */
    public TagLikeSpotter(String databaseBasename, String indexBasename,
            String minNumLinks, String linkThreshold, String maxSpan) throws Exception {
        this(databaseBasename, indexBasename, Long.parseLong(minNumLinks), Double.parseDouble(linkThreshold), Integer.parseInt(maxSpan));
    }

    /**
     * Loads the three maps as the loading constructor does, but uses the default thresholds and
     * span.
     */
    @SuppressWarnings({ "unchecked" })
    public TagLikeSpotter(String databaseBasename, String indexBasename) throws Exception {
        this(
                (Object2ObjectOpenHashMap<String,Int2IntOpenHashMap>)BinIO.loadObject(databaseBasename + "-anchors.db"),
                (Object2IntOpenHashMap<String>)BinIO.loadObject(databaseBasename + "-titles.db"),
                (Object2IntOpenHashMap<String>)BinIO.loadObject(databaseBasename + "-redirects.db"),
                indexBasename);
    }

    public TagLikeSpotter(Object2ObjectOpenHashMap<String,Int2IntOpenHashMap> anchorDatabase,
            Object2IntOpenHashMap<String> titleDatabase, Object2IntOpenHashMap<String> redirectDatabase,
            String indexBasename) throws Exception {
        this(anchorDatabase, titleDatabase, redirectDatabase, indexBasename,
                DEFAULT_MIN_NUM_LINKS, DEFAULT_LINK_THRESHOLD, DEFAULT_MAX_SPAN);
    }

    /**
     * All other public constructors end here; it opens the index and the occurrence list, so
     * failing files surface as exceptions from construction.
     */
    public TagLikeSpotter(Object2ObjectOpenHashMap<String,Int2IntOpenHashMap> anchorDatabase,
            Object2IntOpenHashMap<String> titleDatabase, Object2IntOpenHashMap<String> redirectDatabase,
           String indexBasename, long minNumLinks, double linkThreshold, int maxSpan) throws Exception {
        this.anchorDatabase = anchorDatabase;
        this.titleDatabase = titleDatabase;
        this.redirectDataBase = redirectDatabase;
        this.indexBasename = indexBasename;

        termProcessor = new NELTermProcessor();

        index = Index.getInstance(indexBasename, true, true);
        visitor = new DocumentIteratorBuilderVisitor(null, index, Integer.MAX_VALUE);

        occurrences = new SemiExternalGammaList(new InputBitStream(indexBasename + ".occurrencies"));
        this.LINK_THRESHOLD = linkThreshold;
        this.MAX_SPAN = maxSpan;
        this.MIN_NUM_LINKS = minNumLinks;
    }

    /**
     * Shares the anchor, title and redirect maps and the Index with the source, copies the term
     * processor and visitor, and opens a fresh occurrence reader so no input stream is shared.
     */
    protected TagLikeSpotter(TagLikeSpotter other) throws FileNotFoundException, IOException {
        indexBasename = other.indexBasename;
        anchorDatabase = other.anchorDatabase;
        titleDatabase = other.titleDatabase;
        redirectDataBase = other.redirectDataBase;
        index = other.index;
        termProcessor = other.termProcessor.copy();
        visitor = other.visitor.copy();
        occurrences = new SemiExternalGammaList(new InputBitStream(indexBasename + ".occurrencies"));
        this.LINK_THRESHOLD = other.LINK_THRESHOLD;
        this.MAX_SPAN = other.MAX_SPAN;
        this.MIN_NUM_LINKS = other.MIN_NUM_LINKS;
    }

    /**
     * Wraps the checked I/O failures of opening the occurrence file into RuntimeException, since
     * copy() declares none.
     */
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
     * Joins the original tokens from left to right inclusive with single spaces, e.g. tokens [New,
     * York, City] and interval [0..1] give "New York"; used only in debug messages.
     */
    private static final MutableString interval2Text(ObjectArrayList<String> tokenizedDocument, Interval interval) {
        final MutableString result = new MutableString();
        for (int i=interval.left; i<=interval.right; ++i) {
            result.append(tokenizedDocument.get(i));
            if (i != interval.right)
                result.append(' ');
        }
        return result;
    }

    /** {@inheritDoc}  */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Document spot(String text) throws IOException {
        // Three lists are filled in step so that index k refers to the same word in each: original
        // form, processed form, and the trimmed separator that follows it.
        final MutableString word = new MutableString();
        final MutableString nonWord = new MutableString();
        final ObjectArrayList<String> words = new ObjectArrayList<String>();
        final ObjectArrayList<String> nonWords = new ObjectArrayList<String>();
        final FastBufferedReader fastBufferedReader = new FastBufferedReader(new MutableString(text));
        final ObjectArrayList<String> tokenizedDocument = new ObjectArrayList<String>();
        // Each call yields a word and the non-word text after it; pairs with an empty word are
        // skipped so positions stay aligned.
        while (fastBufferedReader.next(word, nonWord)) {
            if (word.isEmpty()) continue;
            // The original form is stored before processTerm, which changes word in place.
            tokenizedDocument.add(word.toString());
            termProcessor.processTerm(word);
            words.add(word.toString());
            nonWords.add(nonWord.trim().toString());
        }
        final int length = words.size();
        // Keys are inclusive token intervals [i..i+j]; values are link probabilities that met the
        // threshold.
        final Object2DoubleOpenHashMap<Interval> interval2score = new Object2DoubleOpenHashMap<Interval>();
        for (int i = 0; i < length; ++i) {
            final StringBuilder nGram = new StringBuilder();
            final ObjectArrayList<Term> tokenList = new ObjectArrayList<Term>();
            boolean firstTermIsNumeric = false;
            // For length 4, i = 2 and MAX_SPAN 6, j takes 0 and 1 only, giving the n-grams
            // starting at word 2 of one and two words.
            for (int j=0; j<Math.min(MAX_SPAN, length-i); ++j) {
                final String term = words.get(i+j);
                assert term.length() != 0;
                nGram.append(term);
                tokenList.add(new Term(term));
                final String mention = nGram.toString();
                final Int2IntOpenHashMap entity2Count = anchorDatabase.get(mention);
                // Numeric status of the first word is recorded once and reused while the n-gram
                // grows.
                if (j == 0) firstTermIsNumeric = StringUtils.isNumeric(term);
                boolean skipCheck = entity2Count == null;
                // Single-character or numeric single words are not scored, and neither are
                // two-word n-grams of two numbers ("12 34"); "1984 film" is still scored, and
                // skipped n-grams still extend.
                if (j == 0 && (term.length()==1 || firstTermIsNumeric)) skipCheck = true;
                if (j == 1 && firstTermIsNumeric && StringUtils.isNumeric(term)) skipCheck = true;
                if (! skipCheck) {
                    // Total links for this anchor, summed by the selector over its entity-to-count
                    // map.
                    final long numberOfLinks = TagLikeCandidateSelector.sumOfLinkCounts(entity2Count);
                    // With default settings, "rome" linked 3 times passes on the count alone;
                    // linked 2 times, it passes only if it is a title or redirect.
                    if (titleDatabase.containsKey(mention) || redirectDataBase.containsKey(mention) || numberOfLinks > MIN_NUM_LINKS) {
                        long count;
                        // A single word takes its count from the precomputed occurrence list; a
                        // term unknown to the term map returns -1 and its count is taken as 0.
                        if (j == 0) {
                            final int termIndex = (int) index.termMap.getLong(term);
                            if (termIndex == -1) count = 0;
                            else count = occurrences.getLong(termIndex);

                        } else {
                            // Longer n-grams run a Consecutive phrase query and count every
                            // matching interval in every document, giving total phrase occurrences
                            // rather than documents containing them.
                            final DocumentIterator documentIterator;
                            try {
                                documentIterator = (DocumentIterator)new Consecutive(tokenList.toArray(new Term[0])).accept(visitor);
                            } catch (QueryBuilderVisitorException e) {
                                throw new RuntimeException(e.getMessage(), e);
                            }
                            count = 0;
                            while (documentIterator.nextDocument() != DocumentIterator.END_OF_LIST) {
                                IntervalIterator intervalIterator= documentIterator.intervalIterator();
                                while (intervalIterator.nextInterval() != null) {
                                    ++ count;
                                }
                            }
                            // Disposing the iterator after the scan releases the resources it
                            // holds before the next query.
                            documentIterator.dispose();
                        }

                        // Example: 30 links over 1000 occurrences give 0.03, kept under the
                        // default 0.005; 3 links over 1000 give 0.003, logged with "-" and not
                        // stored.
                        final double linkProbability = (double)numberOfLinks/count;
                        LOGGER.debug((linkProbability >= LINK_THRESHOLD? "+" : "-") + " " + "\"" + nGram + "\"" + " @ " + ""
                                + "[" + i + ".." + (i+j) + "]" + ": " + linkProbability + "(" + numberOfLinks + "/" + count + ")");

                        if (linkProbability >= LINK_THRESHOLD) interval2score.put(Interval.valueOf(i, i+j), linkProbability);

                    }
                }
                // Words in the key are joined by single spaces, matching how the next word is
                // appended.
                nGram.append(' ');
                // If the separator after the last word holds '.', ',', ':' or ';', longer n-grams
                // from i are not tried: "Paris, France" never yields "paris france", though
                // "paris" itself was already scored.
                if (StringUtils.containsAny(nonWords.get(i+j), WORD_BREAKERS))
                    break;
            }
        }

        // Pruning: a multi-word interval is dropped when some interval inside it has a larger
        // score times length; otherwise it is kept and every interval inside it is dropped, while
        // partly overlapping intervals are all kept.
        final ObjectArrayList<Interval> result = new ObjectArrayList<Interval>();
        if (! interval2score.isEmpty()) {
            final int numIntervals = interval2score.size();
            final boolean[ ] keep = new boolean[numIntervals];
            Arrays.fill(keep, true);
            final Interval intervals[] = interval2score.keySet().toArray(new Interval[interval2score.size()]);
            // Ordering by left end lets each inner scan stop at the first interval that starts
            // after the current interval's right end.
            ObjectArrays.quickSort(intervals, Intervals.STARTS_BEFORE_OR_PROLONGS);

            for (int i=0; i<numIntervals; ++i) {

                // single-token intervals are never dropped in favor of others
                if (intervals[i].length() == 1) {} //nothing to do, we keep them
                else {
                    //search for an interval contained in the current one
                    //with a larger length-weighted score
                    for (int j=i+1; j<numIntervals && intervals[j].left <= intervals[i].right; ++j) {
                        // Example: "new york city" [0..2] at 0.1 weighs 0.3, and "new york" [0..1]
                        // at 0.2 weighs 0.4, so the longer interval is dropped; the right-end test
                        // excludes intervals that only overlap.
                        if (intervals[j].right <= intervals[i].right &&
                                interval2score.getDouble(intervals[i])*intervals[i].length() < interval2score.getDouble(intervals[j])*intervals[j].length()) {
                            LOGGER.debug("Dropping interval " + intervals[i] + " [" + interval2Text(tokenizedDocument, intervals[i]) + "] in favor of interval "
                                    + intervals[j] + " [" + interval2Text(tokenizedDocument, intervals[j]) + " as "
                                    + interval2score.getDouble(intervals[i])*intervals[i].length() + " < " + interval2score.getDouble(intervals[j])*intervals[j].length() );
                            keep[i] = false;
                            break;
                        }
                    }
                    //if kept, drop all the intervals it contains
                    if (keep[i]) {
                        for (int j=i+1; j<numIntervals && intervals[j].left <= intervals[i].right; ++j) {
                            // This also clears single-token intervals inside a kept longer
                            // interval; the comment above only means that a single-token interval
                            // never triggers its own removal.
                            if (intervals[j].right <= intervals[i].right) keep[j] = false;
                        }
                    }
                }
            }
            // Survivors are emitted in the sorted order, so the result is ordered by left end.
            for (int i=0; i<numIntervals; ++i)
                if (keep[i]) result.add(intervals[i]);
            LOGGER.debug("All intervals: " + Arrays.toString(intervals));
        }

        LOGGER.debug("Selected intervals: " + result.toString());
        // The document keeps the unprocessed tokens, so mention intervals refer to the text as
        // written rather than to the normalized terms.
        return new ImmutableDocument(tokenizedDocument, result);
    }

    /**
     * Command-line driver: loads serialized documents, spots their full text in parallel and
     * serializes the resulting documents to the output path.
     */
    public static void main(String[] arg) throws Exception {
        final SimpleJSAP jsap = new SimpleJSAP(TagLikeSpotter.class.getName(),
                "Applies the candidate spotter to a list of (possibly with only the allDocumentText method) documents, and save a serialized collection of "
                + "documents (tokenized and with mentions). ",
                new Parameter[] {
                        new UnflaggedOption("documents", JSAP.STRING_PARSER, true, "The serialized list of Documents to spot. The only thing that " + "matters is their allDocumentText()."),
                        new UnflaggedOption("databaseBasename", JSAP.STRING_PARSER, true, "The basename of the anchor, titles, redirects database of " + "link probability, as saved by" + BuildAnchorDatabase.class + "."),
                        new UnflaggedOption("indexBasename", JSAP.STRING_PARSER, true, "The basename of the index extracted from Wikipedia."),

                        new FlaggedOption("minNumLinks", JSAP.INTEGER_PARSER, Long.toString(DEFAULT_MIN_NUM_LINKS), false, 'm', "minNumLinks",
                                "A mention must appear more than this number of times as a link to be considered."),
                        new FlaggedOption("linkThreshold", JSAP.DOUBLE_PARSER, Double.toString(DEFAULT_LINK_THRESHOLD), false, 'l', "linkThreshold",
                                "Minimum link probability (occurrences as link / total occurrences) to be accepted as mention."),
                        new FlaggedOption("maxSpan", JSAP.INTEGER_PARSER, Integer.toString(DEFAULT_MAX_SPAN), false, 'n', "maxSpan",
                                "Maximum number of n in considered n-grams."),

                        new UnflaggedOption("output", JSAP.STRING_PARSER, true, "Path of the output collection of documents (tokenized and with mentions) to " + "save."),
                });

        final JSAPResult jsapResult = jsap.parse(arg);
        // Parse errors or a help request print a message, and the program then returns without
        // doing any work.
        if (jsap.messagePrinted()) return;

        LOGGER.info("Loading documents from " + jsapResult.getString("documents") + "...");
        @SuppressWarnings("unchecked")
        final List<? extends Document> documents = (List<? extends Document>) BinIO.loadObject(jsapResult.getString("documents"));

        LOGGER.info("Initializing the " + TagLikeSpotter.class.getSimpleName() + "...");
        // minNumLinks is parsed as an int and widened to long by this constructor.
        final TagLikeSpotter spotter = new TagLikeSpotter(
                jsapResult.getString("databaseBasename"), jsapResult.getString("indexBasename"),
                jsapResult.getInt("minNumLinks"), jsapResult.getDouble("linkThreshold"), jsapResult.getInt("maxSpan"));

        final Document[ ] spottedDocuments = new Document[documents.size()];
        // Each pool thread makes its own copy on first use, so per-instance query state is never
        // shared between threads.
        final ThreadLocal<Spotter> localSpotter = new ThreadLocal<Spotter>() {
            @Override
            protected Spotter initialValue() {
                return spotter.copy();
            }
        };
        final ProgressLogger pl = new ProgressLogger(LOGGER, "documents");
        pl.expectedUpdates = documents.size();
        pl.start("Spotting...");
        // Pool size equals the number of available processors; each task spots one document.
        final ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        final ExecutorCompletionService<Void> executorCompletionService = new ExecutorCompletionService<Void>(executorService);
        for (int i=0; i<documents.size(); ++i) {
            final int documentIndex = i;
            executorCompletionService.submit(new Callable<Void>() {
                @Override
                public Void call() throws QueryBuilderVisitorException, IOException {
                    LOGGER.info("Spotting document #" + documentIndex + "...");
                    final Document spottedDocument = localSpotter.get().spot(documents.get(documentIndex).allDocumentText());
                    // Each task writes only its own slot, so output order matches input order
                    // whatever order the tasks finish in.
                    spottedDocuments[documentIndex] = spottedDocument;
                    // The progress logger is updated from several worker threads, so updates are
                    // serialized on it.
                    synchronized (pl) {
                        pl.update();
                    }
                    return null;
                }
            });
        }
        try {
            // Waits for each task in completion order; the first failure is rethrown, as is if it
            // is a RuntimeException and wrapped otherwise.
            for (int i=0; i<documents.size(); ++i) executorCompletionService.take().get();
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            throw cause instanceof RuntimeException? (RuntimeException)cause : new RuntimeException(cause.getMessage(), cause);
        } finally {
            // Shutdown runs on success and on failure; it stops new submissions but lets already
            // submitted tasks finish.
            executorService.shutdown();
        }
        pl.done();

        LOGGER.info("Saving the list of spotted documents...");
        // The array is wrapped as a list for serialization to the path given as "output".
        BinIO.storeObject(ObjectArrayList.wrap(spottedDocuments), jsapResult.getString("output"));
        LOGGER.info("Completed.");
    }
}
