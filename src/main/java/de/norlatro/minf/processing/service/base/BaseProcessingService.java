package de.norlatro.minf.processing.service.base;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each service gets its own uuid when it is made; the listener is optional.
 */
@lombok.Getter
@lombok.Setter
public abstract class BaseProcessingService {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private final UUID uuid = UUID.randomUUID();
	private ProcessingListener listener;
}
