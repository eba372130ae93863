/*
 * A leaf of the syntax tree: its label is also its text, and it holds no children.
 */
package de.norlatro.minf.gtf.syntaxtree;

public class TerminalSyntaxTreeNode extends SyntaxTreeNode {
	
	public TerminalSyntaxTreeNode(String label, NonterminalSyntaxTreeNode parentNode) {
		super(label, parentNode);
	}

	@Override
	public String getText() {
		return getLabel();
	}
}
