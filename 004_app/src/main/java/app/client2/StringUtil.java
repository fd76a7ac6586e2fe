package app.client2;

public class StringUtil {

	// How often part occurs in text, without overlaps
	public static int countMatches(String text, String part)
	{
		if (text == null || part == null || part.isEmpty()) {
			return 0;
		}
		int count = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
			count++;
		}
		return count;
	}

	public static int countOccurrences(String text, String part)
	{
		return countMatches(text, part);
	}
}
