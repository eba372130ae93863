package de.norlatro.minf.gtf.extensions.nlp.model.core;

import java.util.List;

/**
 * Claims found earlier in a part of a text, with their offsets relative to textOffset.
 */
public class ClaimSet {
	private int textOffset;
	private List<Claim> claims;
	
	public int getTextOffset() {
		return textOffset;
	}
	public void setTextOffset(int textOffset) {
		this.textOffset = textOffset;
	}
	public List<Claim> getClaims() {
		return claims;
	}
	public void setClaims(List<Claim> claims) {
		this.claims = claims;
	}
}
