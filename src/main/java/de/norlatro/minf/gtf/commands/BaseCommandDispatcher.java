package de.norlatro.minf.gtf.commands;

/**
 * The base of the extensions' command dispatchers.
 */
public abstract class BaseCommandDispatcher {
}
