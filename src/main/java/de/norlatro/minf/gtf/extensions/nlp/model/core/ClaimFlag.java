/*
 * Pairs a flag kind with a confidence factor. Claim.getConfidence multiplies the factors of all
 * its flags, and Claim.isValid turns false once any flag has kind INVALID.
 */
package de.norlatro.minf.gtf.extensions.nlp.model.core;

public class ClaimFlag {
	
	public enum CLAIM_FLAGS {LOCATION_MISSING, LOCATION_INVALID, LOCATION_INFERRED, LOCATION_AMBIGUITY, SUBJECT_MISSING, SUBJECT_INVALID, SUBJECT_INFERRED, SUBJECT_AMBIGUITY, TEMPORAL_MISSING, TEMPORAL_INVALID, TEMPORAL_INFERRED, TEMPORAL_AMBIGUITY, EVENT_MISSING, INTERSECTION, INVALID};
	
	private CLAIM_FLAGS flag;
	/**
	 * Multiplier on claim confidence; a ClaimFlag made with no arguments keeps 0.0 here, which
	 * drives the product to 0.0.
	 */
	private double confidenceFactor;
	
	public ClaimFlag() {}
	public ClaimFlag(CLAIM_FLAGS flag, double confidenceFactor) {
		this.flag = flag;
		this.confidenceFactor = confidenceFactor;
	}
	
	public CLAIM_FLAGS getFlag() {
		return flag;
	}
	public void setFlag(CLAIM_FLAGS flag) {
		this.flag = flag;
	}
	public double getConfidenceFactor() {
		return confidenceFactor;
	}
	public void setConfidenceFactor(double confidenceFactor) {
		this.confidenceFactor = confidenceFactor;
	}
}
