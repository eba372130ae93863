/*
 * Holds one concatenated text block and the wiki links found in it, mapped to the JSON fields
 * Textblock and Wikilinks.
 */
package de.norlatro.minf.gtf.extensions.wiki.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON properties are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Wikiconcat {
	@JsonProperty("Textblock")
	private String textblock;
	@JsonProperty("Wikilinks")
	private List<Wikilink> links;
	
	public String getTextblock() {
		return textblock;
	}
	public void setTextblock(String textblock) {
		this.textblock = textblock;
	}
	public List<Wikilink> getLinks() {
		return links;
	}
	public void setLinks(List<Wikilink> links) {
		this.links = links;
	}
}
