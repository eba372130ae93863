/*
 * Checks the claim pipeline on short German sentences. Tokens become syntax tree nodes, and
 * named-entity tags become entities. A hand-built parse tree becomes an entity hierarchy and then
 * claims. A hand-built hierarchy of several sentences becomes flagged claims. The helpers build
 * Stanford trees and entities whose offsets point into TEXT, so each asserted span can be checked
 * by counting characters.
 */
package de.norlatro.minf.gtf.extensions.nlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.norlatro.minf.gtf.extensions.nlp.converter.TokenConverter;
import de.norlatro.minf.gtf.extensions.nlp.model.core.Claim;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimFlag;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimSet;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimFlag.CLAIM_FLAGS;
import de.norlatro.minf.gtf.extensions.nlp.model.core.Token;
import de.norlatro.minf.gtf.extensions.nlp.model.helper.FilterPerson;
import de.norlatro.minf.gtf.extensions.nlp.processing.BiographicalClaimsInferencerImpl;
import de.norlatro.minf.gtf.extensions.nlp.processing.CorrelationDetectorImpl;
import de.norlatro.minf.gtf.extensions.nlp.processing.HierarchicalEntity;
import de.norlatro.minf.gtf.extensions.nlp.stanford.StanfordConverter;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;
import de.norlatro.minf.gtf.model.entity.location.LocationEntity;
import de.norlatro.minf.gtf.model.entity.subject.SubjectEntity;
import de.norlatro.minf.gtf.model.entity.temporal.TemporalEntity;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.trees.LabeledScoredTreeNode;
import edu.stanford.nlp.trees.Tree;

class ClaimJobsTest {
	/**
	 * Offsets, end exclusive: Er 0-2, wurde 3-8, 1749 9-13, in 14-16, Frankfurt 17-26, geboren
	 * 27-34.
	 */
	private static final String TEXT = "Er wurde 1749 in Frankfurt geboren";

	/**
	 * Sets value and text to the same string and stores the begin and end offsets.
	 */
	private static CoreLabel label(String text, int begin, int end) {
		CoreLabel l = new CoreLabel();
		l.setValue(text);
		l.set(CoreAnnotations.TextAnnotation.class, text);
		l.set(CoreAnnotations.CharacterOffsetBeginAnnotation.class, begin);
		l.set(CoreAnnotations.CharacterOffsetEndAnnotation.class, end);
		return l;
	}

	/**
	 * A preterminal: a node tagged pos, as both category and part of speech, over one leaf with
	 * the same word and span. The word is cut from TEXT, so begin and end must lie within it.
	 */
	private static Tree word(String pos, int begin, int end) {
		CoreLabel l = label(TEXT.substring(begin, end), begin, end);
		l.set(CoreAnnotations.CategoryAnnotation.class, pos);
		l.set(CoreAnnotations.PartOfSpeechAnnotation.class, pos);
		return new LabeledScoredTreeNode(l, List.of(new LabeledScoredTreeNode(label(l.value(), begin, end))));
	}

	/**
	 * A phrase spanning from its first child's begin to its last child's end, its text cut from
	 * TEXT. It needs at least one child, given in order.
	 */
	private static Tree node(String cat, Tree... children) {
		int begin = ((CoreLabel)children[0].label()).beginPosition();
		int end = ((CoreLabel)children[children.length - 1].label()).endPosition();
		CoreLabel l = label(TEXT.substring(begin, end), begin, end);
		l.set(CoreAnnotations.CategoryAnnotation.class, cat);
		return new LabeledScoredTreeNode(l, List.of(children));
	}

	/**
	 * The end is begin plus caption length, so the entity covers its word; for example, Frankfurt
	 * at 17 ends at 26.
	 */
	static <T extends DetectedEntity> T entity(T e, String caption, int begin) {
		e.setCaption(caption);
		e.setCharIndexBegin(begin);
		e.setCharIndexEnd(begin + caption.length());
		return e;
	}

	/**
	 * A grouping node with one leaf child per entity, in order. With no entities, getChildren
	 * stays null until a child is added.
	 */
	private static HierarchicalEntity he(String category, DetectedEntity... entities) {
		HierarchicalEntity he = new HierarchicalEntity();
		he.setCategory(category);
		for (DetectedEntity e : entities) {
			HierarchicalEntity child = new HierarchicalEntity();
			child.setWrappedEntity(e);
			he.addChild(child);
		}
		return he;
	}

	/**
	 * Flags as enum values in the claim's own order, so the assertions check order too.
	 */
	private static List<CLAIM_FLAGS> flags(Claim c) {
		return c.getFlags().stream().map(ClaimFlag::getFlag).toList();
	}

