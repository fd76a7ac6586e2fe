/*
 * Constant web addresses for the client's social profile and its download page.
 */
package app.client2;

public class Links {
	
	public static final String TWITTER_URL = "https://twitter.com/sampleuser";
	public static final String DOWNLOAD_URL = "https://dl.client.example/";

	
}
