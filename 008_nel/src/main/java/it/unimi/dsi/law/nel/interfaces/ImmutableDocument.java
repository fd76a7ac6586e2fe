/*
 * Holds a token array and mention intervals as final fields and returns them directly from token()
 * and mention(). The List constructor copies both lists into arrays and delegates to the array
 * constructor. Each interval must lie within the token array, because Document reads tokens by
 * interval bounds.
 */
package it.unimi.dsi.law.nel.interfaces;

import it.unimi.dsi.util.Interval;

import java.io.Serializable;
import java.util.List;

public class ImmutableDocument extends Document implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String[] token;
	private final Interval[] mention;

	public ImmutableDocument(String[] token, Interval[] mention) {
		this.token = token;
		this.mention = mention;
	}

	public ImmutableDocument(List<String> token, List<Interval> mention) {
		this(
				token.toArray(new String[token.size()]),
				mention.toArray(new Interval[mention.size()])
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
}
