/*
 * Lazily created shared map from lowercase key names, covering the digits, a few punctuation marks
 * and letters, to integer key codes. loadKeyCodes has to be called before lookups, since the map
 * starts empty and every lookup would fail.
 */
package app.client2;

import java.util.HashMap;

import app.client.Client;

public class KeyBindMap {

	private static KeyBindMap INSTANCE = null;
	private HashMap keyCodes = new HashMap();
	
	public static KeyBindMap getInstance()
	{
		if (INSTANCE == null) {
			INSTANCE = new KeyBindMap();
		}
		return INSTANCE;
	}
	
	public int getKeyCode(String keyString)
	{
		// Lowercased so "Q" finds the "q" entry.
		keyString = keyString.toLowerCase();
		
		if (keyCodes.containsKey(keyString)) {
			return (Integer)keyCodes.get(keyString);
		}
		
		// Unknown names post a chat notice and give 0, as "f1" does, or any name before
		// loadKeyCodes has run.
		Client.getInstance().getChatHud().addMessage("Failed to set keybind");
		return 0;
	}
	
	public void loadKeyCodes()
	{
		// Calling this again just overwrites the same entries with equal codes.
		keyCodes.put("1", 2); //1
		keyCodes.put("2", 3); //2
		keyCodes.put("3", 4); //3
		keyCodes.put("4", 5); //4
		keyCodes.put("5", 6); //5
		keyCodes.put("6", 7); //6
		keyCodes.put("7", 8); //7
		keyCodes.put("8", 9); //8
		keyCodes.put("9", 10); //9
		keyCodes.put("0", 11); //0
		
		keyCodes.put(",", 51); //,
		keyCodes.put(".", 52); //.
		keyCodes.put("-", 12); //-
		keyCodes.put("+", 78 ); //+  
		keyCodes.put("/", 53); ///
		
		keyCodes.put("q", 16 );
		keyCodes.put("w", 17 );
		keyCodes.put("e", 18 );
		keyCodes.put("r", 19 );
		keyCodes.put("t", 20 );
		keyCodes.put("y", 21 );
		keyCodes.put("u", 22 );
		keyCodes.put("i", 23 );
		keyCodes.put("o", 24 );
		keyCodes.put("p", 25 ); 
		
		keyCodes.put("a", 30 );
		keyCodes.put("s", 31 );
		keyCodes.put("d", 32 );
		keyCodes.put("f", 33 );
		keyCodes.put("g", 34 );
		keyCodes.put("h", 35 );
		keyCodes.put("j", 36 );
		keyCodes.put("k", 37 );
		keyCodes.put("l", 38 );
		keyCodes.put("z", 44 );
		
		keyCodes.put("x", 45 );
		keyCodes.put("c", 46 );
		keyCodes.put("v", 47 );
		keyCodes.put("b", 48 );
		keyCodes.put("n", 49 );
		keyCodes.put("m", 50 );
	}
	
}
