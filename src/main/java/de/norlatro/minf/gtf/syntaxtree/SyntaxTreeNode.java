package de.norlatro.minf.gtf.syntaxtree;

/**
 * A node of a syntax tree: a terminal, whose label is its text, or a nonterminal, whose text is
 * its children's texts joined in order.
 */
public abstract class SyntaxTreeNode {
	private final String label;
	private NonterminalSyntaxTreeNode parentNode;
	
	protected SyntaxTreeNode(String label, NonterminalSyntaxTreeNode parentNode) {
		this.label = label;
		this.parentNode = parentNode;
	}
	
	public abstract String getText();
	
	public String getLabel() {
		return label;
	}
	public NonterminalSyntaxTreeNode getParentNode() {
		return parentNode;
	}
	public void setParentNode(NonterminalSyntaxTreeNode parentNode) {
		this.parentNode = parentNode;
	}
}
