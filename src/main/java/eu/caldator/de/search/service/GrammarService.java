/*
 * Keeps imported grammars in a concurrent map, so imports from several threads may overlap.
 */
package eu.caldator.de.search.service;

import de.norlatro.minf.dme.model.base.Grammar;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's store of grammars, held in memory by grammar id.
 */
public class GrammarService {
	private static final Logger logger = LoggerFactory.getLogger(GrammarService.class);
	private final Map<String, Grammar> grammars = new ConcurrentHashMap<>();
	
	public void importGrammars(Map<String, Grammar> importGrammars) {
		// A grammar with an id already present replaces the old one, and the rest stay.
		// ConcurrentHashMap rejects a null id or grammar by throwing.
		grammars.putAll(importGrammars);
		logger.info(String.format("Imported grammars %s", importGrammars.keySet()));
	}
}
