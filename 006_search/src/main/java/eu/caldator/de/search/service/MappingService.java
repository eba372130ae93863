package eu.caldator.de.search.service;

import eu.caldator.de.search.model.ExtendedMappingContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's store of mappings, held in memory.
 */
public class MappingService {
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
}
