/*
 * Builds a tree of HierarchicalEntity nodes from a constituency parse tree by walking it
 * depth-first and matching each node's character offsets against detected entities and pre-built
 * claim sets. findCorrelations sorts the entities by begin offset and turns each claim set into a
 * pre-claim subtree keyed by its text offset. createEntityTree then recurses over the parse tree,
 * consuming both sorted maps from the front through scrollToEntity and scrollToPreClaim. A shared
 * MutableInt holds the end of the last matched span, so nodes inside that span are skipped. Noun,
 * verb, adjective and XY tokens outside any match become context tokens of the nearest enclosing
 * result node.
 */
package de.norlatro.minf.gtf.extensions.nlp.processing;

import de.norlatro.minf.gtf.extensions.nlp.model.core.Claim;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimSet;
import de.norlatro.minf.gtf.extensions.nlp.model.core.Token;
import de.norlatro.minf.gtf.extensions.nlp.processing.base.EntityCorrelationDetector;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;
import de.norlatro.minf.gtf.model.entity.subject.SubjectEntity;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.trees.Tree;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorrelationDetectorImpl implements EntityCorrelationDetector {

	private static Logger logger = LoggerFactory.getLogger(CorrelationDetectorImpl.class); 
	
	private boolean debug = false;
	
	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	@Override
	public HierarchicalEntity findCorrelations(Tree tree, List<DetectedEntity> detectedEntities, List<ClaimSet> claimSets) {
		SortedMap<Integer, DetectedEntity> sortedEntityMap = prepareEntities(detectedEntities);
		SortedMap<Integer, HierarchicalEntity> sortedPreClaims = preparePreClaimSets(claimSets);
		// The counter starts at -1, so the skip check in createEntityTree, which needs a positive
		// value, stays off until the first match. The empty list gathers matched entities but is
		// not returned, and the root has no parent token list.
		return createEntityTree(new MutableInt(-1), tree, sortedEntityMap, sortedPreClaims, new ArrayList<>(), null);
	}
	
	private HierarchicalEntity createEntityTree(MutableInt skipTo, Tree tree, SortedMap<Integer, DetectedEntity> charOffsetEntityMap, SortedMap<Integer, HierarchicalEntity> sortedPreClaims, List<DetectedEntity> processedEntities, List<Token> parentContextTokens) {
		CoreLabel label = (CoreLabel)tree.label();
		int cBegin = label.get(CoreAnnotations.CharacterOffsetBeginAnnotation.class);
		int cEnd = label.get(CoreAnnotations.CharacterOffsetEndAnnotation.class);
		String text = label.get(CoreAnnotations.TextAnnotation.class);
		String cat = label.get(CoreAnnotations.CategoryAnnotation.class);
		
		// The pre-claim search starts at the later of this node's begin and the last match's end.
		// When that pre-claim already covers this node, the entity search starts at the
		// pre-claim's begin, so entities inside it are not dropped before it is attached.
		PositionedHierarchicalEntity currH = scrollToPreClaim(skipTo.intValue() > cBegin ? skipTo.intValue() : cBegin, sortedPreClaims);
		DetectedEntity currE = scrollToEntity((currH != null && currH.charIndexBegin <= cBegin) ? currH.charIndexBegin : cBegin, charOffsetEntityMap);
		List<Token> contextTokens = new ArrayList<>();
		
		// A node lying wholly inside the last matched span returns null. Example: after a match at
		// 10–18, skipTo is 18, and a child at 10–16 has both offsets at or below 18. A node
		// starting at offset 0 is never skipped here.
		if (skipTo.intValue() > 0 && cBegin > 0 && cEnd > 0 && cBegin <= skipTo.intValue() && cEnd <= skipTo.intValue()) {
			return null;
		}
		
		// Only nodes that start before both the next pre-claim and the next entity contribute
		// context. A PPER-tagged node also puts a new entity into the map at its begin, where
		// later scrollToEntity calls find it until its end is passed.
		if (cBegin >= 0 && cEnd > 0 && (currH == null || cBegin < currH.charIndexBegin) && (currE == null || cBegin < currE.getCharIndexBegin())) {
			String pos = label.get(CoreAnnotations.PartOfSpeechAnnotation.class);
			if (pos != null) {
				DetectedEntity addEntity = collectEntity(pos, text, cBegin, cEnd);
				if (addEntity != null) {
					charOffsetEntityMap.put(cBegin, addEntity);
				}
				Token t = collectToken(pos, text, cBegin, cEnd);
				if (t != null) {
					contextTokens.add(t);
				}
			}
		}
		HierarchicalEntity he = null;
		
		// A pre-claim wins over a plain entity when both cover this node, and currE may be null in
		// that branch. Either way, skipTo moves to the matched span's end so that covered
		// descendants are skipped.
		if (currH != null && cBegin >= currH.charIndexBegin) {
			he = currH.entity;
			processedEntities.add(currE);
			skipTo.setValue(currH.charIndexEnd);
			
		} else if (currE != null && cBegin >= currE.getCharIndexBegin()) {
			he = new HierarchicalEntity();
			he.setWrappedEntity(currE);
			he.setCategory(cat);
			processedEntities.add(currE);
			skipTo.setValue(currE.getCharIndexEnd());
		}

		Tree[] childTrees = tree.children();
		for (Tree childTree : childTrees) {
			HierarchicalEntity childHe = createEntityTree(skipTo, childTree, charOffsetEntityMap, sortedPreClaims, processedEntities, contextTokens);
			// A child with a result is attached here, creating a category-only grouping node if
			// this node matched nothing. The equality check keeps a pre-claim from becoming its
			// own child.
			if (childHe != null && !childHe.equals(he)) {
				if (he == null) {
					he = new HierarchicalEntity();
					he.setCategory(cat);
				}
				he.addChild(childHe);
			}
		}
		// Tokens gathered here, including those handed up by children without a result, stay with
		// this node when it has a result. Otherwise they move to the parent's list, ending at the
		// nearest ancestor that has one.
		if (he != null) {
			he.setContextTokens(contextTokens);
		} else if (parentContextTokens != null) {
			parentContextTokens.addAll(contextTokens);
		}
		return he;
	}
	
	private DetectedEntity collectEntity(String pos, String text, int begin, int end) {
		if (pos.equals("PPER")) {
			SubjectEntity subE = new SubjectEntity(true);
			subE.setCaption(text);
			subE.setCharIndexBegin(begin);
			subE.setCharIndexEnd(end);
			return subE;
		}
		return null;
	}
	
	/**
	 * Tags starting with V, ADJ or NN and the exact tag XY give a token; any other tag yields
	 * null.
	 */
	private Token collectToken(String pos, String text, int begin, int end) {
		Token t = null;
		
		if (pos.startsWith("V") || pos.startsWith("ADJ") || pos.startsWith("NN")) {
			t = new Token();
			t.setCharOffsetBegin(begin);
			t.setCharOffsetEnd(end);
			t.setLabel(text);
			t.setPos(pos);
			
		} else if (pos.equals("XY")) {
			t = new Token();
			t.setCharOffsetBegin(begin);
			t.setCharOffsetEnd(end);
			t.setLabel(text);
			t.setPos(pos);
		}
		
		return t;
	}
	
	/**
	 * Permanently removes every front entity whose end is at or before beginIndex, then returns
	 * the first remaining one, which may begin after beginIndex. Example: with entries at 0–5 and
	 * 8–12 and beginIndex 5, 0–5 is removed and 8–12 is returned.
	 */
	private DetectedEntity scrollToEntity(int beginIndex, SortedMap<Integer, DetectedEntity> charOffsetEntityMap) {
		if (charOffsetEntityMap == null) {
			return null;
		}
		while (!charOffsetEntityMap.isEmpty() && beginIndex >= charOffsetEntityMap.get(charOffsetEntityMap.firstKey()).getCharIndexEnd()) {
			charOffsetEntityMap.remove(charOffsetEntityMap.firstKey());
		}
		
		if (!charOffsetEntityMap.isEmpty()) {
			return charOffsetEntityMap.get(charOffsetEntityMap.firstKey());
			
		}
		return null;
	}
	
	/**
	 * Same scrolling as scrollToEntity, but each end comes from getEndIndex. The returned begin is
	 * the map key, the claim set's text offset.
	 */
	private PositionedHierarchicalEntity scrollToPreClaim(int beginIndex, SortedMap<Integer, HierarchicalEntity> sortedPreClaims) {
		if (sortedPreClaims == null) {
			return null;
		}
		
		while (!sortedPreClaims.isEmpty() && beginIndex >= getEndIndex(sortedPreClaims.get(sortedPreClaims.firstKey())) ) {
			sortedPreClaims.remove(sortedPreClaims.firstKey());
		}
		
		if (!sortedPreClaims.isEmpty()) {
			HierarchicalEntity current = sortedPreClaims.get(sortedPreClaims.firstKey());
			return new PositionedHierarchicalEntity(sortedPreClaims.firstKey().intValue(), getEndIndex(current), current);
		}
		return null;
	}
	
	private class PositionedHierarchicalEntity {
		private int charIndexBegin;
		private int charIndexEnd;
		private HierarchicalEntity entity;
		
		
		public PositionedHierarchicalEntity(int charIndexBegin, int charIndexEnd, HierarchicalEntity entity) {
			this.charIndexBegin = charIndexBegin;
			this.charIndexEnd = charIndexEnd;
			this.entity = entity;
		}
	}
	
	/**
	 * Takes the greatest end among the wrapped entity, all descendants and all context tokens, or
	 * 0 if there are none. Example: a subject ending at 131 and a token ending at 140 give 140.
	 */
	private int getEndIndex(HierarchicalEntity entity) {
		int end = 0;
		if (entity.getWrappedEntity() != null) {
			end = entity.getWrappedEntity().getCharIndexEnd();
		}
		if (entity.getChildren() != null) {
			int childEnd = 0;
			for (HierarchicalEntity heChild : entity.getChildren()) {
				childEnd = getEndIndex(heChild);
				if (childEnd > end) {
					end = childEnd;
				}
			}
		}
		if (entity.getContextTokens() != null) {
			for (Token t : entity.getContextTokens()) {
				if (t.getCharOffsetEnd() > end) {
					end = t.getCharOffsetEnd();
				}
			}
		}
		return end;
	}
	
	/**
	 * On equal begins the later entity replaces the earlier one after the warning. A null list
	 * yields null, so every scrollToEntity call then returns null.
	 */
	private SortedMap<Integer, DetectedEntity> prepareEntities(List<DetectedEntity> entities) {
		if (entities == null) {
			return null;
		}
		SortedMap<Integer, DetectedEntity> charSortedEntities = new TreeMap<Integer, DetectedEntity>();
		
		for (DetectedEntity e : entities) {
			if (charSortedEntities.containsKey(e.getCharIndexBegin())) {
				logger.warn("Multiple entities with same begin char index found, implementation of entity encapsulation needed!");
				
			}
			charSortedEntities.put(e.getCharIndexBegin(), e);
		}
		return charSortedEntities;
	}
	
	/**
	 * Each claim set with a non-negative offset and at least one claim becomes one node keyed by
	 * that offset, with one child per kept claim. Entity and token offsets are shifted in place,
	 * so the passed claims change. Example: offset 120 moves a subject at 5–11 to 125–131.
	 */
	private SortedMap<Integer, HierarchicalEntity> preparePreClaimSets(List<ClaimSet> claimSets) {
		if (claimSets == null) {
			return null;
		}
		SortedMap<Integer, HierarchicalEntity> charSortedPreEntities = new TreeMap<Integer, HierarchicalEntity>();
		
		for (ClaimSet cs : claimSets) {
			if (cs.getTextOffset() < 0 || cs.getClaims() == null || cs.getClaims().size() == 0) {
				continue;
			}
			HierarchicalEntity he = new HierarchicalEntity();
			for (Claim c : cs.getClaims()) {
				HierarchicalEntity claimHe = new HierarchicalEntity();
				if (c.getLocation() != null) {
					c.getLocation().setCharIndexBegin(c.getLocation().getCharIndexBegin()+cs.getTextOffset());
					c.getLocation().setCharIndexEnd(c.getLocation().getCharIndexEnd()+cs.getTextOffset());
					
					HierarchicalEntity entityHe = new HierarchicalEntity();
					entityHe.setWrappedEntity(c.getLocation());
					claimHe.addChild(entityHe);
				}
				if (c.getSubject() != null) {
					c.getSubject().setCharIndexBegin(c.getSubject().getCharIndexBegin()+cs.getTextOffset());
					c.getSubject().setCharIndexEnd(c.getSubject().getCharIndexEnd()+cs.getTextOffset());
					
					HierarchicalEntity entityHe = new HierarchicalEntity();
					entityHe.setWrappedEntity(c.getSubject());
					claimHe.addChild(entityHe);
				}
				if (c.getTemporal() != null) {
					c.getTemporal().setCharIndexBegin(c.getTemporal().getCharIndexBegin()+cs.getTextOffset());
					c.getTemporal().setCharIndexEnd(c.getTemporal().getCharIndexEnd()+cs.getTextOffset());
					
					HierarchicalEntity entityHe = new HierarchicalEntity();
					entityHe.setWrappedEntity(c.getTemporal());
					claimHe.addChild(entityHe);
				}
				// A claim is kept only if claimHe has a children list after the additions above.
				// Tokens of dropped claims stay unshifted.
				if (claimHe.getChildren() != null) {
					if (c.getDescriptiveTokenQueue() != null) {
						for (List<Token> ts : c.getDescriptiveTokenQueue()) {
							if (ts != null && ts.size() > 0) {
								for (Token t : ts) {
									t.setCharOffsetBegin(t.getCharOffsetBegin()+cs.getTextOffset());
									t.setCharOffsetEnd(t.getCharOffsetEnd()+cs.getTextOffset());
								}
								if (claimHe.getContextTokens() == null) {
									claimHe.setContextTokens(new ArrayList<>());
								}
								claimHe.getContextTokens().addAll(ts);
							}
						}
					}
					he.addChild(claimHe);
				}
			}
			if (he.getChildren() != null) {
				charSortedPreEntities.put(cs.getTextOffset(), he);
			}
		}
		
		return charSortedPreEntities;
	}


	
}
