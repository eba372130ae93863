package de.norlatro.minf.gtf.model.entity;

import java.util.Objects;

/**
 * An entity found in a text: its caption and the character span it covers there.
 */
public abstract class DetectedEntity {
	private String caption;
	private int charIndexBegin;
	private int charIndexEnd;
	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public int getCharIndexBegin() {
		return charIndexBegin;
	}
	public void setCharIndexBegin(int charIndexBegin) {
		this.charIndexBegin = charIndexBegin;
	}
	public int getCharIndexEnd() {
		return charIndexEnd;
	}
	public void setCharIndexEnd(int charIndexEnd) {
		this.charIndexEnd = charIndexEnd;
	}
	
	/**
	 * True where the other entity is of the same class with the same caption.
	 */
	public boolean getIsSame(DetectedEntity other) {
		return other != null && getClass().equals(other.getClass()) && Objects.equals(caption, other.getCaption());
	}
}
