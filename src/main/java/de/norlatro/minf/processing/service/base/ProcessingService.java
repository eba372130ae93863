package de.norlatro.minf.processing.service.base;

/**
 * A processing job that runs once.
 */
public interface ProcessingService extends Runnable {
}
