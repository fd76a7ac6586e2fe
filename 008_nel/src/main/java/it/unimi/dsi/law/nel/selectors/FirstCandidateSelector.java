/*
 * For each mention, takes the first key of its linked candidate map, or null when that map is
 * empty. It then wraps these entities with the document's tokens and intervals. The candidate
 * scores play no part, and copy returns the same stateless instance.
 */
package it.unimi.dsi.law.nel.selectors;

import it.unimi.dsi.law.nel.interfaces.AnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateAnnotatedDocument;
import it.unimi.dsi.law.nel.interfaces.CandidateSelector;
import it.unimi.dsi.law.nel.interfaces.ImmutableAnnotatedDocument;

/** Returns the first candidate for each mention.
 *
 */
public class FirstCandidateSelector implements CandidateSelector {

	@Override
	public AnnotatedDocument select(CandidateAnnotatedDocument document) {
		final int numberOfMentions = document.mention().length;
		final String[] entity = new String[numberOfMentions];

		// firstKey is the earliest inserted candidate, which need not be the one with the largest
		// score.
		for (int i = 0; i < numberOfMentions; i++) entity[i] = document.candidate()[i].isEmpty() ? null : document.candidate()[i].firstKey();
		return new ImmutableAnnotatedDocument(document.token(), document.mention(), entity);
	}

	@Override
	public FirstCandidateSelector copy() {
		return this;
	}
}
