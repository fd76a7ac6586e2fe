package it.unimi.dsi.law.nel.interfaces;

import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;

import java.io.Serializable;

/** A document containing mentions and a set of candidates with
 *  their score (larger is better) as linked entities.
 *
 */
public abstract class CandidateAnnotatedDocument extends Document implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One map per mention, from candidate entity to score; the linked map keeps insertion order,
	 * which selectors taking the first key rely on.
	 */
	public abstract Object2DoubleLinkedOpenHashMap<String>[] candidate();

	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append(String.join(" ", token()) + "\n");
		final String[] mentions = mentionAsString();
		final Object2DoubleLinkedOpenHashMap<String>[] candidate = candidate();
		for (int i = 0; i < mentions.length; i++)
			sb.append("\t" + mentions[i] + " -> " + candidate[i] + "\n");

		return sb.toString();
	}
}
