/*
 * Holds one link read from JSON whose keys are capitalised, such as Textmatch and Link; keys the
 * class does not know are skipped rather than rejected.
 */
package de.norlatro.minf.gtf.extensions.wiki.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A link's text and target and, once matched in a text block, the inclusive offsets of its text
 * there.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Wikilink {
	@JsonProperty("Textmatch")
	private String textmatch;
	@JsonProperty("Link")
	private String link;
	/**
	 * Both offsets are plain ints, so a JSON object without them leaves them at 0, which looks the
	 * same as a match at the very start.
	 */
	@JsonProperty("CharOffsetBegin")
	private int charOffsetBegin;
	@JsonProperty("CharOffsetEnd")
	private int charOffsetEnd;
	
	public String getTextmatch() {
		return textmatch;
	}
	public void setTextmatch(String textmatch) {
		this.textmatch = textmatch;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public int getCharOffsetBegin() {
		return charOffsetBegin;
	}
	public void setCharOffsetBegin(int charOffsetBegin) {
		this.charOffsetBegin = charOffsetBegin;
	}
	public int getCharOffsetEnd() {
		return charOffsetEnd;
	}
	public void setCharOffsetEnd(int charOffsetEnd) {
		this.charOffsetEnd = charOffsetEnd;
	}
}
