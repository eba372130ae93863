package de.norlatro.minf.gtf.exceptions;

/**
 * A command failed while it ran.
 */
public class CommandExecutionException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommandExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
