package de.norlatro.minf.gtf.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;

/**
 * Helpers that turn command arguments into collections and simple values.
 */
public abstract class BaseCommands {
	
	/**
	 * A collection stays as it is, an array becomes a list, null an empty list and anything else
	 * a one-element list.
	 */
	protected Collection<?> ensureCollection(Object arg) {
		if (arg == null) {
			return new ArrayList<>(0);
		} else if (arg instanceof Collection) {
			return (Collection<?>)arg;
		} else if (arg instanceof Object[]) {
			return Arrays.asList((Object[])arg);
		}
		return List.of(arg);
	}
	
	/**
	 * A syntax tree node gives its text, a JsonNode its text, anything else itself.
	 */
	protected Object getAsSimpleValue(Object arg) {
		if (arg instanceof SyntaxTreeNode) {
			return ((SyntaxTreeNode)arg).getText();
		} else if (arg instanceof JsonNode) {
			return ((JsonNode)arg).asText();
		}
		return arg;
	}
}
