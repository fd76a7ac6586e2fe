package it.unimi.dsi.law.nel.interfaces;

import it.unimi.dsi.lang.FlyweightPrototype;

/** A tool that works as a flyweight prototype and that is able to choose
 *  among the possible candidate entities of an annotated document those
 *  most suitable for annotation.
 *
 */
public interface CandidateSelector extends FlyweightPrototype<CandidateSelector> {
	/** Selects for an annotated document the most valuable entity (null if none).
	 *
	 * @param document an annotated document
	 * @return an annotated document
	 */
	public AnnotatedDocument select(CandidateAnnotatedDocument document) throws Exception;
}
