/*
 * Scans a document sequence and, for each anchor-field fragment that links to an English Wikipedia
 * article in the collection, counts how often each normalized anchor text points to each resolved
 * node. The result is a map from normalized text to a node-to-count map, stored once the scan
 * ends. The nested Normalizer also builds the keys of the redirect database, so keys from both
 * sources are produced the same way.
 */
package it.unimi.dsi.law.nel;

import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.UnflaggedOption;

import it.unimi.di.big.mg4j.document.Document;
import it.unimi.di.big.mg4j.document.DocumentIterator;
import it.unimi.di.big.mg4j.document.DocumentSequence;
import it.unimi.di.big.mg4j.tool.Scan;
import it.unimi.di.big.mg4j.tool.URLMPHVirtualDocumentResolver;
import it.unimi.di.big.mg4j.util.MG4JClassParser;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.io.BinIO;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.io.FastBufferedReader;
import it.unimi.dsi.lang.MutableString;
import it.unimi.dsi.lang.ObjectParser;
import it.unimi.dsi.logging.ProgressLogger;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Builds a mention-text-to-node map from virtual Wikipedia documents in an MG4J index.
 */

public class BuildAnchorDatabase {
	private static final Logger LOGGER = LoggerFactory.getLogger( BuildAnchorDatabase.class );

	/**
	 * The colon search starts past the article prefix so the colon in "http:" is ignored; in
	 * ".../wiki/Category:X" the colon lies after this offset, so that link is skipped.
	 */
	private static final int COLON_START = "http://en.wikipedia.org/wiki/".length();

	/** An object used to fold and tokenize a string representing a mention. */
    public static class Normalizer {
		/**
		 * Buffers are reused across calls, so one Normalizer must not be shared between threads.
		 */
		MutableString word = new MutableString();
		MutableString nonWord = new MutableString();
		NELTermProcessor termProcessor = new NELTermProcessor();

		/** Returns the tokenized form of a text. */
		public String normalize( final CharSequence string ) {
			// Splits the text into words with FastBufferedReader, passes each word through the
			// term processor in place, and joins the results with single spaces. For example, "A,
			// B" yields two words joined by one space, with the punctuation dropped; empty or
			// all-punctuation input returns an empty string.
			final StringBuilder tokenizedMention = new StringBuilder();
			final FastBufferedReader fastBufferedReader = new FastBufferedReader( new MutableString( string ) );
			tokenizedMention.setLength( 0 );
			try {
				while( fastBufferedReader.next( word, nonWord ) ) {
					if ( ! word.isEmpty() ) {
						termProcessor.processTerm( word );
						tokenizedMention.append( word ).append( ' ' );
					}
				}
				fastBufferedReader.close();
			}
			catch ( IOException e ) {
				throw new RuntimeException( e );
			}

			final int length = tokenizedMention.length();
			// Drops the trailing separator; the length check avoids setLength(-1) when no word was
			// found.
			if ( length != 0 ) tokenizedMention.setLength( length - 1 );
			return tokenizedMention.toString();
		}
	}

	@SuppressWarnings("unchecked")
	public static void main( final String[] arg ) throws Exception {

		final SimpleJSAP jsap = new SimpleJSAP( BuildAnchorDatabase.class.getName(), "Given a collection of Documents, it produces a collection of CandidateAnnotatedDocuments running suitable MG4J queries obtained from the mentions.",
				new Parameter[] {
					new UnflaggedOption( "sequence", new ObjectParser( DocumentSequence.class, MG4JClassParser.PACKAGE ), JSAP.NO_DEFAULT, JSAP.REQUIRED, false, "An object specification describing a document sequence." ),
					new UnflaggedOption( "resolver", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, false, "A resolver from URIs to nodes." ),
					new UnflaggedOption( "database", JSAP.STRING_PARSER, JSAP.NO_DEFAULT, JSAP.REQUIRED, false, "The database." ),
				}
		);

		final JSAPResult jsapResult = jsap.parse( arg );
		if ( jsap.messagePrinted() ) return;

		final DocumentSequence documentSequence = (DocumentSequence)jsapResult.getObject( "sequence" );
		URLMPHVirtualDocumentResolver resolver = (URLMPHVirtualDocumentResolver)BinIO.loadObject( jsapResult.getString( "resolver" ) );

		final DocumentIterator iterator = documentSequence.iterator();
		final int fieldIndex = documentSequence.factory().fieldIndex( "anchor" );
		final Normalizer normalizer = new Normalizer();

		final ProgressLogger pl = new ProgressLogger( LOGGER, "documents" );

		// Initial capacity is one million keys, which limits rehashing during the scan.
		final Object2ObjectOpenHashMap<String,Int2IntOpenHashMap> database = new Object2ObjectOpenHashMap<String,Int2IntOpenHashMap>( 1000000 );

		Document document;

		pl.start( "Scanning document sequence..." );

		while( ( document = iterator.nextDocument() ) != null ) {
			for( final Scan.VirtualDocumentFragment fragment: (List<Scan.VirtualDocumentFragment>)document.content( fieldIndex ) ) {
				MutableString documentSpecifier = fragment.documentSpecifier();
				if ( ! documentSpecifier.startsWith( "http://en.wikipedia.org/" ) ) continue;
				// Skip namespaced pages (e.g., Category:, File:)
				final int colon = documentSpecifier.indexOf( ':', COLON_START );
				if ( colon != -1 ) continue;
				// Fragment anchors are cut off in place, so ".../wiki/Rome#History" resolves as
				// ".../wiki/Rome".
				final int sharp = documentSpecifier.lastIndexOf( '#' );
				if ( sharp != -1 ) documentSpecifier.length( sharp );

				int node = (int)resolver.resolve( documentSpecifier );
				// Links to pages outside the collection resolve to -1 and are not counted.
				if ( node == -1 ) continue;

				// Different anchor texts that normalize to the same string share one key, and
				// their counts merge.
				final String key = normalizer.normalize( fragment.text() );
				Int2IntOpenHashMap map = database.get( key );
				if ( map == null ) database.put( key, map = new Int2IntOpenHashMap() );
				// addTo starts from the map's default of 0; for example, three anchors "rome"
				// linking to node 42 give database["rome"] = {42→3}.
				map.addTo( node, 1 );
			}

			// Each document is closed before the next is read, so only one is open at a time.
			document.close();

			pl.update();
		}

		documentSequence.close();
		iterator.close();

		pl.done();

		LOGGER.info( "Storing database..." );
		BinIO.storeObject( database, jsapResult.getString( "database" ) );
		LOGGER.info( "Completed." );
	}
}
