package de.norlatro.minf.dme.model.base;

/**
 * Anything of the DME model that has an id.
 */
public interface Identifiable {
	public String getId();
}
