/*
 * Orders strings by how far their length is from that of the constructor's string; with target
 * "abcd", "abc" (1 off) sorts before "abcdef" (2 off).
 */
package app.client2;

import java.util.Comparator;

public class LengthComparator implements Comparator {
	
	private int targetLength;
	
	public LengthComparator(String targetLength)
	{
		this.targetLength = targetLength.length();
	}
	
	public int compareLengths(String string1, String string2)
	{
		return Math.abs(string1.length() - targetLength) - Math.abs(string2.length() - targetLength);
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareLengths((String)arg0, (String)arg1);
	}
}
