/*
 * Syncs mappings in place. call reads the API list and keys it by id. It then walks
 * currentMappings and removes each matched id from that map, so whatever is left afterwards is
 * new. All results and flags live on the container list, and the sync listener hears whether the
 * run failed or finished. getImportMappingGrammars is a separate fetch of one mapping's grammars.
 */
package eu.caldator.de.search.api.client;

import de.norlatro.minf.dme.model.base.Grammar;
import de.norlatro.minf.dme.model.base.Mapping;

import eu.caldator.de.search.api.client.base.BaseApiClientImpl;
import eu.caldator.de.search.config.nested.DmeConfigProperties;
import eu.caldator.de.search.model.ExtendedMappingContainer;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Compares the current mappings with those of the DME API: a current mapping gone from the API is
 * marked deleted, one with another stamp updated, one with the same stamp neither new nor updated,
 * and each API mapping not among them is added as new.
 */
public class DmeMappingClient extends BaseApiClientImpl<DmeConfigProperties, ExtendedMappingContainer> {
	private final ObjectMapper objectMapper = new ObjectMapper();
	private List<ExtendedMappingContainer> currentMappings;
	
	public DmeMappingClient(DmeConfigProperties apiConfig) {
		super(apiConfig);
	}
	
	public List<ExtendedMappingContainer> getCurrentMappings() {
		return currentMappings;
	}
	public void setCurrentMappings(List<ExtendedMappingContainer> currentMappings) {
		this.currentMappings = currentMappings;
	}

	@Override
	public Boolean call() {
		try {
			// A LinkedHashMap keeps the API's order, so new mappings are appended in that order. A
			// repeated id keeps its first position but takes the later object.
			Map<String, Mapping> apiMappings = new LinkedHashMap<>();
			for (Mapping m : objectMapper.readValue(new URL(apiConfig.getMappingsUrl()), Mapping[].class)) {
				apiMappings.put(m.getId(), m);
			}
			logger.info(String.format("Read %s mappings from DME API", apiMappings.size()));
			if (currentMappings == null) {
				currentMappings = new ArrayList<>();
			}
			for (ExtendedMappingContainer current : currentMappings) {
				// Removing rather than getting leaves only the unmatched API mappings for the loop
				// below. Example: current {a, b} and API {b, c} give a deleted, b compared and c
				// added as new.
				Mapping apiMapping = apiMappings.remove(current.getId());
				// The new and updated marks are cleared on each run, so they describe only this
				// sync.
				current.setNew(false);
				current.setUpdated(false);
				if (apiMapping == null) {
					current.setDeleted(true);
				} else if (!Objects.equals(apiMapping.getLastChanged(), current.getMapping().getLastChanged())) {
					current.setMapping(apiMapping);
					current.setUpdated(true);
				}
			}
			for (Mapping apiMapping : apiMappings.values()) {
				ExtendedMappingContainer added = new ExtendedMappingContainer();
				added.setMapping(apiMapping);
				added.setNew(true);
				currentMappings.add(added);
			}
		} catch (Exception e) {
			logger.error("Failed to synchronize mappings with DME API", e);
			if (getSyncListener() != null) {
				getSyncListener().notifyError(this);
			}
			return false;
		}
		// The finished call sits after the try, so it runs only when every step above succeeded.
		if (getSyncListener() != null) {
			getSyncListener().notifyFinished(this);
		}
		return true;
	}
	
	/**
	 * The grammars URL carries a %s, which is filled here with the mapping id. The result is keyed
	 * by grammar id in API order, and read or parse errors go to the caller.
	 */
	public Map<String, Grammar> getImportMappingGrammars(String mappingId) throws IOException {
		Map<String, Grammar> grammars = new LinkedHashMap<>();
		for (Grammar g : objectMapper.readValue(new URL(String.format(apiConfig.getMappingGrammarsUrl(), mappingId)), Grammar[].class)) {
			grammars.put(g.getId(), g);
		}
		return grammars;
	}
}
