package app.client.net;

import app.client.Client;
import app.client2.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class ServerApi {

	// The text at url, or "" if it cannot be had. The settings api_host and api_port, if set, point the request
	// at another server (such as this machine), over plain HTTP, with the same path
	public static String fetch(String url) {
		try {
			String host = ConfigManager.getValue("api_host", "");
			if (!host.isEmpty()) {
				url = "http://" + host + ":" + ConfigManager.getValue("api_port", "80") + new URL(url).getFile();
			}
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
