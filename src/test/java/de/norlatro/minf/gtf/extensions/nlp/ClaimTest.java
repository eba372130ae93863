/*
 * Checks how a Claim compares, merges and summarises its subject, location and temporal entities
 * together with layers of descriptive tokens. The three shared entities come from a helper that
 * takes an entity, its caption and a character offset. The tests build further claims from these
 * entities. They cover relations between claims, filling empty slots by merging, character bounds,
 * confidence from flags, and flattening entities and tokens into one token list.
 */
package de.norlatro.minf.gtf.extensions.nlp;

import static de.norlatro.minf.gtf.extensions.nlp.ClaimJobsTest.entity;

import de.norlatro.minf.gtf.extensions.nlp.model.core.Claim;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimFlag;
import de.norlatro.minf.gtf.extensions.nlp.model.core.Token;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.norlatro.minf.gtf.extensions.nlp.model.core.Claim.ClaimRelation;
import de.norlatro.minf.gtf.extensions.nlp.model.core.ClaimFlag.CLAIM_FLAGS;
import de.norlatro.minf.gtf.model.entity.location.LocationEntity;
import de.norlatro.minf.gtf.model.entity.subject.SubjectEntity;
import de.norlatro.minf.gtf.model.entity.temporal.IntervalEntityImpl;
import de.norlatro.minf.gtf.model.entity.temporal.TemporalEntity;

class ClaimTest {
	private final LocationEntity weimar = entity(new LocationEntity(), "Weimar", 10);
	private final SubjectEntity goethe = entity(new SubjectEntity(), "Goethe", 0);
	private final TemporalEntity year = entity(new TemporalEntity(), "1775", 20);

	@Test
	void relationComparesEntitiesBySameness() throws Exception {
		Claim claim = new Claim(goethe, weimar);
		// The other claim's subject is a new object at offset 50, yet EQUAL is expected, so
		// entities match by class and caption, not by identity or position.
		assertEquals(ClaimRelation.EQUAL, claim.getRelation(new Claim(entity(new SubjectEntity(), "Goethe", 50), weimar)));
		// The same subject and location plus a year the first claim lacks is expected to be
		// MERGABLE rather than EQUAL.
		assertEquals(ClaimRelation.MERGABLE, claim.getRelation(new Claim(goethe, weimar, year)));
		// A different location outweighs the matching subject, so UNEQUAL is expected.
		assertEquals(ClaimRelation.UNEQUAL, claim.getRelation(new Claim(goethe, entity(new LocationEntity(), "Jena", 10), year)));
		// an entity of another class with the same caption is not the same
		assertEquals(ClaimRelation.UNEQUAL, claim.compareEntity(weimar, entity(new SubjectEntity(), "Weimar", 10)));
	}

	@Test
	void mergeFillsEmptySlotsAndLayers() throws Exception {
		Token t1 = new Token(7, 9, "zog", "VVFIN");
		Token t2 = new Token(25, 30, "Hofe", "NN");
		Claim claim = new Claim(goethe);
		claim.addDescriptiveTokenLayer(new ArrayList<>(List.of(t1)));
		Claim other = new Claim(entity(new SubjectEntity(), "Schiller", 0), weimar);
		other.addDescriptiveTokenLayer(new ArrayList<>(List.of(t1, t2)));
		other.addDescriptiveTokenLayer(List.of(t2));
		// The subject slot is already filled, so Schiller must not replace Goethe; only the empty
		// location slot takes Weimar.
		claim.merge(other);
		assertSame(goethe, claim.getSubject());
		assertSame(weimar, claim.getLocation());
		// Both claims had t1 in their first layer; after merging, the first layer holds t1 and t2
		// without a duplicate, and there are still two layers.
		assertEquals(List.of(t1, t2), claim.getDescriptiveTokenQueue().get(0));
		assertEquals(2, claim.getDescriptiveTokenQueue().size());

		Claim closed = new Claim(goethe);
		closed.setClosed(true);
		// A closed claim takes no new entities: the call reports false and the location stays
		// null.
		assertFalse(closed.mergeEntitiesAndContext(new Claim(weimar)));
		assertNull(closed.getLocation());
		Claim open = new Claim(goethe);
		// An entity the claim already holds counts as no change and gives false; filling the empty
		// location slot gives true.
		assertFalse(open.mergeEntitiesAndContext(new Claim(goethe)));
		assertTrue(open.mergeEntitiesAndContext(new Claim(weimar)));
		assertSame(weimar, open.getLocation());
	}

	@Test
	void boundsConfidenceAndTokens() throws Exception {
		Claim claim = new Claim(weimar);
		claim.addDescriptiveTokenLayer(List.of(new Token(3, 8, "lebte", "VVFIN")));
		assertEquals(3, claim.getEntityBounds().getCharMin());
		// The bounds run from the token's start 3 to 16, which is Weimar's offset 10 plus the six
		// characters of its caption.
		assertEquals(16, claim.getEntityBounds().getCharMax());

		assertEquals(1.0, claim.getConfidence());
		claim.addFlag(new ClaimFlag(CLAIM_FLAGS.LOCATION_AMBIGUITY, 0.5));
		claim.addFlag(new ClaimFlag(CLAIM_FLAGS.TEMPORAL_AMBIGUITY, 0.8));
		// The expected 0.4 is the product 0.5 × 0.8 of the two flag weights, starting from 1.0
		// when there are no flags.
		assertEquals(0.4, claim.getConfidence(), 1e-9);
		assertTrue(new Claim(weimar).isValid());
		// Ambiguity flags lower the confidence but leave the claim valid; only the INVALID flag
		// below changes that.
		assertTrue(claim.isValid());
		claim.addFlag(new ClaimFlag(CLAIM_FLAGS.INVALID, 1.0));
		assertFalse(claim.isValid());

		IntervalEntityImpl interval = entity(new IntervalEntityImpl(), "1775 bis 1786", 20);
		interval.setEnclosedTemporalEntities(List.of(year, entity(new TemporalEntity(), "1786", 29)));
		claim.addEntity(goethe);
		claim.addEntity(interval);
		// Entity tokens come first, in subject, location, temporal order, with the interval
		// replaced by its two enclosed years. The descriptive token "lebte" comes last even though
		// its offset 3 is smaller than most.
		assertEquals(List.of("Goethe", "Weimar", "1775", "1786", "lebte"),
				claim.getAllTokens().stream().map(Token::getLabel).toList());
		// Entity tokens carry a tag for their entity type as POS, whereas descriptive tokens keep
		// their own tag.
		assertEquals(List.of("I-SUBJ", "I-LOC", "I-TEMP", "I-TEMP", "VVFIN"),
				claim.getAllTokens().stream().map(Token::getPos).toList());
	}
}
