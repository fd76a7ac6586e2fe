/*
 * Stores the tokens, the mention intervals and one entity per mention as final array references,
 * and the accessors hand back those same arrays. Both the array constructor and the static factory
 * require as many entities as mentions: the factory checks before building and throws
 * IllegalArgumentException, while the constructor checks after assigning its fields and throws
 * IllegalStateException. The List constructor turns each list into an array and delegates to the
 * array constructor, so it gets the same check.
 */
package it.unimi.dsi.law.nel.interfaces;

import it.unimi.dsi.util.Interval;

import java.io.Serializable;
import java.util.List;

public class ImmutableAnnotatedDocument extends AnnotatedDocument implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String[] token;
	private final String[] entity;
	private final Interval[] mention;

	/** Creates an annotated document from a document and an array of entities.
	 *
	 * @param document a document.
	 * @param entity an array of entities with which {@code document} should be annotated.
	 */

	public static ImmutableAnnotatedDocument from(Document document, final String[] entity) {
		// The document's intervals and tokens are reused as they are; for example, 3 mentions with
		// 2 entities fail here before any object is built.
		final Interval[] mention = document.mention();
		if (mention.length != entity.length) throw new IllegalArgumentException("Cannot annotate a document with " + mention.length + " mentions with " + entity.length + " entities.");
		return new ImmutableAnnotatedDocument(document.token(), mention, entity);
	}

	public ImmutableAnnotatedDocument(String[] token, Interval[] mention, String[] entity) {
		this.token = token;
		this.mention = mention;
		this.entity = entity;
		// Only the lengths are compared, so a null entity for a mention is accepted.
		if (entity.length != mention.length) throw new IllegalStateException(String.format("There are %d mentions, but %d entities.", mention.length, entity.length));
	}

	public ImmutableAnnotatedDocument(List<String> token, List<Interval> mention, List<String> entity) {
		this(
				token.toArray(new String[token.size()]),
				mention.toArray(new Interval[mention.size()]),
				entity.toArray(new String[entity.size()])
				);
	}

	@Override
	public String[] token() {
		return token;
	}

	@Override
	public Interval[] mention() {
		return mention;
	}

	@Override
	public String[] entity() {
		return entity;
	}
}
