package it.unimi.dsi.law.nel.interfaces;

import java.io.Serializable;

/** A document containing both mentions and linked entities (for the
 *  latter, possibly null).
 */
public abstract class AnnotatedDocument extends Document implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One entity per mention, in mention order; null marks an unlinked mention.
	 */
	public abstract String[] entity();

	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append(String.join(" ", token()) + "\n");
		final String[] mentions = mentionAsString();
		final String[] entity = entity();
		// Needs entity() to be at least as long as the mentions.
		for (int i = 0; i < mentions.length; i++)
			sb.append("\t" + mentions[i] + " -> " + entity[i] + "\n");

		return sb.toString();
	}
}
