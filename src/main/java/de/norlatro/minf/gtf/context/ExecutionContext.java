package de.norlatro.minf.gtf.context;

/**
 * The context a command runs in; the commands here read nothing of it.
 */
public class ExecutionContext {
}
