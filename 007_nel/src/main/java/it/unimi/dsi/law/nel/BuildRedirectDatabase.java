/*
 * Loads a title-to-node function, the list of titles indexed by node, and a map from redirect text
 * to target title. For each redirect, it puts the normalized redirect text and the normalized
 * target title into two separate maps, both pointing to the target's node. A warning is logged
 * whenever a key moves to a different node. Keys are normalized as in the anchor database, so they
 * match anchor keys.
 */
package it.unimi.dsi.law.nel;

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongFunction;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;
import it.unimi.dsi.lang.MutableString;
import it.unimi.dsi.logging.ProgressLogger;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Builds a mention-text-to-node map from Wikipedia redirect pages.
 */

public class BuildRedirectDatabase {
	private static final Logger LOGGER = LoggerFactory.getLogger( BuildRedirectDatabase.class );

	public static void main( final String[] arg ) throws Exception {

		final SimpleJSAP jsap = new SimpleJSAP( BuildRedirectDatabase.class.getName(), "Given a collection of Documents, it produces a collection of CandidateAnnotatedDocuments running suitable MG4J queries obtained from the mentions.",
				new Parameter[] {
					new UnflaggedOption( "title2node", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, false, "The title-to-node map." ),
					new UnflaggedOption( "titles", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, false, "The list of titles." ),
					new UnflaggedOption( "redirects", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, false, "The input title-to-title redirect map." ),
					new UnflaggedOption( "databaseTitles", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, false, "The output database of redirects." ),
					new UnflaggedOption( "databaseRedirects", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, false, "The output database of titles." ),
				}
		);

		final JSAPResult jsapResult = jsap.parse( arg );
		if ( jsap.messagePrinted() ) return;

		@SuppressWarnings("unchecked") Object2LongFunction<CharSequence> map = (Object2LongFunction<CharSequence>)BinIO.loadObject( jsapResult.getString( "title2node" ) );
		@SuppressWarnings("unchecked") List<CharSequence> titles = (List<CharSequence>)BinIO.loadObject( jsapResult.getString( "titles" ) );
		@SuppressWarnings("unchecked") Object2ObjectOpenHashMap<MutableString,String> redirects = (Object2ObjectOpenHashMap<MutableString,String>)BinIO.loadObject( jsapResult.getString( "redirects" ) );

		final Object2IntOpenHashMap<String> databaseTitles = new Object2IntOpenHashMap<String>();
		final Object2IntOpenHashMap<String> databaseRedirects = new Object2IntOpenHashMap<String>();
		// With -1 as the default, put returns -1 for a new key and the previous node otherwise,
		// which is how reassignments are detected below.
		databaseTitles.defaultReturnValue( -1 );
		databaseRedirects.defaultReturnValue( -1 );

		final BuildAnchorDatabase.Normalizer normalizer = new BuildAnchorDatabase.Normalizer();

		final ProgressLogger pl = new ProgressLogger( LOGGER, "redirects" );
		pl.expectedUpdates = redirects.size();
		pl.start( "Building database..." );

		// A fast iterator may reuse one entry object, so each entry is read only within its own
		// iteration.
		final ObjectIterator<Object2ObjectMap.Entry<MutableString,String>> iterator = redirects.object2ObjectEntrySet().fastIterator();

		while( iterator.hasNext() ) {
			final Map.Entry<MutableString,String> e = iterator.next();
			final String title = e.getValue();

			int titleNode = (int)map.getLong( title );

			final String normalizedRedirect = normalizer.normalize( e.getKey() );
			// Normalized keys of two characters or fewer are dropped; for example, "us" is skipped
			// and "usa" is kept.
			if ( normalizedRedirect.length() > 2 ) {
				// Later redirects overwrite earlier ones, so when keys collide the one met last in
				// hash order wins.
				final int oldRedirectNode = databaseRedirects.put( normalizedRedirect, titleNode );
				// The previous node is used as an index into titles to name the page that lost the
				// key.
				if ( oldRedirectNode != -1 && oldRedirectNode != titleNode )
					LOGGER.warn( "Redirecting \"" + e.getKey() + " => " + normalizedRedirect + "\"" + "(" + normalizedRedirect.length() + ") to \"" + title + "\" [" + titleNode +"] (used to be \"" + titles.get( oldRedirectNode ) + "\")" );
			}

			final String normalizedTitle = normalizer.normalize( title );
			if ( normalizedTitle.length() > 2 ) {
				// A title targeted by several redirects is put once per redirect; only a change of
				// node triggers a warning, and titles that no redirect targets never appear.
				final int oldTitleNode = databaseTitles.put( normalizedTitle, titleNode );
				if ( oldTitleNode != - 1 && oldTitleNode != titleNode )
					LOGGER.warn( "Setting title \"" + title + " => " + normalizedTitle + "\"" + "(" + normalizedTitle.length() + ") to " + title + "\" [" + titleNode +"] + (used to be \"" + titles.get( oldTitleNode ) + "\")" );
			}

			// lightUpdate logs only occasionally, which keeps the per-entry cost low in this loop.
			pl.lightUpdate();
		}

		pl.done();

		LOGGER.info( "Storing database..." );
		// The two maps are written to separate files in argument order: titles first, then
		// redirects.
		BinIO.storeObject( databaseTitles, jsapResult.getString( "databaseTitles" ) );
		BinIO.storeObject( databaseRedirects, jsapResult.getString( "databaseRedirects" ) );
		LOGGER.info( "Completed." );
	}
}