	@Test
	void tokenConversion() {
		NonterminalSyntaxTreeNode parent = new NonterminalSyntaxTreeNode("Sentence", null);
		NonterminalSyntaxTreeNode node = (NonterminalSyntaxTreeNode)TokenConverter.convertToken(new Token(3, 8, "wurde", "VAFIN"), parent);
		// The converted token is appended to the parent given.
		assertSame(node, parent.getChildren().get(0));
		// Offsets appear as JSON strings because terminals hold text and getValue turns them into
		// text nodes.
		assertEquals("{\"Label\":\"wurde\",\"POS\":\"VAFIN\",\"CharOffsetBegin\":\"3\",\"CharOffsetEnd\":\"8\"}", node.getValue().toString());

		// With a null POS and a null parent, the node is expected to have no parent and no POS
		// child.
		node = (NonterminalSyntaxTreeNode)TokenConverter.convertToken(new Token(0, 2, "Er", null), null);
		assertNull(node.getParentNode());
		assertEquals(List.of("Label", "CharOffsetBegin", "CharOffsetEnd"), node.getChildren().stream().map(n -> n.getLabel()).toList());
	}

	@Test
	void entitiesFromNerLabels() throws Exception {
		// Adjacent words with the same tag are expected to merge into one entity, and the O tag
		// separates them.
		String text = "Frankfurt Main wo Johann Goethe";
		String[] tags = { "I-LOC", "I-LOC", "O", "I-PER", "I-PER" };
		List<CoreLabel> labels = new ArrayList<>();
		// begin moves past each word and its space: Frankfurt 0-9, Main 10-14, wo 15-17, Johann
		// 18-24, Goethe 25-31.
		int begin = 0;
		for (int i = 0; i < tags.length; i++) {
			String word = text.split(" ")[i];
			CoreLabel l = label(word, begin, begin + word.length());
			l.set(CoreAnnotations.NamedEntityTagAnnotation.class, tags[i]);
			labels.add(l);
			begin += word.length() + 1;
		}
		List<DetectedEntity> entities = StanfordConverter.extractEntities(labels);
		assertEquals(2, entities.size());
		assertInstanceOf(LocationEntity.class, entities.get(0));
		assertEquals("Frankfurt Main", entities.get(0).getCaption());
		// 14 is Main's end, so a merged entity runs from its first word's begin to its last word's
		// end.
		assertEquals(14, entities.get(0).getCharIndexEnd());
		assertInstanceOf(SubjectEntity.class, entities.get(1));
		assertEquals("Johann Goethe", entities.get(1).getCaption());
		assertEquals(18, entities.get(1).getCharIndexBegin());
		assertEquals(31, entities.get(1).getCharIndexEnd());
		// Null and empty input are both expected to give null, not an empty list.
		assertNull(StanfordConverter.extractEntities(null));
		assertNull(StanfordConverter.extractEntities(List.of()));
	}

	@Test
	void correlationsAndClaimsFromParseTree() throws Exception {
		// ROOT over S, which holds Er, wurde and a VP; the VP holds 1749, a PP with in Frankfurt,
		// and geboren.
		Tree tree = node("ROOT", node("S", word("PPER", 0, 2), word("VAFIN", 3, 8),
				node("VP", word("CARD", 9, 13), node("PP", word("APPR", 14, 16), word("NE", 17, 26)), word("VVPP", 27, 34))));
		LocationEntity frankfurt = entity(new LocationEntity(), "Frankfurt", 17);
		TemporalEntity year = entity(new TemporalEntity(), "1749", 9);
		// No subject entity is passed in; the assertions below expect the detector to create a
		// relative subject for Er.
		HierarchicalEntity root = new CorrelationDetectorImpl().findCorrelations(tree, new ArrayList<>(List.of(frankfurt, year)), new ArrayList<>());

		HierarchicalEntity s = root.getChildren().get(0);
		assertEquals("S", s.getCategory());
		// wurde is not an entity, so S is expected to keep it as its only context token.
		assertEquals(List.of("wurde"), s.getContextTokens().stream().map(Token::getLabel).toList());
		SubjectEntity er = (SubjectEntity)s.getChildren().get(0).getChildren().get(0).getWrappedEntity();
		assertTrue(er.isRelative());
		assertEquals("Er", er.getCaption());
		// The VP wraps the year itself and has geboren as its first context token, while Frankfurt
		// sits two levels below it, under the PP.
		HierarchicalEntity vp = s.getChildren().get(1);
		assertSame(year, vp.getWrappedEntity());
		assertEquals("VVPP", vp.getContextTokens().get(0).getPos());
		assertSame(frankfurt, vp.getChildren().get(0).getChildren().get(0).getWrappedEntity());

		List<Claim> claims = new BiographicalClaimsInferencerImpl().inferClaims(root);
		assertEquals(1, claims.size());
		assertSame(er, claims.get(0).getSubject());
		assertSame(frankfurt, claims.get(0).getLocation());
		assertSame(year, claims.get(0).getTemporal());
		// The one claim joins Er, Frankfurt and 1749, and its only flag marks the subject as
		// inferred.
		assertEquals(List.of(CLAIM_FLAGS.SUBJECT_INFERRED), flags(claims.get(0)));

		// a pre-claim set at offset 9 stands in for the verb phrase; its offsets become absolute
		TemporalEntity preYear = entity(new TemporalEntity(), "1749", 0);
		ClaimSet preClaims = new ClaimSet();
		preClaims.setTextOffset(9);
		preClaims.setClaims(List.of(new Claim(preYear)));
		frankfurt = entity(new LocationEntity(), "Frankfurt", 17);
		// Only Frankfurt is passed as a plain entity; the year comes from the claim set.
		root = new CorrelationDetectorImpl().findCorrelations(tree, new ArrayList<>(List.of(frankfurt)), List.of(preClaims));
		// The year at 0 is shifted by the set's offset of 9, so its end becomes 9 + 4 = 13.
		assertEquals(13, preYear.getCharIndexEnd());
		// The shifted year now sits two levels below the VP instead of being wrapped by it.
		assertSame(preYear, root.getChildren().get(0).getChildren().get(1).getChildren().get(0).getChildren().get(0).getWrappedEntity());
		claims = new BiographicalClaimsInferencerImpl().inferClaims(root);
		assertSame(preYear, claims.get(0).getTemporal());
		// The claim is still expected to join the shifted year with Frankfurt.
		assertSame(frankfurt, claims.get(0).getLocation());
	}

