package it.unimi.dsi.law.nel.interfaces;

import it.unimi.dsi.util.Interval;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/** A document containing mentions, implemented as an array of tokens
 *  and an array of intervals containing the same number of mentions.
 */
public abstract class Document implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String[] token();
	/**
	 * Each interval holds inclusive token positions, so every left and right must be a valid index
	 * into token().
	 */
	public abstract Interval[] mention();

	/**
	 * Rebuilds every mention on each call; nothing is cached.
	 */
	public String[][] mentionAsStringArray() {
		return gatherTokensByIntervals(token(), mention());
	}

	/** Gets the mentions as array of strings by concatenating
	 *  the tokens with a given separator.
	 *
	 *  @param separator the token separator
	 *  @return the mentions as array of strings
	 */
	public String[] mentionAsString(final String separator) {
		final String[][] mentionAsStringArray = mentionAsStringArray();
		final String[] result = new String[mentionAsStringArray.length];

		for (int i = 0; i < result.length; i++)
			result[i] = String.join(separator, mentionAsStringArray[i]);

		return result;
	}

	/** Gets the mentions as array of strings by concatenating
	 *  the tokens with a whitespace.
	 *
	 *  @return the mentions as array of strings
	 */
	public String[] mentionAsString() {
		return mentionAsString(" ");
	}

	/** Returns an array containing, for each interval, the tokens
	 *  it contains.
	 *
	 *  @param token some tokens.
	 *  @param interval a list of intervals.
	 *  @return an array containing, for each interval, the tokens it contains.
	 */
	public static String[][] gatherTokensByIntervals(final String[] token, final Interval[] interval) {
		final String[][] mentionAsStringArray = new String[interval.length][];
		// Filled back to front; each row is independent, so the order does not matter.
		for (int i = interval.length; i-- != 0;) {
			// The row must hold right - left + 1 entries, as the loop below is inclusive at both
			// ends; interval [2, 4] takes token[2], token[3] and token[4].
			mentionAsStringArray[i] = new String[interval[i].length()];
			for (int j = interval[i].left; j <= interval[i].right; j++) mentionAsStringArray[i][j - interval[i].left] = token[j];
		}
		return mentionAsStringArray;
	}

	/** Returns the number of mentions in the document
	 *
	 * @return the number of mentions
	 */
	public int numMentions() {
		return mention().length;
	}

	/** Concatenates all document's tokens using a whitespace
	 *
	 *  @return all document's tokens using a whitespace
	 */
	public String allDocumentText() {
		return StringUtils.join(token(), " ");
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append(String.join(" ", token()) + "\n");
		final String[] mentions = mentionAsString();
		for (int i = 0; i < mentions.length; i++)
			sb.append("\t" + mentions[i] + "\n");

		return sb.toString();
	}
}
