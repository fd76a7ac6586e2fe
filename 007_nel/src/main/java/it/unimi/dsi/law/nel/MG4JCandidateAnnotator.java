package it.unimi.dsi.law.nel;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.di.big.mg4j.index.Index;
import it.unimi.di.big.mg4j.index.TermProcessor;
import it.unimi.di.big.mg4j.query.QueryEngine;
import it.unimi.di.big.mg4j.query.SelectedInterval;
import it.unimi.di.big.mg4j.query.nodes.QueryBuilderVisitorException;
import it.unimi.di.big.mg4j.query.parser.SimpleParser;
import it.unimi.di.big.mg4j.search.DocumentIteratorBuilderVisitor;
import it.unimi.di.big.mg4j.search.score.DocumentScoreInfo;
import it.unimi.di.big.mg4j.search.score.Scorer;
import it.unimi.dsi.big.io.FileLinesCollection;
import it.unimi.dsi.fastutil.BigList;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ReferenceLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ReferenceMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.Reference2DoubleMap;
import it.unimi.dsi.fastutil.objects.Reference2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectMap;
import it.unimi.dsi.fastutil.objects.Reference2ReferenceMap;
import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;
import it.unimi.dsi.io.FastBufferedReader;
import it.unimi.dsi.lang.FlyweightPrototype;
import it.unimi.dsi.lang.MutableString;
import it.unimi.dsi.lang.ObjectParser;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.Document;
import it.unimi.dsi.law.nel.interfaces.QueryFromMention;
import it.unimi.dsi.logging.ProgressLogger;
import it.unimi.dsi.stat.SummaryStats;
import it.unimi.dsi.util.Interval;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Annotates documents using MG4J.
 * 
 *  <p>Candidate annotation requires an indexed reference collection, preferably with one field per index.
 *  First of all, an instance of this class should be created specifying an array
 *  of {@linkplain Index index} basenames (possibly followed by a weight) and a {@linkplain Scorer scorer}. 
 *  Then, by calling annotate(), each {@link Document} can be annotated. The
 *  produced annotated documents are equal to the starting ones, but for each mention
 *  we get a Object2DoubleLinkedOpenHashMap&lt;String&gt; of candidates. This map is produced as follows:
 *    <ol>
 *      <li>The mention string is converted to a token list by stringToTokenList().
 *      <li>A query is generated using a {@link QueryFromMention} object.
 *      <li>The query is issued to the underlying query engine, and a result set of {@link DocumentScoreInfo} is produced.
 *      <li>The titles are obtained from the titleList field.
 *      <li>A Object2DoubleLinkedOpenHashMap&lt;String&gt; is produced that has, for each title in the result set, the title associated
 *       with the score (the order of the elements in the map respects the order of the provided result set).
 *    </ol>
 * 
 * <p>The resulting file has the same layout as the collection in input, but we have set
 * the {@link CandidateAnnotatedDocument#candidate()} arrays.
 * 
 */
public class MG4JCandidateAnnotator implements FlyweightPrototype<MG4JCandidateAnnotator> {

	/**
	 * Lookups in getCandidates log each generated query at debug level.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(MG4JCandidateAnnotator.class);

	/** The query engine to be used to solve queries. */
	private QueryEngine queryEngine;
	/** A big list of titles in the collection. */
	private BigList<? extends CharSequence> titleList;

	/** A linked map from nick names to indices (we prefer a linked map as it maintains insertion order). */
	private final Object2ReferenceLinkedOpenHashMap<String,Index> name2Index;

	/** Loads the indices described by the program arguments.
	 * 
	 * @param basenameWeight term representing basename/weight pairs, one for each index.
	 * @param loadSizes passed to {@link Index#getInstance(CharSequence, boolean, boolean)}.
	 * @param name2Index a map that will be filled with name-to-index relations.
	 * @param index2Weight an object that will be filled with index-to-weight relations.
	 */
	private static void loadIndicesFromSpec(final String[] basenameWeight, final boolean loadSizes, final Object2ReferenceMap<String,Index> name2Index, final Reference2DoubleMap<Index> index2Weight) throws IOException, ConfigurationException, URISyntaxException, ClassNotFoundException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		for (int i = 0; i < basenameWeight.length; i++) {
			// The weight follows the last colon, so "text:2.5" loads basename "text" with weight
			// 2.5, and "text" alone gets weight 1.
			final int split = basenameWeight[i].lastIndexOf(':');
			double weight = 1;
			if (split != -1) try {
				weight = Double.parseDouble(basenameWeight[i].substring(split + 1));
			}
			catch(NumberFormatException e) {}
			final Index index;

			if (split != -1 && ! basenameWeight[i].startsWith("mg4j://")) {
				index = Index.getInstance(basenameWeight[i].substring(0, split), true, loadSizes);
				index2Weight.put(index, weight); 
			}
			else {
				index = Index.getInstance(basenameWeight[i], true, loadSizes);
				index2Weight.put(index, 1); 
			}

			// The map key is the index field name when the index has one, otherwise the whole spec
			// string. Specs yielding the same key overwrite earlier entries but keep the first
			// insertion position.
			name2Index.put(index.field != null? index.field : basenameWeight[i], index);
		}
	}

	/** Main constructor: it simply sets the fields.
	 * 
	 * @param titleList the title list.
	 * @param queryEngine the query engine.
	 * @param name2Index the map from names to indices.
	 */
	private MG4JCandidateAnnotator(final BigList<? extends CharSequence> titleList, final QueryEngine queryEngine, final Object2ReferenceLinkedOpenHashMap<String,Index> name2Index ) {
		this.titleList = titleList;
		this.queryEngine = queryEngine;
		this.name2Index = name2Index;
	}

	/** Creates a new candidate annotator with given title list, given indices with specified weights and given scorer.
	 * 
	 * @param titleList will be used to find the titles corresponding to results, 
	 *        so it <strong>must</strong> be compatible with the indices and with the annotation algorithm, 
	 *        that is, it <strong>must</strong> be coherent with the collection documents. Usually
	 *        this is not the case, as you obtain titles from your document, but the collection on which indices 
	 *        have been built might have different titles because of splits, merges, errors, etc.
	 * @param basenameWeight an array of basenames, each with an optional colon-separated weight.
	 * @param scorer the scorer that will be used to score results.
	 */
	public MG4JCandidateAnnotator(final BigList<? extends CharSequence> titleList, final String[] basenameWeight, final Scorer scorer) throws ConfigurationException, ClassNotFoundException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, IOException, URISyntaxException {
		this.titleList = titleList;
		// A linked map keeps command-line order, which matters because firstKey() below becomes
		// the default index.
		name2Index = new Object2ReferenceLinkedOpenHashMap<String,Index>(16, 0.5f);
		final Reference2DoubleOpenHashMap<Index> index2Weight = new Reference2DoubleOpenHashMap<Index>();

		loadIndicesFromSpec(basenameWeight, true, name2Index, index2Weight);
		final Object2ObjectOpenHashMap<String,TermProcessor> name2Processor = new Object2ObjectOpenHashMap<String,TermProcessor>(name2Index.size());
		for(String alias: name2Index.keySet()) name2Processor.put(alias, name2Index.get(alias).termProcessor);
		// The first basename given is the default index for unqualified query terms, so at least
		// one basename must be supplied.
		final SimpleParser simpleParser = new SimpleParser(name2Index.keySet(), name2Index.firstKey(), name2Processor);
		final Reference2ReferenceMap<Index,Object> index2Parser = new Reference2ReferenceOpenHashMap<Index,Object>();
		queryEngine = new QueryEngine(simpleParser, new DocumentIteratorBuilderVisitor(name2Index, index2Parser, name2Index.get(name2Index.firstKey()), 128*16), name2Index);
		// Weights are keyed by Index identity, so they must come from the same instances stored in
		// name2Index.
		queryEngine.setWeights(index2Weight);
		queryEngine.score(scorer);
	}

	/** Extracts candidate titles from a list of terms representing a mention.
	 *  
	 * @param mentionToken tokens composing the mention.
	 * @param queryFromMention the object that will build a query from a mention.
	 * @param maxResults the maximum number of candidates that must be returned
	 * @return a map containing the candidates and the associated score. 
	 */
	public Object2DoubleLinkedOpenHashMap<String> getCandidates(final String[] mentionToken, final QueryFromMention queryFromMention, final int maxResults) throws QueryBuilderVisitorException, IOException {
		final ObjectArrayList<DocumentScoreInfo<Reference2ObjectMap<Index,SelectedInterval[]>>> queryResults = new ObjectArrayList<DocumentScoreInfo<Reference2ObjectMap<Index,SelectedInterval[]>>>();
		// obtain() runs once for this message and again for processing, so it must return
		// equivalent queries on repeated calls.
		LOGGER.debug("Submitting query: " + Arrays.toString(queryFromMention.obtain(mentionToken)));
		// At most maxResults results, starting from rank 0, are appended to queryResults in score
		// order.
		queryEngine.process(queryFromMention.obtain(mentionToken), 0, maxResults, queryResults);
		final Object2DoubleLinkedOpenHashMap<String> result = new Object2DoubleLinkedOpenHashMap<String>();
		// r.document indexes titleList, so line n of the title list must name document n of the
		// indexed collection. A title seen twice keeps its first position in the map but takes the
		// later score.
		for (final DocumentScoreInfo<Reference2ObjectMap<Index,SelectedInterval[]>> r : queryResults) result.put(titleList.get(r.document).toString(), r.score);
		return result;
	}


	/** A candidate-annotated document that redirects the {@link CandidateAnnotatedDocument} method to the methods of a {@link Document}. */

	private static final class CandidateAnnotatedDocumentExtension extends CandidateAnnotatedDocument implements Serializable {
		private final Document document;
		private static final long serialVersionUID = 1L;
		/**
		 * Entry i holds the candidates for mention i of the wrapped document.
		 */
		final Object2DoubleLinkedOpenHashMap<String>[] candidates;

		private CandidateAnnotatedDocumentExtension(final Object2DoubleLinkedOpenHashMap<String>[] candidates, final Document document) {
			this.document = document;
			this.candidates = candidates;
		}

		@Override
		public String[] token() { return document.token(); }
		@Override
		public Interval[] mention() { return document.mention(); }
		@Override
		public Object2DoubleLinkedOpenHashMap<String>[] candidate() { return candidates; }
	}

	/** Converts a string into a list of tokens.
	 * 
	 * @param mentionString the string to be converted.
	 * @return the corresponding list of tokens.
	 */
	public static String[] stringToTokenList(final String mentionString) {
		final FastBufferedReader reader = new FastBufferedReader(new MutableString(mentionString));
		final ObjectArrayList<String> resultList = new ObjectArrayList<String>();
		final MutableString word = new MutableString(), nonWord = new MutableString();
		try {
			// Leading separators can produce an empty word, which is dropped. An empty or
			// all-separator string yields an empty array.
			while(reader.next(word, nonWord))
				if (! word.isEmpty()) resultList.add(word.toString());
			reader.close();
		}
		catch (IOException cannotHappen) {
			throw new RuntimeException(cannotHappen);
		}
		return resultList.toArray(new String[0]);
	}
	/** Converts a {@link Document} to a {@link CandidateAnnotatedDocument}.
	 * 
	 * @param document the starting document.
	 * @param queryFromMention the object used to create queries from mentions.
	 * @param maxResults the maximum number of results to be returned in the query.
	 * @return the annotated document.
	 */
	public CandidateAnnotatedDocument annotate(final Document document, final QueryFromMention queryFromMention, final int maxResults) throws QueryBuilderVisitorException, IOException {
		final String[] mentionString = document.mentionAsString();
		final int numberOfMentions = mentionString.length;
		@SuppressWarnings("unchecked")
		final Object2DoubleLinkedOpenHashMap<String>[] cand = new Object2DoubleLinkedOpenHashMap[numberOfMentions];
		// One query is issued per mention, and the candidate array stays aligned with
		// mentionAsString().
		for (int i=0; i<numberOfMentions; i++)  {
			cand[i] = getCandidates(stringToTokenList(mentionString[i]), queryFromMention, maxResults);
		}
		return new CandidateAnnotatedDocumentExtension(cand, document);
	}

	/** Creates and returns a copy of this object.
	 *  This method can be used to obtain a copy of this annotator that can be used in a separate thread.
	 *
	 * @return a copy of this object.
	 */
	@Override
	public MG4JCandidateAnnotator copy() {
		// Only the query engine is copied. titleList and name2Index are shared among copies and
		// must not be modified while copies are in use.
		return new MG4JCandidateAnnotator(titleList, queryEngine.copy(), name2Index);
	}


	@SuppressWarnings("unchecked")
	public static void main(final String[] arg) throws JSAPException, ClassNotFoundException, IllegalArgumentException, SecurityException, IOException, ConfigurationException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, URISyntaxException, InterruptedException {

		final SimpleJSAP jsap = new SimpleJSAP(MG4JCandidateAnnotator.class.getName(), "Given a collection of Documents, it produces a collection of CandidateAnnotatedDocuments running suitable MG4J queries obtained from the mentions.",
				new Parameter[] {
						new FlaggedOption("collection", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'c', "collection", "The filename of the serialized collection of documents to be read."),
						new FlaggedOption("titleList", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 't', "title-list", "A serialized big list of titles (will override collection titles if specified)."),
						new FlaggedOption("result", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'r', "result", "The filename where the resulting collection will be serialized."),
						new FlaggedOption("max-results", JSAP.INTEGER_PARSER, "100", JSAP.NOT_REQUIRED, 'm', "max-results", "The maximum number of candidates to be considered for each mention."),
						new FlaggedOption("query-from-mention", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'q', "query-from-mention", "The QueryFromMention spec object to be used."),
						new FlaggedOption("scorer", JSAP.STRING_PARSER, "it.unimi.dsi.law.nel.BM25NormalizedScorer(1, 0)", JSAP.NOT_REQUIRED, 's', "scorer", "The scorer object spec to be used."),
						new UnflaggedOption("basenameWeight", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, JSAP.GREEDY, "The indices that the servlet will use. Indices are specified using their basename, optionally followed by a colon and a double representing the weight used to score results from that index. Indices without a specified weight are weighted 1."),
				});

		final JSAPResult jsapResult = jsap.parse(arg);
		if (jsap.messagePrinted()) return;

		// Titles are read one per line as UTF-8, and line position gives the document number.
		final BigList<? extends CharSequence> titleList = new FileLinesCollection(jsapResult.getString("titleList"), "UTF-8").allLines();

		final String[] basenameWeight = jsapResult.getStringArray("basenameWeight");
		// A scorer spec without a package is resolved against the MG4J scorer package.
		final Scorer scorer = ObjectParser.fromSpec(jsapResult.getString("scorer"), Scorer.class, new String[] { "it.unimi.di.big.mg4j.search.score" });
		final MG4JCandidateAnnotator annotator = new MG4JCandidateAnnotator(titleList, basenameWeight, scorer);
		final List<? extends Document> documents = (List<? extends Document>)BinIO.loadObject(jsapResult.getString("collection"));
		final CandidateAnnotatedDocument[] result = new CandidateAnnotatedDocument[documents.size()];

		final int maxResults = jsapResult.getInt("max-results");
		final ProgressLogger pl = new ProgressLogger(LOGGER);
		pl.expectedUpdates = documents.size();
		pl.start("Annotating");

		final SummaryStats stats = new SummaryStats();

		// Each worker thread lazily gets its own annotator copy, so no query engine is used by two
		// threads.
		final ThreadLocal<MG4JCandidateAnnotator> localAnnotator = new ThreadLocal<MG4JCandidateAnnotator>() {
			@Override
			protected MG4JCandidateAnnotator initialValue() {
				return annotator.copy();
			}
		};

		final ThreadLocal<QueryFromMention> queryFromMention = new ThreadLocal<QueryFromMention>() {
			@Override
			protected QueryFromMention initialValue() {
				// initialValue() cannot throw checked exceptions, so spec-parsing failures are
				// rethrown unchecked.
				final QueryFromMention queryFromMention;

				try {
					queryFromMention = ObjectParser.fromSpec(jsapResult.getString("query-from-mention"), QueryFromMention.class, new String[] { "it.unimi.dsi.law.nel" });
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage(), e);
				}
				// This call creates the thread's annotator if it does not exist yet, and the query
				// builder is initialised against that annotator's indices.
				queryFromMention.init(localAnnotator.get().name2Index);
				return queryFromMention;
			}
		};

		final ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		final ExecutorCompletionService<Void> executorCompletionService = new ExecutorCompletionService<Void>(executorService);
		// One task per document; the tasks run on a pool with one thread per available processor.
		for (int i = 0; i < documents.size(); i++) {
			final int documentIndex = i;
			executorCompletionService.submit(new Callable<Void>() {
				@Override
				public Void call() throws QueryBuilderVisitorException, IOException {
					final CandidateAnnotatedDocument annotatedDocument = localAnnotator.get().annotate(documents.get(documentIndex), queryFromMention.get(), maxResults);
					final Object2DoubleLinkedOpenHashMap<String>[] candidate = annotatedDocument.candidate();
					// stats and pl are shared by all workers and are not thread-safe, so access to
					// them is synchronized.
					synchronized(stats) {
						for (int j = 0; j < candidate.length; j++) stats.add(candidate[j].size());
					}
					// Each task writes only its own slot, so output order matches input order
					// whatever the completion order. The writes become visible to the main thread
					// through Future.get().
					result[documentIndex] = annotatedDocument;
					synchronized(pl) {
						pl.update();
					}
					return null;
				}
			});
		}
		try {
			// Exactly one completion is awaited per submitted task. The cause of the first failure
			// taken from the queue is rethrown unchecked.
			for (int i = 0; i < documents.size(); i++) executorCompletionService.take().get();
		}
		catch (ExecutionException e) {
			final Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException)cause : new RuntimeException(cause.getMessage(), cause);
		}
		finally {
			// shutdown() stops new submissions but lets already queued tasks run.
			executorService.shutdown();
		}
		if (pl != null) pl.done();
		LOGGER.info("Number of candidates per mention: " + stats);
		// The array is wrapped as a list so the output has the same list layout as the input
		// collection.
		BinIO.storeObject(ObjectArrayList.wrap(result), jsapResult.getString("result"));
	}
}
