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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Given a collection of {@link Document}s, it produces a collection of
 * {@link CandidateAnnotatedDocument}s running suitable MG4J queries obtained from the mentions.
 */
public class MG4JCandidateAnnotator implements FlyweightPrototype<MG4JCandidateAnnotator> {
	private static final Logger LOGGER = LoggerFactory.getLogger( MG4JCandidateAnnotator.class );

	/** The MG4J query engine that will be used to run mention queries. */
	private QueryEngine queryEngine;
	/** The list of titles used to map MG4J results to their textual representation. */
	private BigList<? extends CharSequence> titleList;
	/** Maps field/name to actual index. */
	private final Object2ReferenceLinkedOpenHashMap<String, Index> name2Index;

	/** Loads the indices described by the given specifications.
	 *
	 * <p>Each loaded index is put in {@code name2Index} under its field name (stored in {@link Index#field})
	 * or, if it has none, under its specification.
	 *
	 * <p>The format of the index names follows {@link Index#getInstance(CharSequence, boolean, boolean)}, and can
	 * be augmented with a colon followed by a double representing the weight given to the results from that index. This
	 * only applies to names that do not start with the "mg4j://" prefix; other indices are weighted 1.0.
	 *
	 * @param basenameWeight a list of index names with optional weights.
	 * @param loadSizes whether we should load document sizes while loading indices.
	 * @param name2Index a map where successfully loaded indices will be put.
	 * @param index2Weight a map where successfully loaded indices will be weighted.
	 */
	private static void loadIndicesFromSpec( final String[] basenameWeight, final boolean loadSizes, final Object2ReferenceMap<String,Index> name2Index, Reference2DoubleMap<Index> index2Weight ) throws IOException, ConfigurationException, URISyntaxException, ClassNotFoundException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		for ( int i = 0; i < basenameWeight.length; i++ ) {
			// Extract and normalize weight
			final int split = basenameWeight[ i ].lastIndexOf( ':' );
			double weight = 1;
			// Only the text after the last colon is parsed; if it is not a number the weight stays
			// 1.
			if ( split != -1 ) try {
				weight = Double.parseDouble( basenameWeight[ i ].substring( split + 1 ) );
			} catch ( final NumberFormatException e ) {}
			// Is this a real weight?
			final Index index;
			if ( split != -1 && ! basenameWeight[ i ].startsWith( "mg4j://" ) ) {
				index = Index.getInstance( basenameWeight[ i ].substring( 0, split ), true, loadSizes );
				index2Weight.put( index, weight );
			}
			else {
				index = Index.getInstance( basenameWeight[ i ], true, loadSizes );
				index2Weight.put( index, 1.0 );
			}
			// A later index with the same field replaces the earlier one here, while index2Weight,
			// keyed by reference, keeps both.
			name2Index.put( index.field != null ? index.field : basenameWeight[ i ], index );
		}
	}

	private MG4JCandidateAnnotator( final BigList<? extends CharSequence> titleList, final QueryEngine queryEngine, final Object2ReferenceLinkedOpenHashMap<String, Index> name2Index ) {
		this.titleList = titleList;
		this.queryEngine = queryEngine;
		this.name2Index = name2Index;
	}

	/** Creates an MG4J candidate annotator with the given parameters.
	 *
	 * @param titleList the list of titles used to map MG4J results to their textual representation.
	 * @param basenameWeight basenames of the indices plus, if desired, related weights in the scoring system.
	 * @param scorer the scoring system.
	 */
	public MG4JCandidateAnnotator( final BigList<? extends CharSequence> titleList, final String[] basenameWeight, final Scorer scorer ) throws ConfigurationException, ClassNotFoundException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, IOException, URISyntaxException {
		this.titleList = titleList;

		/* We build the index-related maps needed by QueryEngine. We need the name->index map, the
		 * index->weight map and the field->parser map. */
		name2Index = new Object2ReferenceLinkedOpenHashMap<>( 16, 0.5f );
		final Reference2DoubleOpenHashMap<Index> index2Weight = new Reference2DoubleOpenHashMap<>();

		loadIndicesFromSpec( basenameWeight, true, name2Index, index2Weight );

		// Create term processor map
		final Object2ObjectOpenHashMap<String, TermProcessor> name2Processor = new Object2ObjectOpenHashMap<>( name2Index.size() );
		// Each field keeps its own term processor, so query terms are normalized the same way as
		// that index's terms.
		for ( String alias : name2Index.keySet() ) name2Processor.put( alias, name2Index.get( alias ).termProcessor );

		// Create parser
		final SimpleParser simpleParser = new SimpleParser( name2Index.keySet(), name2Index.firstKey(), name2Processor );

		// Create query engine and set parameters
		final Reference2ReferenceMap<Index, Object> index2Parser = new Reference2ReferenceOpenHashMap<>();
		// The linked map keeps insertion order, so the first spec given is the default index. With
		// no specs, firstKey() throws.
		queryEngine = new QueryEngine( simpleParser, new DocumentIteratorBuilderVisitor( name2Index, index2Parser, name2Index.get( name2Index.firstKey() ),
				2048 ), name2Index );
		// Now that all fields have been set, we might set index weights and scorer
		queryEngine.setWeights( index2Weight );
		queryEngine.score( scorer );
	}

	/** Gets a number of candidates for the mention described by the provided token sequence, using MG4J.
	 *
	 * @param mentionToken a token sequence denoting an mention.
	 * @param queryFromMention a query from mention.
	 * @param maxResults the maximum number of candidates to be returned.
	 * @return a map from candidate titles to their scores, in the order returned by the query engine.
	 */
	public Object2DoubleLinkedOpenHashMap<String> getCandidates( final String[] mentionToken, final QueryFromMention queryFromMention, final int maxResults ) throws QueryBuilderVisitorException, IOException {

		final ObjectArrayList<DocumentScoreInfo<Reference2ObjectMap<Index, SelectedInterval[]>>> queryResults = new ObjectArrayList<>();
		LOGGER.debug( "Submitting query: " + Arrays.toString( queryFromMention.obtain( mentionToken ) ) );
		// Only the top maxResults documents, from offset 0, are collected.
		queryEngine.process( queryFromMention.obtain( mentionToken ), 0, maxResults, queryResults );

		final Object2DoubleLinkedOpenHashMap<String> result = new Object2DoubleLinkedOpenHashMap<>();

		// The linked map keeps the engine's ranking order. A repeated title keeps its first
		// position but takes the later score.
		for( DocumentScoreInfo<Reference2ObjectMap<Index, SelectedInterval[]>> r : queryResults )
			result.put( titleList.get( r.document ).toString(), r.score );

		return result;
	}

	/**
	 * Tokens and mentions are read through from the wrapped document; candidates[i] belongs to
	 * mention i.
	 */
	private static final class CandidateAnnotatedDocumentExtension extends CandidateAnnotatedDocument implements Serializable {

		private final Document document;
		private static final long serialVersionUID = 1L;
		final Object2DoubleLinkedOpenHashMap<String>[] candidates;

		private CandidateAnnotatedDocumentExtension( final Object2DoubleLinkedOpenHashMap<String>[] candidates, final Document document ) {
			this.document = document;
			this.candidates = candidates;
		}

		@Override
		public String[] token() {
			return document.token();
		}

		@Override
		public Interval[] mention() {
			return document.mention();
		}

		@Override
		public Object2DoubleLinkedOpenHashMap<String>[] candidate() {
			return candidates;
		}
	}

	/** A quick and dirty method to split a mention string to a token array using {@link FastBufferedReader}.
	 *
	 * @param mentionString a mention string.
	 * @return a string array containing the mention tokens.
	 */
	public static String[] stringToTokenList( final String mentionString ) {
		// next() alternates word and non-word segments. Empty words, such as the one before
		// leading punctuation, are dropped, so "New York, NY" gives ["New", "York", "NY"].
		final FastBufferedReader reader = new FastBufferedReader( new MutableString( mentionString ) );
		final ObjectArrayList<String> resultList = new ObjectArrayList<>();
		final MutableString word = new MutableString(), nonWord = new MutableString();

		try {
			while( reader.next( word, nonWord ) ) {
				if ( ! word.isEmpty() )  resultList.add( word.toString() );
			}
			reader.close();
		}
		catch ( IOException cannotHappen ) {
			// The reader is backed by an in-memory string, so no real I/O can fail.
			throw new RuntimeException( cannotHappen );
		}

		return resultList.toArray( new String[ 0 ] );
	}

	/** Annotates a document computing the candidates for each mention.
	 *
	 * @param document the document.
	 * @param queryFromMention a {@link QueryFromMention}.
	 * @param maxResults the maximum number of candidates for each mention.
	 * @return a candidates-annotated document corresponding to the given one, with candidates
	 * for each mention.
	 */
	public CandidateAnnotatedDocument annotate( final Document document, final QueryFromMention queryFromMention, final int maxResults ) throws QueryBuilderVisitorException, IOException {
		final String[] mentionString = document.mentionAsString();
		final int numberOfMentions = mentionString.length;
		@SuppressWarnings("unchecked")
		final Object2DoubleLinkedOpenHashMap<String>[] cand = new Object2DoubleLinkedOpenHashMap[ numberOfMentions ];

		// The candidate array is aligned by index with the mention strings.
		for ( int i = 0; i < numberOfMentions; i++ )
			cand[ i ] = getCandidates( stringToTokenList( mentionString[ i ] ), queryFromMention, maxResults );

		return new CandidateAnnotatedDocumentExtension( cand,  document );
	}

	@Override
	public MG4JCandidateAnnotator copy() {
		// Only the query engine is copied. The title list and index map are shared between copies,
		// so they must not be modified after construction.
		return new MG4JCandidateAnnotator( titleList, queryEngine.copy(), name2Index );
	}

	public static void main( final String[] arg ) throws JSAPException, ClassNotFoundException, IllegalArgumentException, SecurityException, IOException, ConfigurationException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, URISyntaxException, InterruptedException {

		//
		// Configuring command-line options
		//
		final SimpleJSAP jsap = new SimpleJSAP( MG4JCandidateAnnotator.class.getName(),
				"Given a collection of Documents, it produces a collection of CandidateAnnotatedDocuments running " +
						"suitable MG4J queries obtained from the mentions.",
						new Parameter[] {
								new FlaggedOption( "collection", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, 'c', "collection", "The filename of the serialized collection of documents to be read." ),
								new FlaggedOption( "titleList", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, 't', "title-list", "A serialized big list of titles (will override collection titles if specified)." ),
								new FlaggedOption( "result", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, 'r', "result", "The filename where the resulting collection will be serialized." ),
								new FlaggedOption( "max-results", JSAP.INTEGER_PARSER, "100", false, 'm', "max-results", "The maximum number of candidates to be considered for each mention." ),
								new FlaggedOption( "query-from-mention", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, 'q', "query-from-mention", "The QueryFromMention spec object to be used." ),
								new FlaggedOption( "scorer", JSAP.STRING_PARSER, "it.unimi.dsi.law.nel.BM25NormalizedScorer(1, 0)", false, 's', "scorer", "The scorer object spec to be used." ),
								new UnflaggedOption( "basenameWeight", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, true, "The indices that the servlet will use. Indices are specified using their basename, optionally " +
										"followed by a colon and a double representing the weight used to score results from that index. Indices without a specified weight are weighted 1." ),
						} );

		final JSAPResult jsapResult = jsap.parse( arg );

		// A help request or a parse error has already been printed; exit without doing any work.
		if ( jsap.messagePrinted() ) return;

		// Line n of the title file must be the title of document n, since results are mapped by
		// document number.
		final BigList<? extends CharSequence> titleList = new FileLinesCollection( jsapResult.getString( "titleList" ), "UTF-8" ).allLines();
		final String[] basenameWeight = jsapResult.getStringArray( "basenameWeight" );
		final Scorer scorer = ObjectParser.fromSpec( jsapResult.getString( "scorer" ), Scorer.class, new String[] { "it.unimi.di.big.mg4j.search.score" } );

		final MG4JCandidateAnnotator annotator = new MG4JCandidateAnnotator( titleList, basenameWeight, scorer );

		final List<? extends Document> documents = (List<? extends Document>)BinIO.loadObject( jsapResult.getString( "collection" ) );

		final CandidateAnnotatedDocument[] result = new CandidateAnnotatedDocument[ documents.size() ];

		final int maxResults = jsapResult.getInt( "max-results" );
		final ProgressLogger pl = new ProgressLogger( LOGGER );
		pl.expectedUpdates = documents.size();
		pl.start( "Annotating" );

		final SummaryStats stats = new SummaryStats();

		// Each pool thread lazily gets its own copy, so no query engine is used by two threads at
		// once.
		final ThreadLocal<MG4JCandidateAnnotator> localAnnotator = new ThreadLocal<MG4JCandidateAnnotator>() {
			@Override
			protected MG4JCandidateAnnotator initialValue() {
				return annotator.copy();
			}
		};

		/* This thread-local constructs on the fly a query from mention (because they might want to modify their state,
		 * e.g., in an overridden init() method). */
		final ThreadLocal<QueryFromMention> queryFromMention = new ThreadLocal<QueryFromMention>() {
			@Override
			protected QueryFromMention initialValue() {
				QueryFromMention queryFromMention;
				try {
					queryFromMention = ObjectParser.fromSpec( jsapResult.getString( "query-from-mention" ), QueryFromMention.class, new String[] { "it.unimi.dsi.law.nel" } );
				} catch ( Exception e ) {
					throw new RuntimeException( e.getMessage(), e );
				}
				// Calling get() here creates this thread's annotator first if needed.
				queryFromMention.init( localAnnotator.get().name2Index );

				return queryFromMention;
			}
		};

		// One worker per available processor.
		final ExecutorService executorService = Executors.newFixedThreadPool( Runtime.getRuntime().availableProcessors() );
		final ExecutorCompletionService<Void> executorCompletionService = new ExecutorCompletionService<>( executorService );

		for ( int i = 0; i < documents.size(); i++ ) {
			/* We need a holder because final arguments are the only ones that can be passed to inner classes. */
			final int documentIndex = i;
			executorCompletionService.submit( new Callable<Void>() {
				@Override
				public Void call() throws QueryBuilderVisitorException, IOException {
					final CandidateAnnotatedDocument annotatedDocument = localAnnotator.get().annotate( documents.get( documentIndex ), queryFromMention.get(), maxResults );
					final Object2DoubleLinkedOpenHashMap<String>[] candidate = annotatedDocument.candidate();
					// SummaryStats is updated from many threads, so access is serialized on it.
					synchronized( stats ) {
						for ( int j = 0; j < candidate.length; j++ ) stats.add( candidate[ j ].size() );
					}
					// Each task writes a distinct slot. The later Future.get() makes the write
					// visible to the main thread.
					result[ documentIndex ] = annotatedDocument;
					synchronized( pl ) {
						pl.update();
					}

					return null;
				}
			} );
		}

		try {
			// One completion is taken per submitted task. The first failure is unwrapped and
			// rethrown, and the finally block still shuts the pool down.
			for ( int i = 0; i < documents.size(); i++ ) executorCompletionService.take().get();
		}
		catch ( ExecutionException e ) {
			final Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException)cause : new RuntimeException( cause.getMessage(), cause );
		} finally {
			executorService.shutdown();
		}

		if ( pl != null ) pl.done();

		LOGGER.info( "Number of candidates per mention: " + stats );

		// Results are stored in document order, whatever order the tasks finished in.
		BinIO.storeObject( ObjectArrayList.wrap( result ), jsapResult.getString( "result" ) );
	}
}
