/*
 * Exception for failures in NLP processing; the entity-adding methods of Claim and
 * EntityCorrelation throw it with a null cause.
 */
package de.norlatro.minf.gtf.extensions.nlp.exceptions;

import de.norlatro.minf.gtf.exceptions.CommandExecutionException;

public class NlpProcessingException extends CommandExecutionException {

	private static final long serialVersionUID = -7897928088033257820L;

	public NlpProcessingException(String message, Throwable source) {
		super(message, source);
	}
	
}
