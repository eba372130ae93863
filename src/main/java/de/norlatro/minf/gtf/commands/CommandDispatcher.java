package de.norlatro.minf.gtf.commands;

import de.norlatro.minf.gtf.context.ExecutionContext;

/**
 * Runs a named command of an extension on its arguments.
 */
public interface CommandDispatcher {
	public Object executeDirect(String command, Object[] args, ExecutionContext executionContext);
}
