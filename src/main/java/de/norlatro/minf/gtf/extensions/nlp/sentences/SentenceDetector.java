/*
 * Splits either raw text into sentence strings or a sequence of syntax tree nodes into
 * per-sentence groups of nodes.
 */
package de.norlatro.minf.gtf.extensions.nlp.sentences;

import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;

import java.util.Collection;

public interface SentenceDetector {
	String[] getSentences(String text) throws Exception;
	Collection<Collection<SyntaxTreeNode>> getSentences(Collection<? extends SyntaxTreeNode> nodes) throws Exception;
}
