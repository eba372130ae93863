/*
 * Declares per-sentence NLP operations on raw text: tagging into TaggedWord lists, parsing into a
 * Tree, and named-entity detection into DetectedEntity lists.
 */
package de.norlatro.minf.gtf.extensions.nlp.processing.base;

import de.norlatro.minf.gtf.model.entity.DetectedEntity;

import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.trees.Tree;

import java.util.List;

public interface NlpProcessor {
	public List<TaggedWord> tagSentence(String sentence);
	public Tree parseSentence(String sentence);
	public List<DetectedEntity> detectNamedEntities(String sentence);
}
