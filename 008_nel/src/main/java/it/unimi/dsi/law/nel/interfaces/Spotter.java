package it.unimi.dsi.law.nel.interfaces;

import it.unimi.dsi.lang.FlyweightPrototype;

import java.io.IOException;

/** A tool that works as a flyweight prototype and that is able to split
 *  a text into tokens with mentions.
 *
 */
public interface Spotter extends FlyweightPrototype<Spotter> {
	/** Spots mentions in a string.
	 *
	 * @param text a string.
	 * @return the resulting document.
	 * @throws IOException if an I/O exception occurs.
	 */
	public Document spot(String text) throws IOException;
}
