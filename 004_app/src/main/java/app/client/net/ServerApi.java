package app.client.net;

import app.client.Client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class ServerApi {

	// The text at url, or "" if it cannot be had
	public static String fetch(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			Client.getInstance().getLogger().error("Failed to fetch " + url);
			return "";
		}
	}
}
