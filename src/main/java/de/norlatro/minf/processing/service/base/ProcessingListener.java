package de.norlatro.minf.processing.service.base;

import java.util.UUID;

/**
 * Hears of a processing service's start and of its end, by the service's uuid.
 */
public interface ProcessingListener {
	public void start(UUID uuid);
	public void finished(UUID uuid);
	public void error(UUID uuid);
}
