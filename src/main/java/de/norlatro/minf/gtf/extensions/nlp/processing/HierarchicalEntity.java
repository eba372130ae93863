package de.norlatro.minf.gtf.extensions.nlp.processing;

import de.norlatro.minf.gtf.extensions.nlp.model.core.Token;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the entity tree that CorrelationDetectorImpl builds from a parse tree: an entity or a
 * grouping node, its syntactic category and the context tokens around it. Children stay null
 * until the first one is added.
 */
public class HierarchicalEntity {
	private DetectedEntity wrappedEntity;
	private String category;
	private List<Token> contextTokens;
	private List<HierarchicalEntity> children;
	
	public DetectedEntity getWrappedEntity() {
		return wrappedEntity;
	}
	public void setWrappedEntity(DetectedEntity wrappedEntity) {
		this.wrappedEntity = wrappedEntity;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public List<Token> getContextTokens() {
		return contextTokens;
	}
	public void setContextTokens(List<Token> contextTokens) {
		this.contextTokens = contextTokens;
	}
	public List<HierarchicalEntity> getChildren() {
		return children;
	}
	
	public void addChild(HierarchicalEntity child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}
	
	public boolean hasChildren() {
		return children != null && !children.isEmpty();
	}
}
