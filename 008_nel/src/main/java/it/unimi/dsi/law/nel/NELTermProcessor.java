package it.unimi.dsi.law.nel;

import it.unimi.di.big.mg4j.index.TermProcessor;
import it.unimi.di.big.mg4j.index.snowball.EnglishStemmer;
import it.unimi.dsi.lang.MutableString;

import org.apache.commons.lang3.StringUtils;

/** A term processor (cs. {@link TermProcessor}) performing
 * by default stemming and accent stripping. */

public class NELTermProcessor implements TermProcessor {
	private static final long serialVersionUID = 1L;
	private final EnglishStemmer englishStemmer;
	private final boolean stem;

	/** Create a new term processor performing stemming and accent stripping. */
	public NELTermProcessor() {
		this( true );
	}

	/** Create a new term processor performing accent stripping
	 * and, possibly, stemming.
	 */
	public NELTermProcessor( final boolean stem ) {
		this.stem = stem;
		englishStemmer = stem ? new EnglishStemmer() : null;
	}

	/** Create a new term processor performing accent stripping
	 * and, possibly, stemming.
	 */
	public NELTermProcessor( final String stem ) {
		this( Boolean.parseBoolean( stem ) );
	}

	/**
	 * Only the first length() chars are checked, because the backing array may be longer. Scanning
	 * runs from the end.
	 */
	private static boolean isAscii( MutableString string ) {
		char[] chars = string.array();
		int i = string.length();
		while ( i-- != 0 ) if ( chars[ i ] >= 128 ) return false;
		return true;
	}

	@Override
	public boolean processTerm( MutableString term ) {
		if ( term == null ) return false;
		// Accents are stripped before stemming, and the toString/stripAccents round trip is
		// skipped for pure-ASCII terms.
		if ( ! isAscii( term ) ) term.replace( StringUtils.stripAccents( term.toString()	) );
		if ( ! stem ) {
			term.toLowerCase();
			return true;
		}
		else return englishStemmer.processTerm( term );
	}

	@Override
	public boolean processPrefix( MutableString prefix ) {
		if ( prefix == null ) return false;
		if ( ! isAscii( prefix ) ) prefix.replace( StringUtils.stripAccents( prefix.toString()	) );
		if ( ! stem ) {
			prefix.toLowerCase();
			return true;
		}
		else return englishStemmer.processTerm( prefix );
	}

	@Override
	public TermProcessor copy() {
		// The copy gets its own stemmer instance rather than sharing this one.
		return new NELTermProcessor( stem );
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on stem, matching equals; 1231 and 1237 are the values
		// Boolean.hashCode uses.
		result = prime * result + (stem ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) return true;
		if ( obj == null ) return false;
		if ( getClass() != obj.getClass() ) return false;
		NELTermProcessor other = (NELTermProcessor)obj;
		if ( stem != other.stem ) return false;
		return true;
	}
}
