/*
 * Groups detected entities by type in separate lists, along with descriptive tokens and the claims
 * derived from them. Groups are linked into a tree through parent, sub-correlation and
 * previous/next sibling references. The constructor creates every list empty, which hasEntities
 * and hasClaims rely on unless a setter puts null in their place. The links are plain fields: each
 * setter assigns only its own reference and sets no back-link, so callers wire both directions.
 */
package de.norlatro.minf.gtf.extensions.nlp.model.core;

import de.norlatro.minf.gtf.extensions.nlp.exceptions.NlpProcessingException;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;
import de.norlatro.minf.gtf.model.entity.location.LocationEntity;
import de.norlatro.minf.gtf.model.entity.subject.SubjectEntity;
import de.norlatro.minf.gtf.model.entity.temporal.TemporalEntity;

import java.util.ArrayList;
import java.util.List;

public class EntityCorrelation {
	private List<TemporalEntity> temporalEntities;
	private List<SubjectEntity> subjectEntities;
	private List<LocationEntity> locationEntities;
	
	private EntityCorrelation parentCorrelation;
	private EntityCorrelation prevSiblingCorrelation;
	private EntityCorrelation nextSiblingCorrelation;
	/**
	 * Child groups; the list starts empty and is filled only through getSubCorrelations or
	 * setSubCorrelations.
	 */
	private List<EntityCorrelation> subCorrelations;
	
	private List<Token> descriptiveTokens;
	
	/**
	 * Claims found for this group; hasClaims reports whether any exist.
	 */
	private List<Claim> detectedClaims;
	
	public EntityCorrelation() {
		this.temporalEntities = new ArrayList<TemporalEntity>();
		this.subjectEntities = new ArrayList<SubjectEntity>();
		this.locationEntities = new ArrayList<LocationEntity>();
		
		this.subCorrelations = new ArrayList<EntityCorrelation>();
		this.descriptiveTokens = new ArrayList<Token>();
		
		this.detectedClaims = new ArrayList<Claim>();
	}
	
	public List<TemporalEntity> getTemporalEntities() {
		return temporalEntities;
	}
	public void setTemporalEntities(List<TemporalEntity> temporalEntities) {
		this.temporalEntities = temporalEntities;
	}
	public List<SubjectEntity> getSubjectEntities() {
		return subjectEntities;
	}
	public void setSubjectEntities(List<SubjectEntity> subjectEntities) {
		this.subjectEntities = subjectEntities;
	}
	public List<LocationEntity> getLocationEntities() {
		return locationEntities;
	}
	public void setLocationEntities(List<LocationEntity> locationEntities) {
		this.locationEntities = locationEntities;
	}
	public EntityCorrelation getParentCorrelation() {
		return parentCorrelation;
	}
	public void setParentCorrelation(EntityCorrelation parentCorrelation) {
		this.parentCorrelation = parentCorrelation;
	}
	public EntityCorrelation getPrevSiblingCorrelation() {
		return prevSiblingCorrelation;
	}
	public void setPrevSiblingCorrelation(EntityCorrelation prevSiblingCorrelation) {
		this.prevSiblingCorrelation = prevSiblingCorrelation;
	}
	public EntityCorrelation getNextSiblingCorrelation() {
		return nextSiblingCorrelation;
	}
	public void setNextSiblingCorrelation(EntityCorrelation nextSiblingCorrelation) {
		this.nextSiblingCorrelation = nextSiblingCorrelation;
	}
	public List<EntityCorrelation> getSubCorrelations() {
		return subCorrelations;
	}
	public void setSubCorrelations(List<EntityCorrelation> subCorrelations) {
		this.subCorrelations = subCorrelations;
	}
	public List<Token> getDescriptiveTokens() {
		return descriptiveTokens;
	}
	public void setDescriptiveTokens(List<Token> descriptiveTokens) {
		this.descriptiveTokens = descriptiveTokens;
	}
	public List<Claim> getDetectedClaims() {
		return detectedClaims;
	}
	public void setDetectedClaims(List<Claim> detectedClaims) {
		this.detectedClaims = detectedClaims;
	}
	
	/**
	 * True when any of the three entity lists is non-empty; descriptive tokens and claims are not
	 * counted.
	 */
	public boolean hasEntities() {
		return (temporalEntities.size() > 0 || subjectEntities.size()>0 || locationEntities.size()>0);
	}
	public boolean hasClaims() {
		return (this.detectedClaims.size()>0);
	}
	
	
	/**
	 * Type tests run temporal first, then location, then subject, so an entity of several of these
	 * types lands only in the first matching list. Duplicates are kept, and any other type throws
	 * NlpProcessingException.
	 */
	public void addEntity(DetectedEntity e) throws NlpProcessingException {
		if (e instanceof TemporalEntity) {
			temporalEntities.add((TemporalEntity) e);
		} else if (e instanceof LocationEntity) {
			locationEntities.add((LocationEntity) e);
		} else if (e instanceof SubjectEntity) {
			subjectEntities.add((SubjectEntity) e);
		} else {
			throw new NlpProcessingException(String.format("Unknown entity of class [%s]", e.getClass()), null);
		}
	}
	
	public void importMissingEntities(EntityCorrelation c) {
		// Does nothing
	}
}
