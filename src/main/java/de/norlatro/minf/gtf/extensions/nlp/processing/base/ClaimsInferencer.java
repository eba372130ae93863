/*
 * Declares the claim steps: inferClaims derives Claim objects from a HierarchicalEntity tree, and
 * validateClaims checks a claim list against a FilterPerson.
 */
package de.norlatro.minf.gtf.extensions.nlp.processing.base;

import de.norlatro.minf.gtf.extensions.nlp.model.core.Claim;
import de.norlatro.minf.gtf.extensions.nlp.model.helper.FilterPerson;
import de.norlatro.minf.gtf.extensions.nlp.processing.HierarchicalEntity;

import java.util.List;

public interface ClaimsInferencer {
	public List<Claim> inferClaims(HierarchicalEntity entityTree);
	public void validateClaims(List<Claim> claims, FilterPerson person);
}
