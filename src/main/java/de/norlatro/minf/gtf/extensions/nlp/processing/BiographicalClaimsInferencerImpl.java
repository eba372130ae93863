/*
 * Turns a tree of hierarchical entities into biographical claims that tie a subject to a location
 * and/or time. inferClaims walks the tree bottom-up through the mutually recursive collectClaims
 * and collectChildClaims, merging context elements into nearby claims. It then keeps only claims,
 * removes repeated descriptive tokens, adds flags, carries subjects forward in list order and
 * drops claims with neither time nor location. A second group of methods works on
 * EntityCorrelation trees: innerInferClaims links parents and siblings, and resolveClaims pairs
 * each subject with location and temporal entities, using character distance when several are
 * present.
 */
package de.norlatro.minf.gtf.extensions.nlp.processing;

import de.norlatro.minf.gtf.extensions.nlp.exceptions.NlpProcessingException;
import de.norlatro.minf.gtf.extensions.nlp.model.core.Claim;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimFlag;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimFlag.CLAIM_FLAGS;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ContextualElement;
import de.norlatro.minf.gtf.extensions.nlp.model.core.EntityCorrelation;
import de.norlatro.minf.gtf.extensions.nlp.model.core.Token;
import de.norlatro.minf.gtf.extensions.nlp.model.helper.FilterPerson;
import de.norlatro.minf.gtf.extensions.nlp.processing.base.ClaimsInferencer;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;
import de.norlatro.minf.gtf.model.entity.location.LocationEntity;
import de.norlatro.minf.gtf.model.entity.subject.SubjectEntity;
import de.norlatro.minf.gtf.model.entity.temporal.TemporalEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BiographicalClaimsInferencerImpl implements ClaimsInferencer {
	
	private static Logger logger = LoggerFactory.getLogger(BiographicalClaimsInferencerImpl.class);
	
	/**
	 * Returns null when the tree yields no elements or an NlpProcessingException is caught, and an
	 * empty list when no element is a Claim. evaluateClaims runs before inferSubject, so
	 * SUBJECT_MISSING reflects the subjects found in the text, not the inferred ones.
	 */
	@Override
	public List<Claim> inferClaims(HierarchicalEntity rootEntity) {
		try {
			List<ContextualElement> ctxElems = collectClaims(rootEntity);
			if (ctxElems == null) {
				return null;
			}
			List<Claim> result = new ArrayList<>();
			for (ContextualElement ctxE : ctxElems) {
				if (ctxE instanceof Claim) {
					result.add((Claim)ctxE);
				}
			}
			if (result.isEmpty()) {
				return result;
			}
			condenseContexts(result);
			evaluateClaims(result);
			inferSubject(result, null);
			return cleanup(result);
		} catch (NlpProcessingException e) {
			logger.error("Failed to infer claims", e);
			return null;
		}
	}
	
	/**
	 * Builds a new list holding claims with a temporal, a location or both; the input list is left
	 * unchanged.
	 */
	private List<Claim> cleanup(List<Claim> claims) {
		List<Claim> result = new ArrayList<>(claims.size());
		for (Claim c : claims) {
			if (c.getTemporal() != null || c.getLocation() != null) {
				result.add(c);
			}
		}
		return result;
	}
	
	/**
	 * Carries the last explicit, non-relative subject forward in list order. For claims [A with X,
	 * B without subject, C with relative subject], B receives X and C is made relative to X. A
	 * relative subject never becomes the current one, and with a null contextSubject a leading
	 * relative subject is set relative to null.
	 */
	private void inferSubject(List<Claim> result, SubjectEntity contextSubject) {
		SubjectEntity currentSubj = contextSubject;
		for (Claim c : result) {
			if (c.getSubject() == null && currentSubj != null) {
				c.setSubject(currentSubj);
				c.addFlag(new ClaimFlag(CLAIM_FLAGS.SUBJECT_INFERRED, 1.0));
			} else if (c.getSubject() != null && c.getSubject().isRelative()) {
				c.getSubject().setRelativeTo(currentSubj);
				c.addFlag(new ClaimFlag(CLAIM_FLAGS.SUBJECT_INFERRED, 1.0));
			} else if (c.getSubject() != null) {
				currentSubj = c.getSubject();
			}
		}
	}

	/**
	 * Each pair i<j is tested once and both sides are flagged, so a claim overlapping two others
	 * gets two INTERSECTION flags.
	 */
	private void evaluateClaims(List<Claim> claims) {
		if (claims == null) {
			return;
		}
		
		for (int i=0; i<claims.size(); i++) {
			
			if (claims.get(i).getTemporal() == null) {
				claims.get(i).addFlag(new ClaimFlag(CLAIM_FLAGS.TEMPORAL_MISSING, 1.0));
			}
			
			if (claims.get(i).getSubject() == null) {
				claims.get(i).addFlag(new ClaimFlag(CLAIM_FLAGS.SUBJECT_MISSING, 1.0));
			}
			
			if (claims.get(i).getLocation() == null) {
				claims.get(i).addFlag(new ClaimFlag(CLAIM_FLAGS.LOCATION_MISSING, 1.0));
			}
			
			for (int j=i+1; j<claims.size(); j++) {
				if (claims.get(i).getEntityBounds().intersect(claims.get(j).getEntityBounds())) {
					claims.get(i).addFlag(new ClaimFlag(CLAIM_FLAGS.INTERSECTION, 1.0));
					claims.get(j).addFlag(new ClaimFlag(CLAIM_FLAGS.INTERSECTION, 1.0));
				}
			}
		}
	}

	/**
	 * Works post-order: child elements come first and this node's own element is appended after
	 * them, which decides which neighbours are nearest during merging. Returns null only when the
	 * node has no wrapped entity, no context tokens and no child elements.
	 */
	private List<ContextualElement> collectClaims(HierarchicalEntity e) throws NlpProcessingException {
		List<ContextualElement> childElems = collectChildClaims(e);
		
		if (e.getWrappedEntity() == null && (e.getContextTokens() == null || e.getContextTokens().isEmpty())
			&& (childElems == null || childElems.isEmpty())) {
			return null;
		}
		// The closed state is applied only after merging at this level. Elements of an "S" node
		// still combine with each other, but at outer levels a closed claim no longer takes in
		// anything, and no claim takes in a closed claim.
		boolean close = (e.getCategory()!=null && e.getCategory().equals("S"));
		
		ContextualElement ctxElem = createContextualElement(e);
		if (childElems == null) {
			childElems = new ArrayList<>();
		}
		if (ctxElem != null) {
			childElems.add(ctxElem);
		}
		
		if (childElems != null && childElems.size()>1) {
			List<ContextualElement> removeElements = new ArrayList<>();
			
			// Reused for each distance step and holds at most the left and right neighbour.
			List<ContextualElement> compareElements = new ArrayList<>(2);
			
			for (int i=0; i<childElems.size(); i++) {
				if (childElems.get(i) instanceof Claim) {
					Claim childClaim = (Claim)childElems.get(i);
					
					// Begin merging with elements nearest to the current claim
					for (int j=1; (i-j>=0 || i+j<childElems.size()); j++) {
						// The distance loop runs until both ends of the list are passed. For
						// [context0, claim1, claim2] and i=1, step one offers context0 and then
						// claim2. Elements already scheduled for removal are still offered, so one
						// context element can feed several claims.
						compareElements.clear();
						if (i-j>=0) {
							compareElements.add(childElems.get(i-j));
						}
						if (i+j<childElems.size()) {
							compareElements.add(childElems.get(i+j));
						}
						for (int k=0; k<compareElements.size(); k++) {
							if (mergeContextElements(childClaim, compareElements.get(k))) {
								// A merged claim stays in the list because it is still its own
								// element; the final pass drops entity-equal repeats instead.
								if (!(compareElements.get(k) instanceof Claim)) {
									removeElements.add(compareElements.get(k));
								}
								
							}
						}
					}
				}
			}
			
			// Final cleanup
			for (int i=0; i<childElems.size(); i++) {
				// For every pair of entity-equal elements not yet removed, the earlier one is kept
				// and the later one removed.
				for (int j=i+1; j<childElems.size(); j++) {
					if (!removeElements.contains(childElems.get(i)) && !removeElements.contains(childElems.get(j))
						&& childElems.get(i).isEntityEqual(childElems.get(j))) {
						removeElements.add(childElems.get(j));
					}
				}
			}
			
			childElems.removeAll(removeElements);
		
		}
		
		
		
		if (close) {
			for (ContextualElement c : childElems) {
				c.setClosed(true);
			}
		}
		return childElems;
	}

	/**
	 * Gives a Claim for a wrapped entity, a plain ContextualElement when only context tokens
	 * exist, and null otherwise. Either element gets the context tokens as a descriptive layer.
	 */
	private ContextualElement createContextualElement(HierarchicalEntity e) throws NlpProcessingException {
		ContextualElement ctxElem = null;
		if (e.getWrappedEntity() != null) {
			ctxElem = new Claim(e.getWrappedEntity());
		} else if (e.getContextTokens() != null && !e.getContextTokens().isEmpty()) {
			ctxElem = new ContextualElement();
		}
		if (ctxElem != null) {
			
			ctxElem.addDescriptiveTokenLayer(e.getContextTokens());
		}
		return ctxElem;
	}

	/**
	 * Returns true when something was merged. Two claims merge only if both are open. A non-claim
	 * source merges into any open target, even if the source itself is closed.
	 */
	private boolean mergeContextElements(Claim mergeTarget, ContextualElement source) {
		if (source instanceof Claim) {
			if (mergeTarget.isClosed() || source.isClosed()) {
				return false;
			} else {
				mergeTarget.mergeEntitiesAndContext(source);
				return true;
			}
		} else {
			if (!mergeTarget.isClosed()) {
				mergeTarget.addDescriptiveTokenLayer(source.getDescriptiveTokenQueue());
				return true;
			}
			return false;			
		}
	}

	/**
	 * Concatenates the children's results in child order. Returns null, not an empty list, when
	 * there are no children or none yields elements.
	 */
	private List<ContextualElement> collectChildClaims(HierarchicalEntity e) throws NlpProcessingException {
		List<ContextualElement> ctxElems = null;
		if (e.hasChildren()) {
			for (HierarchicalEntity childE : e.getChildren()) {
				List<ContextualElement> childElems = collectClaims(childE);
				
				if (childElems != null) {
					if (ctxElems == null) {
						ctxElems = new ArrayList<>();
					}
					ctxElems.addAll(childElems);

				}
			}
		}
		return ctxElems;
	}

	private void condenseContexts(List<Claim> claims) {
		if (claims == null) {
			return;
		}
		for (Claim c : claims) {
			condenseContext(c);
		}
	}
	
	/**
	 * Each token stays only in the first layer where it occurs, judged by equals through contains.
	 * Layers left empty are dropped and the queue is replaced by a new LinkedList. Layers
	 * [[a,b],[b,c],[a]] become [[a,b],[c]].
	 */
	private void condenseContext(Claim c) {
		if (c == null || c.getDescriptiveTokenQueue() == null) {
			return;
		}
		
		List<Token> capturedTokens = new ArrayList<>();
		for (int i=0; i<c.getDescriptiveTokenQueue().size(); i++) {
			List<Token> retainTokens = new ArrayList<>();
			for (Token t : c.getDescriptiveTokenQueue().get(i)) {
				if (!capturedTokens.contains(t)) {
					capturedTokens.add(t);
					retainTokens.add(t);
				}
			}
			c.getDescriptiveTokenQueue().set(i, retainTokens);
		}
		
		LinkedList<List<Token>> descriptiveTokenQueue = c.getDescriptiveTokenQueue();
		c.setDescriptiveTokenQueue(new LinkedList<List<Token>>());
		for (List<Token> tokenQueue : descriptiveTokenQueue) {
			if (tokenQueue != null && tokenQueue.size()>0) {
				c.getDescriptiveTokenQueue().add(tokenQueue);
			}
		}
	}

	/**
	 * Sets the flags when a claim has none, otherwise appends to the existing list. validate
	 * returns a new empty list, so a claim with null flags ends up with an empty one.
	 */
	@Override
	public void validateClaims(List<Claim> claims, FilterPerson person) {
		if (claims != null) {
			for (Claim c : claims) {
				if (c.getFlags() == null) {
					c.setFlags(this.validate(c, person));
				} else {
					c.getFlags().addAll(this.validate(c, person));
				}
			}
		}
	}
	
	private List<ClaimFlag> validate(Claim c, FilterPerson person) {
		return new ArrayList<>();
	}	

	/**
	 * Gathers claims pre-order: a correlation's own detected claims, then those of each
	 * sub-correlation in turn.
	 */
	private List<Claim> collectClaims(EntityCorrelation ec) {
		List<Claim> result = new ArrayList<>();
		if (ec.getDetectedClaims() != null) {
			for (Claim c : ec.getDetectedClaims()) {
				result.add(c);
			}
		}
		if (ec.getSubCorrelations() != null) {
			for (EntityCorrelation childEc : ec.getSubCorrelations()) {
				result.addAll(collectClaims(childEc));
			}
		}
		return result;
	}
	
	/**
	 * Resolves this correlation before wiring its children. Each child gets its parent and sibling
	 * links before it is recursed into, so its own resolveClaims call can see them.
	 */
	private void innerInferClaims(EntityCorrelation ec) {
		resolveClaims(ec);
		
		if (ec.getSubCorrelations() != null) {
			for (int i=0; i<ec.getSubCorrelations().size(); i++) {
				ec.getSubCorrelations().get(i).setParentCorrelation(ec);
				if (i > 0) {
					ec.getSubCorrelations().get(i).setPrevSiblingCorrelation(ec.getSubCorrelations().get(i-1));
				}
				if (i < ec.getSubCorrelations().size()-1) {
					ec.getSubCorrelations().get(i).setNextSiblingCorrelation(ec.getSubCorrelations().get(i+1));
				}
				innerInferClaims(ec.getSubCorrelations().get(i));
			}
		}		
	}
	
	/**
	 * Does nothing when there are neither locations nor times, or when the subject list is null.
	 * For each subject: one location and one time give one claim. Several of either, with both
	 * present, go to renderClaims. Only locations give one claim per location, and only times one
	 * claim per time. Each call gets its own copy of the empty flags list.
	 */
	private void resolveClaims(EntityCorrelation ec) {
		if ((ec.getLocationEntities() == null || ec.getLocationEntities().size()==0)
				&& (ec.getTemporalEntities() == null || ec.getTemporalEntities().size()==0)) {
			return;
		}
		
		List<ClaimFlag> flags = new ArrayList<>();
		
		List<SubjectEntity> subjects = ec.getSubjectEntities();
		
		if (subjects != null) {
			for (SubjectEntity subject : subjects) {
				if (ec.getLocationEntities() != null && ec.getLocationEntities().size()>0) {
					if (ec.getTemporalEntities() != null && ec.getTemporalEntities().size()>0) {
						if (ec.getLocationEntities().size()==1 && ec.getTemporalEntities().size()==1) { // ONE - ONE
							addClaim(ec.getDetectedClaims(), subject, ec.getLocationEntities().get(0), ec.getTemporalEntities().get(0), ec.getDescriptiveTokens(), new ArrayList<ClaimFlag>(flags));
						} else { // ONE - MANY or MANY - MANY
							renderClaims(ec.getDetectedClaims(), subject, ec.getLocationEntities(), ec.getTemporalEntities(), ec.getDescriptiveTokens(), new ArrayList<ClaimFlag>(flags));
						}
					} else { // XXX - NO TIME
						for (LocationEntity eLoc : ec.getLocationEntities()) {
							addClaim(ec.getDetectedClaims(), subject, eLoc, null, ec.getDescriptiveTokens(), new ArrayList<ClaimFlag>(flags));
						}
					}
				} else if (ec.getTemporalEntities() != null && ec.getTemporalEntities().size()>0) { // XXX - NO LOCATION
					for (TemporalEntity eTime : ec.getTemporalEntities()) {
						addClaim(ec.getDetectedClaims(), subject, null, eTime, ec.getDescriptiveTokens(), new ArrayList<ClaimFlag>(flags));
					}
				}
			}
		}
	}
	
	/**
	 * Pairs each location with its closest time and each time with its closest location, then
	 * keeps one claim per distinct location/temporal pair. For L1 at 0–5, L2 at 50–55 and T1 at
	 * 10–14, the location pass gives (L1,T1) at distance 5 and (L2,T1) at 36. The time pass picks
	 * L1 again, which is a duplicate. All claims built here share the one flags list.
	 */
	private void renderClaims(List<Claim> claims, SubjectEntity eSubj, List<LocationEntity> locationEntities, 
			List<TemporalEntity> temporalEntities, List<Token> eventTokens, List<ClaimFlag> flags) {
		flags.add(new ClaimFlag(CLAIM_FLAGS.LOCATION_AMBIGUITY, 0.9));
		flags.add(new ClaimFlag(CLAIM_FLAGS.TEMPORAL_AMBIGUITY, 0.9));
		
		List<Claim> innerResult = new ArrayList<>();
		List<Claim> result = new ArrayList<>();
		
		for (LocationEntity eLoc : locationEntities) {
			TemporalEntity eTimeClosest = null;
			// The initial 0 is never compared because the first candidate is taken while the
			// closest is null. The strict comparison keeps the earlier candidate on ties.
			int d, currentClosestDistance = 0;
			for (TemporalEntity eTime : temporalEntities) {
				d = getDistance(eTime, eLoc);
				if (eTimeClosest == null || d < currentClosestDistance) {
					eTimeClosest = eTime;
					currentClosestDistance = d;
				}
			}
			if (eTimeClosest != null) {
				addClaim(innerResult, eSubj, eLoc, eTimeClosest, eventTokens, flags);
			}
		}
		
		for (TemporalEntity eTime : temporalEntities) {
			LocationEntity eLocClosest = null;
			int d, currentClosestDistance = 0;
			for (LocationEntity eLoc : locationEntities) {
				d = getDistance(eLoc, eTime);
				if (eLocClosest == null || d < currentClosestDistance) {
					eLocClosest = eLoc;
					currentClosestDistance = d;
				}
			}
			if (eLocClosest != null) {
				addClaim(innerResult, eSubj, eLocClosest, eTime, eventTokens, flags);
			}
		}

		boolean duplicate;
		for (Claim cPot : innerResult) {
			duplicate = false;
			for (Claim cExist : result) {
				if (cPot.getLocation().equals(cExist.getLocation()) && 
						cPot.getTemporal().equals(cExist.getTemporal())) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				result.add(cPot);
			}
		}
		
		claims.addAll(result);
	}
	
	/**
	 * Returns the character gap between two spans, and 0 when one ends where the other begins.
	 * Overlapping spans log a warning and return Integer.MAX_VALUE, so they lose to any
	 * non-overlapping candidate.
	 */
	private int getDistance(DetectedEntity e1, DetectedEntity e2) {
		if (e1.getCharIndexBegin() >= e2.getCharIndexEnd()) {
			return e1.getCharIndexBegin() - e2.getCharIndexEnd();
		}
		if (e1.getCharIndexEnd() <= e2.getCharIndexBegin()) {
			return e2.getCharIndexBegin() - e1.getCharIndexEnd();
		}
		logger.warn(String.format("Invalid overlap in detected entities [%s] and [%s]", e1.getCaption(), e2.getCaption()));
		return Integer.MAX_VALUE;
	}
	
	
	/**
	 * The flags list is stored as given, so any caller passing the same list shares it between
	 * claims.
	 */
	private void addClaim(List<Claim> claimsList, SubjectEntity subject, LocationEntity location, TemporalEntity temporal, List<Token> eventTokens, List<ClaimFlag> flags) {
		Claim c = new Claim();
		c.setSubject(subject);
		c.setLocation(location);
		c.setTemporal(temporal);
		c.setFlags(flags);
		claimsList.add(c);
	}
	
	private TemporalEntity inferLastTemporal(EntityCorrelation ec, MutableInt dist) {
		return null;
	}
	
	/**
	 * Adds one to dist per step and first walks back through the whole previous-sibling chain,
	 * then moves to the parent. It returns the first non-empty subject list found, or null past
	 * the root. A node whose only previous sibling lacks subjects but whose parent has them ends
	 * with dist raised by two.
	 */
	private List<SubjectEntity> inferSubjects(EntityCorrelation ec, MutableInt dist) {
		dist.increment();
		if (ec.getPrevSiblingCorrelation() != null) {
			if (ec.getPrevSiblingCorrelation().getSubjectEntities() != null && ec.getPrevSiblingCorrelation().getSubjectEntities().size()>0) {
				return ec.getPrevSiblingCorrelation().getSubjectEntities();
			} else {
				return inferSubjects(ec.getPrevSiblingCorrelation(), dist);
			}
		} else if (ec.getParentCorrelation() != null) {
			if (ec.getParentCorrelation().getSubjectEntities() != null && ec.getParentCorrelation().getSubjectEntities().size()>0) {
				return ec.getParentCorrelation().getSubjectEntities();
			} else {
				return inferSubjects(ec.getParentCorrelation(), dist);
			}
		} else {
			return null;
		}			
	}
}
