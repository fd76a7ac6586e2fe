/*
 * Keeps client settings in a flat text file of key:value lines, where one key may hold several
 * values joined by ", ". init must run first, as every method uses the path it sets. Keys match
 * case-insensitively on the text before the first colon, and each change reads all lines, rebuilds
 * them in order with the edit applied and rewrites the whole file through saveConfig.
 */
package app.client2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;

import app.client.Client;
import net.minecraft.client.Minecraft;

public class ConfigManager {

	private static String filePath = "";
	private static final String version = "0.0.1";
	
	public static void init()
	{
		filePath = getGameDirectory() + File.separator + "ExampleClient.conf";
	}
	
	private static String getGameDirectory()
	{
		// Drops versions/ExampleClient from the jar folder, so a jar inside
		// game/versions/ExampleClient resolves to game.
		return getJarDirectory().replace(File.separator + "versions" + File.separator + "ExampleClient", "");
	}
	
	private static String getJarDirectory()
	{
		CodeSource codeSource = Minecraft.class.getProtectionDomain().getCodeSource();
		File jarFile = null;
		
		try {
			jarFile = new File(codeSource.getLocation().toURI().getPath());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		// If the jar location can't be turned into a URI, the literal "null" becomes the
		// directory.
		if (jarFile == null) return "null";
		return jarFile.getParentFile().getPath();
	}
	
	private static String valuePart(String line)
	{
		int index = line.indexOf(':');
		// Everything after the first colon, or empty when there is none: "friends:a, b" gives "a,
		// b".
		return index < 0 ? "" : line.substring(index + 1);
	}
	
	public static void removeValue(String key, String value) throws IOException
	{
		File file = new File(filePath);
		ArrayList<String> toAdd = new ArrayList<String>();
		
		if (file.exists()) {
			for (String line : Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8)) {
				// Values go by exact, case-sensitive match, and a key whose list ends up empty
				// loses its line: removing a from "friends:a, b" leaves "friends:b", and then
				// removing b drops the line.
				if (line.split(":")[0].toLowerCase().equals(key.toLowerCase())) {
					ArrayList<String> kept = new ArrayList<String>();
					for (String stored : valuePart(line).split(", ")) {
						if (!stored.equals(value)) kept.add(stored);
					}
					if (!kept.isEmpty()) {
						String replacedLine = line.split(":")[0] + ":" + String.join(", ", kept);
						toAdd.add(replacedLine);
					}
				} else {
					toAdd.add(line);
				}
			}
		}
		
		try {
			saveConfig(toAdd);
		} catch (Exception error) {
			Client.getInstance().getLogger().error("Failed to save config");
		}
	}
	
	public static void addValue(String key, String value) throws IOException
	{
		File file = new File(filePath);
		ArrayList<String> toAdd = new ArrayList<String>();
		boolean added = false;
		
		if (file.exists()) {
			for (String line : Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8)) {
				// Appends only when the key's line lacks the value: "friends:a" plus b becomes
				// "friends:a, b", and an empty value part is replaced by key:value.
				if (line.split(":")[0].toLowerCase().equals(key.toLowerCase()) && !Arrays.asList(valuePart(line).split(", ")).contains(value)) {
					added = true;
					String replacedLine = !valuePart(line).isEmpty() ? line + ", " + value : key + ":" + value;
					toAdd.add(replacedLine);
				} else {
					if (line.split(":")[0].toLowerCase().equals(key.toLowerCase())) {
						// The value is already there, so the line stays as it is and added keeps a
						// second line from being appended.
						added = true;
						toAdd.add(line);
					} else {
						toAdd.add(line);
					}
				}
			}
		}
		
		if (!added) toAdd.add(key + ":" + value);
		
		try {
			saveConfig(toAdd);
		} catch (Exception error) {
			Client.getInstance().getLogger().error("Failed to save config");
		}
	}
	
	public static ArrayList getValues(String key, String defaultValue) throws IOException
	{
		File file = new File(filePath);
		ArrayList<String> toReturn = new ArrayList<String>();
		
		if (!file.exists()) {
			toReturn.add(defaultValue);
			return toReturn;
		}
		
		for (String line : Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8)) {
			if (line.split(":")[0].toLowerCase().equals(key.toLowerCase())) {
				if (valuePart(line).contains(", ")) {
					for (String value : valuePart(line).split(", ")) {
						toReturn.add(value);
					}
				} else {
					// A key with an empty value yields a list holding "" rather than the default,
					// and only the first matching line is read.
					toReturn.add(valuePart(line));
				}
				break;
			}
		}
		
		if (toReturn.isEmpty()) toReturn.add(defaultValue);
		return toReturn;
	}
	
	public static String getValue(String key, String defaultValue) throws IOException
	{
		File file = new File(filePath);
		
		if (!file.exists()) return defaultValue;
		
		for (String line : Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8)) {
			if (line.split(":")[0].toLowerCase().equals(key.toLowerCase())) {
				// The raw value part, so a list comes back still joined, as "a, b".
				return valuePart(line);
			}
		}
		
		return defaultValue;
	}
	
	public static void removeKey(String key) throws IOException
	{
		File file = new File(filePath);
		
		if (!file.exists()) return;
		
		ArrayList<String> toAdd = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8)) {
			// Every line with the key is dropped; with no file, nothing is written.
			if (!line.split(":")[0].toLowerCase().equals(key.toLowerCase())) {
				toAdd.add(line);
			}
		}
		
		try {
			saveConfig(toAdd);
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public static void saveConfig(ArrayList<String> toAdd) throws FileNotFoundException, UnsupportedEncodingException
	{
		// Opening the writer truncates or creates the file, so callers pass in every line to keep.
		PrintWriter writer = new PrintWriter(filePath, "UTF-8");
		
		writer.println("[ver] " + version);
		
		for (String line : toAdd) {
			// Old header lines are skipped so only the one just written remains.
			if (line.startsWith("[ver]")) continue;
			writer.println(line);
		}
		
		writer.close();
	}

	public static void setValue(String key, String value) throws IOException {
		
		boolean set = false;
		File file = new File(filePath);
		ArrayList<String> toAdd = new ArrayList<String>();
		
		if (file.exists()) {
			for (String line : Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8)) {
				if (line.split(":")[0].toLowerCase().equals(key.toLowerCase())) {
					set = true;
					toAdd.add(key + ":" + value);
				} else {
					toAdd.add(line);
				}
			}
		}
		
		if (!set) toAdd.add(key + ":" + value);
		
		try {
			saveConfig(toAdd);
		} catch (Exception error) {
			Client.getInstance().getLogger().error("Failed to save config");
		}
		
	}
	
}
