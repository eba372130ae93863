package de.norlatro.minf.dme.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A grammar of the DME API, known here by its id.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown=true)
public class Grammar implements Identifiable {
	private String id;
}
