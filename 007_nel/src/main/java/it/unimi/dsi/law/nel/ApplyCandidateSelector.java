/*
 * Loads a serialized list of candidate-annotated documents, runs a candidate selector on each one
 * in a fixed thread pool, and serializes the annotated documents as a list in the same order. The
 * selector is built once from a spec string. Each worker thread gets its own copy through a
 * ThreadLocal, so threads never call select on the same instance. Tasks write into distinct slots
 * of a shared result array and update a shared progress logger under a lock. The main thread waits
 * for every task before storing the result.
 */
package it.unimi.dsi.law.nel;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.lang.ObjectParser;
import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;
import it.unimi.dsi.law.nel.selectors.FirstCandidateSelector;
import it.unimi.dsi.logging.ProgressLogger;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Apply a {@link CandidateSelector} to a given {@link CandidateAnnotatedDocument} collection
 * to obtain an {@link AnnotatedDocument} collection.
 *
 */

public class ApplyCandidateSelector {
	private static final Logger LOGGER = LoggerFactory.getLogger( ApplyCandidateSelector.class );

	@SuppressWarnings("unchecked")
	public static void main( final String[] arg ) throws Exception {

		final SimpleJSAP jsap = new SimpleJSAP( ApplyCandidateSelector.class.getName(), "Apply a CandidateSelector to a given CandidateAnnotatedDocument collection to obtain an AnnotatedDocument collection.",
			new Parameter[] {
				new FlaggedOption( "collection", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'c', "collection", "The filename of the serialized collection of CandidateAnnotatedDocuments to be read." ),
				new FlaggedOption( "documents", JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, JSAP.NOT_REQUIRED, 'd', "document", "Document(s) to which computation must be restricted." ).setAllowMultipleDeclarations( true ),
				new FlaggedOption( "result", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, 'r', "result", "The filename where the resulting collection of AnnotatedDocuments will be serialized." ),
				new FlaggedOption( "selector", JSAP.STRING_PARSER, "FirstCandidateSelector()", JSAP.NOT_REQUIRED, 's', "selector", "The scorer object spec to be used." )
			}
		);

		final JSAPResult jsapResult = jsap.parse( arg );
		// SimpleJSAP has already printed help or parse errors, so the program exits without
		// loading anything.
		if ( jsap.messagePrinted() ) return;

		final CandidateSelector candidateSelectorPrototype;
		final IntOpenHashSet justThese;
		final List<? extends CandidateAnnotatedDocument> collection;
		final AnnotatedDocument[] result;
		final ProgressLogger pl;
		final ThreadLocal<CandidateSelector> candidateSelector;

		// A null set means every document is selected; for example "-d 3 -d 7" gives {3, 7}, and
		// only documents 3 and 7 reach the selector.
		justThese = jsapResult.userSpecified( "documents" ) ? new IntOpenHashSet( jsapResult.getIntArray( "documents" ) ) : null;
		collection = (List<? extends CandidateAnnotatedDocument>)BinIO.loadObject( jsapResult.getString( "collection" ) );
		// Slot i receives the annotation of collection element i, and each task writes only its
		// own slot, so the array needs no locking.
		result = new AnnotatedDocument[ collection.size() ];
		// Unqualified class names in the spec are also looked up in the package of
		// FirstCandidateSelector, which makes the default "FirstCandidateSelector()" resolvable.
		candidateSelectorPrototype = ObjectParser.fromSpec( jsapResult.getString( "selector" ), CandidateSelector.class, new String[] { FirstCandidateSelector.class.getPackage().getName() } );

		pl = new ProgressLogger( LOGGER, "documents" );
		pl.expectedUpdates = collection.size();
		pl.start( "Selecting..." );

		// initialValue runs the first time a pool thread calls get, so there is one copy per
		// worker thread rather than one per document.
		candidateSelector = new ThreadLocal<CandidateSelector>() {
			protected CandidateSelector initialValue() {
				return candidateSelectorPrototype.copy();
			}
		};

		final ExecutorService executorService = Executors.newFixedThreadPool( Runtime.getRuntime().availableProcessors() );
		final ExecutorCompletionService<Void> executorCompletionService = new ExecutorCompletionService<Void>( executorService );

		for( int i = 0; i < collection.size(); i++ ) {
			final int documentIndex = i;

			executorCompletionService.submit( new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					LOGGER.info( "Selecting entities for document #" + documentIndex + "..." );
					CandidateAnnotatedDocument document = collection.get( documentIndex );
					// Documents outside the restriction keep their tokens and mentions, but get an
					// entity array with one null per mention.
					if ( justThese == null || justThese.contains( documentIndex ) ) result[ documentIndex ] = candidateSelector.get().select( document );
					else result[ documentIndex ] = new ImmutableAnnotatedDocument( document.token(), document.mention(), new String[ document.numMentions() ] );
					// ProgressLogger is not synchronized itself, and all workers update the same
					// instance.
					synchronized( pl ) {
						pl.update();
					}
					return null;
				}
			} );
		}

		try {
			// Exactly one future is taken per submitted task, so this returns only when all have
			// finished; the first task failure surfaces here as an ExecutionException and stops
			// the wait.
			for( int i = 0; i < collection.size(); i++ ) executorCompletionService.take().get();
		}
		catch( ExecutionException e ) {
			final Throwable cause = e.getCause();
			// Runtime exceptions are rethrown unchanged, and checked ones are wrapped, so the
			// caller sees the task's own failure.
			throw cause instanceof RuntimeException? (RuntimeException)cause : new RuntimeException( cause.getMessage(), cause );
		}
		finally {
			// Shutdown releases the pool threads, including on failure, so the JVM can exit.
			executorService.shutdown();
		}

		pl.done();

		// The result array is wrapped as a list rather than copied, keeping document order.
		BinIO.storeObject( ObjectArrayList.wrap( result ), jsapResult.getString( "result" ) );
	}
}
