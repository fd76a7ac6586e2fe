/*
 * Shared static Gson instances, one compact and one pretty-printing, plus a JsonParser for callers
 * to reuse.
 */
package app.client2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class JsonUtil {

	public static Gson gson = new Gson();
	public static Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();
	public static JsonParser jsonParser = new JsonParser();
	
}