	@Test
	void claimsFromSeveralSentences() {
		SubjectEntity goethe = entity(new SubjectEntity(), "Goethe", 0);
		SubjectEntity er = entity(new SubjectEntity(true), "Er", 40);
		// Five sentences: Goethe 1749 Frankfurt; Er 1832 Weimar; Rom alone; 1786 alone; Schiller
		// alone. Four claims are expected from them.
		HierarchicalEntity root = he("ROOT");
		HierarchicalEntity first = he("S", goethe, entity(new TemporalEntity(), "1749", 13), entity(new LocationEntity(), "Frankfurt", 21));
		// geboren is added as context, so the first claim is expected to carry it as its first
		// descriptive token.
		first.setContextTokens(new ArrayList<>(List.of(new Token(31, 38, "geboren", "VVPP"))));
		root.addChild(first);
		root.addChild(he("S", er, entity(new TemporalEntity(), "1832", 49), entity(new LocationEntity(), "Weimar", 57)));
		root.addChild(he("S", entity(new LocationEntity(), "Rom", 36)));
		root.addChild(he("S", entity(new TemporalEntity(), "1786", 100)));
		root.addChild(he("S", entity(new SubjectEntity(), "Schiller", 110)));

		List<Claim> claims = new BiographicalClaimsInferencerImpl().inferClaims(root);
		assertEquals(4, claims.size());
		assertEquals("Frankfurt", claims.get(0).getLocation().getCaption());
		assertEquals("geboren", claims.get(0).getDescriptiveTokenQueue().get(0).get(0).getLabel());
		// With subject, time and place all present, INTERSECTION is the only flag.
		assertEquals(List.of(CLAIM_FLAGS.INTERSECTION), flags(claims.get(0)));
		assertSame(er, claims.get(1).getSubject());
		// Inference binds the pronoun Er to Goethe, the subject named before it.
		assertSame(goethe, er.getRelativeTo());
		assertEquals(List.of(CLAIM_FLAGS.SUBJECT_INFERRED), flags(claims.get(1)));
		assertSame(goethe, claims.get(2).getSubject());
		// The flags list what the third claim lacked, time and subject, and mark Goethe as
		// inferred for it.
		assertEquals(List.of(CLAIM_FLAGS.INTERSECTION, CLAIM_FLAGS.TEMPORAL_MISSING, CLAIM_FLAGS.SUBJECT_MISSING,
				CLAIM_FLAGS.SUBJECT_INFERRED), flags(claims.get(2)));
		// The fourth claim lacks subject and place and is also marked as subject inferred.
		assertEquals(List.of(CLAIM_FLAGS.SUBJECT_MISSING, CLAIM_FLAGS.LOCATION_MISSING, CLAIM_FLAGS.SUBJECT_INFERRED),
				flags(claims.get(3)));

		// Validation works on the list in place; afterwards the first claim is expected to keep
		// exactly one flag.
		new BiographicalClaimsInferencerImpl().validateClaims(claims, new FilterPerson());
		assertEquals(1, claims.get(0).getFlags().size());
	}
}
