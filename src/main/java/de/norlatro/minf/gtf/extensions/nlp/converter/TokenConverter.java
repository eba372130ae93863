/*
 * Turns an NLP Token into a syntax-tree subtree: a nonterminal node named Token that holds four
 * terminal values, added through the inherited appendTerminalValue helper. The values are the
 * label, the POS tag, and the begin and end character offsets.
 */
package de.norlatro.minf.gtf.extensions.nlp.converter;

import de.norlatro.minf.gtf.extensions.nlp.model.core.Token;
import de.norlatro.minf.gtf.model.converters.BaseConverter;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;

public class TokenConverter extends BaseConverter {
	public static SyntaxTreeNode convertToken(Token t, NonterminalSyntaxTreeNode parentNode) {
		NonterminalSyntaxTreeNode tokenNode = new NonterminalSyntaxTreeNode("Token", parentNode);
		appendTerminalValue(tokenNode, "Label", t.getLabel());
		appendTerminalValue(tokenNode, "POS", t.getPos());
		appendTerminalValue(tokenNode, "CharOffsetBegin", t.getCharOffsetBegin());
		appendTerminalValue(tokenNode, "CharOffsetEnd", t.getCharOffsetEnd());

		// With no parent the node is returned detached, so a caller can build the subtree on its
		// own.
		if (parentNode!=null) {
			parentNode.addChildNode(tokenNode);
		}
		return tokenNode;
	}
	
	
}
