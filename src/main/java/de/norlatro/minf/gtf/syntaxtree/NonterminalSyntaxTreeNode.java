package de.norlatro.minf.gtf.syntaxtree;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The constructor only records the parent; the caller adds the node to the parent's children.
 */
public class NonterminalSyntaxTreeNode extends SyntaxTreeNode {
	private final List<SyntaxTreeNode> children = new ArrayList<>();
	
	public NonterminalSyntaxTreeNode(String label, NonterminalSyntaxTreeNode parentNode) {
		super(label, parentNode);
	}
	
	public void addChildNode(SyntaxTreeNode child) {
		children.add(child);
	}
	
	public List<SyntaxTreeNode> getChildren() {
		return children;
	}

	@Override
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (SyntaxTreeNode child : children) {
			text.append(child.getText());
		}
		return text.toString();
	}
	
	/**
	 * The subtree as JSON: the joined text where all children are terminals, else an object of
	 * child label to child value (a terminal child gives its text).
	 */
	public JsonNode getValue() {
		if (children.stream().allMatch(TerminalSyntaxTreeNode.class::isInstance)) {
			return JsonNodeFactory.instance.textNode(getText());
		}
		ObjectNode value = JsonNodeFactory.instance.objectNode();
		for (SyntaxTreeNode child : children) {
			value.set(child.getLabel(), child instanceof NonterminalSyntaxTreeNode
					? ((NonterminalSyntaxTreeNode)child).getValue() : JsonNodeFactory.instance.textNode(child.getText()));
		}
		return value;
	}
}
