/*
 * Declares the step that combines a parse Tree, detected entities and claim sets into one
 * HierarchicalEntity tree, which CorrelationDetectorImpl does by matching character offsets.
 */
package de.norlatro.minf.gtf.extensions.nlp.processing.base;

import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimSet;
import de.norlatro.minf.gtf.extensions.nlp.processing.HierarchicalEntity;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;

import edu.stanford.nlp.trees.Tree;

import java.util.List;

public interface EntityCorrelationDetector {
	public HierarchicalEntity findCorrelations(Tree tree, List<DetectedEntity> detectedEntities, List<ClaimSet> claimSets);
}
