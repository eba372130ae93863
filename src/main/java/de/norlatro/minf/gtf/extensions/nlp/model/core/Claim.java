/*
 * Models a claim as three entity slots, subject, location and temporal, plus the token layers and
 * closed flag inherited from ContextualElement. Flags on the claim scale its confidence. Slots are
 * filled by type dispatch in addEntity and addEntityIfMissing, or copied from another claim by
 * mergeEntitiesAndContext and merge. getRelation compares two claims slot by slot, and
 * getEntityBounds and getAllTokens project the slots and layers onto character spans and tokens.
 * Methods that check isClosed do nothing once the claim is closed.
 */
package de.norlatro.minf.gtf.extensions.nlp.model.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norlatro.minf.gtf.extensions.nlp.exceptions.NlpProcessingException;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;
import de.norlatro.minf.gtf.model.entity.location.LocationEntity;
import de.norlatro.minf.gtf.model.entity.subject.SubjectEntity;
import de.norlatro.minf.gtf.model.entity.temporal.IntervalEntityImpl;
import de.norlatro.minf.gtf.model.entity.temporal.TemporalEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Claim extends ContextualElement {
	
	public enum ClaimRelation { EQUAL, UNEQUAL, MERGABLE }
	
	private SubjectEntity subject;
	private LocationEntity location;
	private TemporalEntity temporal;
	
	private List<ClaimFlag> flags;
	
	public SubjectEntity getSubject() {
		return subject;
	}
	public void setSubject(SubjectEntity subject) {
		this.subject = subject;
	}
	public LocationEntity getLocation() {
		return location;
	}
	public void setLocation(LocationEntity location) {
		this.location = location;
	}
	public TemporalEntity getTemporal() {
		return temporal;
	}
	public void setTemporal(TemporalEntity temporal) {
		this.temporal = temporal;
	}
	
	public Claim() { }
	/**
	 * Each entity goes through addEntity, so an entity of an unsupported type aborts construction
	 * with NlpProcessingException.
	 */
	public Claim(DetectedEntity... entities) throws NlpProcessingException {
		if (entities.length>0) {
			for (DetectedEntity e : entities) {
				addEntity(e);
			}
		}
		
	}
	
	/**
	 * Product of all flag factors, starting at 1.0; flags of 0.8 and 0.5 give 0.4, and no flags
	 * give 1.0.
	 */
	public double getConfidence() {
		double confidence = 1.0;
		if (flags != null) {
			for (ClaimFlag flag : flags) {
				confidence *= flag.getConfidenceFactor();
			}
		}
		return confidence;
	}
	public void setConfidence(double confidence) { }
	
	public List<ClaimFlag> getFlags() {
		return flags;
	}
	public void setFlags(List<ClaimFlag> flags) {
		this.flags = flags;
	}
	
	/**
	 * Excluded from Jackson serialization; true only when all three slots are set.
	 */
	@JsonIgnore
	public boolean isComplete() {
		return subject!=null && location!=null && temporal!=null;
	}
	@JsonIgnore
	public boolean isValid() {
		// Valid unless some flag has kind INVALID; other flags only lower confidence.
		return flags==null || flags.stream().noneMatch(f -> f.getFlag()==ClaimFlag.CLAIM_FLAGS.INVALID);
	}
	
	
	public void addEntity(DetectedEntity e) throws NlpProcessingException {
		if (isClosed()) {
			return;
		}
		innerAddEntity(e, false);
	}
	
	/**
	 * The token layer is appended only after the entity was stored without an exception.
	 */
	public void addEntityIfMissing(DetectedEntity e, List<Token> descriptiveTokens) throws NlpProcessingException {
		if (isClosed()) {
			return;
		}
		innerAddEntity(e, true);
		addDescriptiveTokenLayer(descriptiveTokens);
	}
	
	private void innerAddEntity(DetectedEntity e, boolean missingOnly) throws NlpProcessingException {
		if (isClosed()) {
			return;
		}
		
		// Type tests run temporal, then location, then subject. When missingOnly is true and the
		// matching slot is already filled, the condition fails and the chain reaches the
		// exception.
		if (e instanceof TemporalEntity && (getTemporal()==null || !missingOnly)) {
			setTemporal((TemporalEntity) e);
		} else if (e instanceof LocationEntity && (getLocation()==null || !missingOnly)) {
			setLocation((LocationEntity) e);
		} else if (e instanceof SubjectEntity && (getSubject()==null || !missingOnly)) {
			setSubject((SubjectEntity) e);
		} else {
			throw new NlpProcessingException(String.format("Unknown entity of class [%s]", e.getClass()), null);
		}
	}
		
	
	/**
	 * For another Claim only empty slots are filled, and token layers are merged only if some slot
	 * was filled; the result says whether anything was filled. Any other context just has its
	 * layers appended and yields true. A closed claim returns false.
	 */
	public boolean mergeEntitiesAndContext(ContextualElement ctx) {
		if (isClosed()) {
			return false;
		}
		if (ctx instanceof Claim) {
			Claim claim = (Claim) ctx;
			boolean filled = false;
			
			if (getTemporal()==null && claim.getTemporal()!=null) {
				filled = true;
				setTemporal(claim.getTemporal());
			}
			if (getLocation()==null && claim.getLocation()!=null) {
				filled = true;
				setLocation(claim.getLocation());
			}
			if (getSubject()==null && claim.getSubject()!=null) {
				filled = true;
				setSubject(claim.getSubject());
			}
			
			if (filled) {
				mergeDescriptiveTokenLayers(claim.getDescriptiveTokenQueue());
				return true;
			} else {
				return false;
			}
		} else {
			addDescriptiveTokenLayer(ctx.getDescriptiveTokenQueue());
			return true;
		}
	}
	@Override
	public boolean isEntityEqual(ContextualElement ctx) {
		if (!(ctx instanceof Claim)) {
			return false;
		}
		Claim claim = (Claim)ctx;
		
		// Compares by reference, not by getIsSame, so two distinct entity objects count as
		// different.
		if (getLocation()!=claim.getLocation()) {
			return false;
		}
		if (getSubject()!=claim.getSubject()) {
			return false;
		}
		if (getTemporal()!=claim.getTemporal()) {
			return false;
		}
		return true;
	}
	
	/**
	 * charMin starts at Integer.MAX_VALUE and charMax at 0, so a claim with no entities and no
	 * tokens reports that pair. A present location sets both ends directly; the subject, the
	 * temporal and every token in every layer can only widen them. E.g. location 10..15 and
	 * subject 3..8 give 3..15.
	 */
	public CharBounds getEntityBounds() {
		CharBounds bounds = new CharBounds();
		bounds.setCharMin(Integer.MAX_VALUE);
		
		if (getLocation()!=null) {
			bounds.setCharMin(getLocation().getCharIndexBegin());
			bounds.setCharMax(getLocation().getCharIndexEnd());
		}
		if (getSubject()!=null) {
			if (bounds.getCharMin()>getSubject().getCharIndexBegin()) {
				bounds.setCharMin(getSubject().getCharIndexBegin());
			}
			if (bounds.getCharMax()<getSubject().getCharIndexEnd()) {
				bounds.setCharMax(getSubject().getCharIndexEnd());
			}
		}
		if (getTemporal()!=null) {
			if (bounds.getCharMin()>getTemporal().getCharIndexBegin()) {
				bounds.setCharMin(getTemporal().getCharIndexBegin());
			}
			if (bounds.getCharMax()<getTemporal().getCharIndexEnd()) {
				bounds.setCharMax(getTemporal().getCharIndexEnd());
			}
		}
		if (getDescriptiveTokenQueue()!=null) {
			for (List<Token> tokenlist : getDescriptiveTokenQueue()) {				
				for (Token t : tokenlist) {
					if (bounds.getCharMin()>t.getCharOffsetBegin()) {
						bounds.setCharMin(t.getCharOffsetBegin());
					}
					if (bounds.getCharMax()<t.getCharOffsetEnd()) {
						bounds.setCharMax(t.getCharOffsetEnd());
					}
				}
			}
		}
		return bounds;
	}
	
	public void addFlag(ClaimFlag flag) {
		if (getFlags()==null) {
			flags = new ArrayList<>();
		}
		flags.add(flag);
	}
	
	/**
	 * Returns UNEQUAL at the first unequal slot, in the order location, subject; otherwise the
	 * temporal comparison is the result. So a MERGABLE location with EQUAL subject and temporal
	 * yields EQUAL.
	 */
	public ClaimRelation getRelation(Claim cComp) {
		ClaimRelation rel;
		
		rel = compareEntity(getLocation(), cComp.getLocation());
		if (rel==ClaimRelation.UNEQUAL) {
			return ClaimRelation.UNEQUAL;
		}
		
		rel = compareEntity(getSubject(), cComp.getSubject());
		if (rel==ClaimRelation.UNEQUAL) {
			return ClaimRelation.UNEQUAL;
		}
		
		return compareEntity(getTemporal(), cComp.getTemporal());
	}
	
	
	public ClaimRelation compareEntity(DetectedEntity eThis, DetectedEntity eCompare) {
		if (eThis==null && eCompare==null) {
			return ClaimRelation.EQUAL;
		}
		
		// Exactly one side present counts as mergeable.
		if ((eThis==null && eCompare!=null) || (eThis!=null && eCompare==null)) {
			return ClaimRelation.MERGABLE;
		}
		
		if (eThis.getIsSame(eCompare)) {
			return ClaimRelation.EQUAL;
		}
		
		return ClaimRelation.UNEQUAL;		
	}
	
	
	/**
	 * Unlike mergeEntitiesAndContext, this ignores the closed flag. Layers beyond this claim's
	 * count are appended as the same list objects, so both claims then share them. Layers at
	 * shared indices gain only the tokens that equals finds missing.
	 */
	public void merge(Claim claim) {
		if (getSubject()==null) {
			setSubject(claim.getSubject());
		}
		if (getLocation()==null) {
			setLocation(claim.getLocation());
		}
		if (getTemporal()==null) {
			setTemporal(claim.getTemporal());
		}
		if (claim.getDescriptiveTokenQueue()!=null) {
			if (getDescriptiveTokenQueue()==null) {
				setDescriptiveTokenQueue(new LinkedList<List<Token>>());
			}
			for (int i=0; i<claim.getDescriptiveTokenQueue().size(); i++) {
				if (i>=getDescriptiveTokenQueue().size()) {
					getDescriptiveTokenQueue().add(claim.getDescriptiveTokenQueue().get(i));
				} else {
					for(Token t : claim.getDescriptiveTokenQueue().get(i)) {
						if (!getDescriptiveTokenQueue().get(i).contains(t)) {
							getDescriptiveTokenQueue().get(i).add(t);
						}
					}
				}
			}
		}
		
	}
	
	public List<Token> getAllTokens() {
		List<Token> tokens = new ArrayList<>();
		
		if (getSubject()!=null) {
			// Each entity becomes a new token built from its char indices and caption, labelled
			// I-SUBJ, I-LOC or I-TEMP.
			tokens.add(new Token(getSubject().getCharIndexBegin(), getSubject().getCharIndexEnd(), getSubject().getCaption(), "I-SUBJ"));
		}
		if (getLocation()!=null) {
			tokens.add(new Token(getLocation().getCharIndexBegin(), getLocation().getCharIndexEnd(), getLocation().getCaption(), "I-LOC"));
		}
		
		
		if (getTemporal()!=null) {
			// An interval contributes one token per enclosed temporal entity instead of itself,
			// and none when its enclosed list is null.
			if (IntervalEntityImpl.class.isAssignableFrom(getTemporal().getClass())) {
				IntervalEntityImpl ivl = (IntervalEntityImpl) getTemporal();
				if (ivl.getEnclosedTemporalEntities()!=null) {
					for (TemporalEntity te : ivl.getEnclosedTemporalEntities()) {
						tokens.add(new Token(te.getCharIndexBegin(), te.getCharIndexEnd(), te.getCaption(), "I-TEMP"));
					}
				}
			} else {
				tokens.add(new Token(getTemporal().getCharIndexBegin(), getTemporal().getCharIndexEnd(), getTemporal().getCaption(), "I-TEMP"));
			}
		}
		
		// Only the first descriptive layer is included, and null entries in it are skipped.
		if (getDescriptiveTokenQueue()!=null && getDescriptiveTokenQueue().size()>0) {
			for (Token t : getDescriptiveTokenQueue().get(0)) {
				if (t!=null) {
					tokens.add(t);
				}
			}
		}
		
		return tokens;
	}

	
}
