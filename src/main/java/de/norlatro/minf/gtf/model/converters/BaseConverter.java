package de.norlatro.minf.gtf.model.converters;

import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.TerminalSyntaxTreeNode;

public abstract class BaseConverter {
	
	/**
	 * Appends to node a child nonterminal labelled label, holding one terminal with the value's
	 * text; a null value appends nothing.
	 */
	public static void appendTerminalValue(NonterminalSyntaxTreeNode node, String label, Object value) {
		if (value == null) {
			return;
		}
		NonterminalSyntaxTreeNode valueNode = new NonterminalSyntaxTreeNode(label, node);
		valueNode.addChildNode(new TerminalSyntaxTreeNode(value.toString(), valueNode));
		node.addChildNode(valueNode);
	}
}
