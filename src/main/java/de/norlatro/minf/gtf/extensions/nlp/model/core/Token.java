/*
 * Token holds one word's character span, its text label and its part-of-speech tag, built either
 * from a Stanford CoreLabel or from explicit values. equals and hashCode both use all four fields,
 * so list and hash lookups match tokens by full content. compareTo, by contrast, orders tokens by
 * begin offset alone.
 */
package de.norlatro.minf.gtf.extensions.nlp.model.core;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;

public class Token implements Comparable<Token> {

	private int charOffsetBegin;
	private int charOffsetEnd;
	private String label;
	private String pos;
	
	public Token() { }
	
	/**
	 * The offset annotations are unboxed into ints, so a label without them throws
	 * NullPointerException.
	 */
	public Token(CoreLabel l) {
		setLabel(l.value());
		// If the CoreLabel has no part-of-speech annotation, pos is left null, and equals and
		// hashCode both accept that.
		setPos(l.get(CoreAnnotations.PartOfSpeechAnnotation.class));
		setCharOffsetBegin(l.get(CoreAnnotations.CharacterOffsetBeginAnnotation.class));
		setCharOffsetEnd(l.get(CoreAnnotations.CharacterOffsetEndAnnotation.class));
	}
	
	public Token(int charOffsetBegin, int charOffsetEnd, String label, String pos) {
		this.charOffsetBegin = charOffsetBegin;
		this.charOffsetEnd = charOffsetEnd;
		this.label = label;
		this.pos = pos;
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
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getPos() {
		return pos;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Exact class check: a subclass instance never equals a Token.
		if (obj==null || !obj.getClass().equals(Token.class)) {
			return false;
		}
		Token tComp = (Token)obj;
		// A null label or pos matches only a null on the other token.
		if (
			(label==null ? tComp.getLabel()==null : label.equals(tComp.getLabel())) &&
			(pos==null ? tComp.getPos()==null : pos.equals(tComp.getPos())) &&
			charOffsetBegin==tComp.getCharOffsetBegin() && charOffsetEnd==tComp.getCharOffsetEnd() ) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same four fields as equals.
	 */
	@Override
	public int hashCode() {
		// Null fields add 0. With label and pos null, begin 3 and end 8, the steps give 341,
		// 10574, 327802 and finally 10161862.
		int hashCode = 11;
		hashCode = 31 * hashCode + (label==null ? 0 : label.hashCode());
		hashCode = 31 * hashCode + charOffsetBegin;
		hashCode = 31 * hashCode + charOffsetEnd;
		hashCode = 31 * hashCode + (pos==null ? 0 : pos.hashCode());
		return hashCode;
	}

	@Override
	public int compareTo(Token tComp) {
		if (getCharOffsetBegin() < tComp.getCharOffsetBegin()) {
			return -1;
		} else if (getCharOffsetBegin() > tComp.getCharOffsetBegin()) {
			return 1;
		} else {
			return 0;
		}
	}
}
