/*
 * Lazily created shared factory whose createList hands out a new empty raw ArrayList on every
 * call.
 */
package app.client2;

import java.util.ArrayList;

public class ListFactory {
	
	public static ListFactory instance;
	
	public ArrayList createList() {
		return new ArrayList();
	}

	public static ListFactory getInstance()
	{
		if (instance == null) {
			instance = new ListFactory();
		}
		return instance;
	}
}
