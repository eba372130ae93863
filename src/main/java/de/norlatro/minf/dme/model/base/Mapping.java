package de.norlatro.minf.dme.model.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * A mapping of the DME API: its id and when it last changed; another stamp tells an update.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown=true)
public class Mapping implements Identifiable {
	private String id;
	private String lastChanged;
}
