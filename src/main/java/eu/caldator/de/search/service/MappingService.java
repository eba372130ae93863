package eu.caldator.de.search.service;

import de.norlatro.minf.dme.model.base.Identifiable;

import eu.caldator.de.search.automation.base.ListeningSyncService;
import eu.caldator.de.search.automation.base.SuperSyncService;
import eu.caldator.de.search.model.ExtendedMappingContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's store of mappings, held in memory; each finished sync replaces its content.
 */
public class MappingService implements SuperSyncService {
	private static final Logger logger = LoggerFactory.getLogger(MappingService.class);
	private final List<ExtendedMappingContainer> mappings = new CopyOnWriteArrayList<>();
	
	/**
	 * A new list each call, which the caller may change.
	 */
	public List<ExtendedMappingContainer> findAll() {
		return new ArrayList<>(mappings);
	}
	
	public void deleteMapping(ExtendedMappingContainer mapping) {
		mappings.remove(mapping);
	}
	
	/**
	 * Keeps the synced mappings, from which the sync service has taken out the deleted ones.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void notifyFinished(ListeningSyncService syncService, List<? extends Identifiable> syncedEntities) {
		mappings.clear();
		mappings.addAll((List<ExtendedMappingContainer>)syncedEntities);
	}
	
	@Override
	public void notifyError(ListeningSyncService syncService, List<? extends Identifiable> syncedEntities) {
		logger.error(String.format("Synchronization of [%s] failed", syncService.getClass().getSimpleName()));
	}
}
