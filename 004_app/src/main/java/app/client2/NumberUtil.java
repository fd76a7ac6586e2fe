package app.client2;

public class NumberUtil {

	public static boolean isInteger(String text)
	{
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
