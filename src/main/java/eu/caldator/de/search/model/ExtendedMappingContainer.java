package eu.caldator.de.search.model;

import de.norlatro.minf.dme.model.base.Grammar;
import de.norlatro.minf.dme.model.base.Identifiable;
import de.norlatro.minf.dme.model.base.Mapping;

import java.util.Map;

import lombok.Data;

/**
 * A mapping with its grammars, flagged by a sync as new, updated or deleted.
 */
@Data
public class ExtendedMappingContainer implements Identifiable {
	private Mapping mapping;
	private Map<String, Grammar> grammars;
	private boolean isNew;
	private boolean isUpdated;
	private boolean isDeleted;
	
	@Override
	public String getId() {
		return mapping == null ? null : mapping.getId();
	}
}
