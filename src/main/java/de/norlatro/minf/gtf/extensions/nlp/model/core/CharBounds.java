/*
 * Inclusive character range, used to test whether a claim's span overlaps another span.
 */
package de.norlatro.minf.gtf.extensions.nlp.model.core;

public class CharBounds {
	private int charMin;
	private int charMax;
	
	public int getCharMin() {
		return charMin;
	}
	public void setCharMin(int charMin) {
		this.charMin = charMin;
	}
	public int getCharMax() {
		return charMax;
	}
	public void setCharMax(int charMax) {
		this.charMax = charMax;
	}
	
	/**
	 * True when either endpoint of this range lies inside the argument's inclusive range; e.g.
	 * 5..10 against 8..20 matches because 10 falls in 8..20. A null argument gives false.
	 */
	public boolean intersect(CharBounds entityBounds) {
		if (entityBounds == null) {
			return false;
		}
		if ( (charMin>=entityBounds.getCharMin() && charMin<=entityBounds.getCharMax())
				|| (charMax>=entityBounds.getCharMin() && charMax<=entityBounds.getCharMax()) ) {
			return true;
		}
		return false;
	}
}
