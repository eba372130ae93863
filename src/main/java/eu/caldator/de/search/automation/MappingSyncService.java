/*
 * Runs a synchronization of mappings through the DME mapping client and applies the results
 * locally. Both call paths give the client every stored mapping and register this service as its
 * listener before starting it, either directly or on the base class's executor. When
 * notifyFinished is called, deleted mappings are removed from storage, and new or updated ones get
 * their import grammars fetched and stored. The remaining list is then passed to the super
 * service.
 */
package eu.caldator.de.search.automation;

import de.norlatro.minf.dme.model.base.Grammar;

import eu.caldator.de.search.api.client.DmeMappingClient;
import eu.caldator.de.search.api.client.base.ApiClient;
import eu.caldator.de.search.automation.base.BaseSyncService;
import eu.caldator.de.search.model.ExtendedMappingContainer;
import eu.caldator.de.search.service.GrammarService;
import eu.caldator.de.search.service.MappingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class MappingSyncService extends BaseSyncService<ExtendedMappingContainer, DmeMappingClient> {
	
	@Autowired private MappingService mappingService;
	@Autowired private GrammarService grammarService;

	public MappingSyncService() {
		super(DmeMappingClient.class);
	}
	
	@Override
	public Boolean call() {
		var client = createClientCallable();
		// Setup must finish before runSync or runAsync, because the run begins inside those calls.
		client.setCurrentMappings(mappingService.findAll());
		client.setSyncListener(this);
		return runSync(client);
	}
	
	@Override
	public Boolean callAsync() {
		var client = createClientCallable();
		client.setCurrentMappings(mappingService.findAll());
		client.setSyncListener(this);
		return runAsync(client);
	}
	
	@Override
	public void notifyFinished(ApiClient client) {
		logger.info("Mapping synchronization thread completed");
		DmeMappingClient dmeMappingClient = DmeMappingClient.class.cast(client);
		List<ExtendedMappingContainer> mappings = dmeMappingClient.getCurrentMappings();
		if (mappings!=null) {
			processSynchronizationResult(mappings, dmeMappingClient);
		}
		// Called last, so inProgress stays true while results are processed.
		super.notifyFinished(client);
	}

	private void processSynchronizationResult(List<ExtendedMappingContainer> mappings, DmeMappingClient client) {
		Map<String, Grammar> importGrammarsMap;
		// Deleted entries are collected and removed after the loop, since removing them during the
		// for-each would throw ConcurrentModificationException.
		List<ExtendedMappingContainer> deletedMappings = new ArrayList<>();
		
		for (ExtendedMappingContainer mapping : mappings) {
			try {
				if (mapping.isDeleted()) {
					mappingService.deleteMapping(mapping);
					deletedMappings.add(mapping);
				} else if (mapping.isNew() || mapping.isUpdated()) {
					importGrammarsMap = client.getImportMappingGrammars(mapping.getMapping().getId());
					if (importGrammarsMap!=null && importGrammarsMap.size()>0) {
						grammarService.importGrammars(importGrammarsMap);
					}
					// Set even when the map is null or empty, so the mapping carries the result of
					// the latest fetch.
					mapping.setGrammars(importGrammarsMap);
				}
			} catch (Exception e) {
				logger.error(String.format("Failed to process imported mapping [%s]", mapping.getId()), e);
				// A failure reports an error with no entity list, and the loop goes on with the
				// next mapping.
				notifySuperServiceFailed(null);
			}
		}
		mappings.removeAll(deletedMappings);
		logger.info("Mapping synchronization updates processed");
		// Success is reported even after failures; for example, three mappings with one deleted
		// yield a list of two.
		notifySuperServiceSucceeded(mappings);
	}
}
