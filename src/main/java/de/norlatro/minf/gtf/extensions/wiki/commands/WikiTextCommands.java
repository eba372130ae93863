/*
 * Joins CONCAT pieces into text blocks and records where wiki links fall inside each block, with
 * the links read from the JSON of syntax-tree nodes. Each trimmed piece is matched against the
 * links not yet used, and the first match is consumed and given its character span.
 */
package de.norlatro.minf.gtf.extensions.wiki.commands;

import com.fasterxml.jackson.databind.JsonNode;

import de.norlatro.minf.gtf.commands.BaseCommands;
import de.norlatro.minf.gtf.extensions.wiki.model.Wikiconcat;
import de.norlatro.minf.gtf.extensions.wiki.model.Wikilink;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WikiTextCommands extends BaseCommands {

	public Collection<Wikiconcat> concatPreserveLinks(Object[] args) {
		// Two arguments are required, the concat values and then the link nodes; anything else
		// yields null.
		if (args==null || args.length != 2) {
			return null;
		}
		
		Collection<Wikiconcat> result = new ArrayList<Wikiconcat>();
		
		// prepare concat data
		Collection<?> concatArgs = this.ensureCollection(args[0]);
		Collection<?> linkArgs = this.ensureCollection(args[1]);
		
		
		Collection<Collection<String>> concatElements = new ArrayList<Collection<String>>(concatArgs.size());
		// Each top-level entry becomes one block; a nested collection supplies its pieces, and any
		// other value is a single piece.
		for (Object arg : concatArgs) {
			if (arg instanceof Collection) {
				Collection<String> s = new ArrayList<String>(((Collection<?>)arg).size());
				for (Object arg1 : ((Collection<?>)arg))  {
					s.add(this.getAsSimpleValue(arg1).toString());
				}
				concatElements.add(s);
			} else {
				Collection<String> s = new ArrayList<String>(1); 
				s.add(this.getAsSimpleValue(arg).toString());
				concatElements.add(s);
			}
		}
		
		// An empty first argument yields null, not an empty collection.
		if (concatElements.size()==0) {
			return null;
		}
		
		// Prepare wiki links
		Collection<Wikilink> linkElements = new ArrayList<>(linkArgs.size());
		for (Object arg : linkArgs)  {
			Wikilink link = null;
			// Entries that are not syntax-tree nodes, and nodes with neither LinkText nor Link,
			// contribute no link.
			if (arg instanceof NonterminalSyntaxTreeNode) {
				link = this.getLinkFromNonterminal((NonterminalSyntaxTreeNode)arg);
			}
			if (link!=null) linkElements.add(link);
		}
		
		
		
		// probably multiple CONCATs
		for (Collection<String> s : concatElements) {
			StringBuilder stb = new StringBuilder();
			List<Wikilink> links = new ArrayList<Wikilink>();
			for (String e : s) {
				// Matching uses the trimmed piece, but the untrimmed piece is appended, so indexOf
				// adds its leading whitespace to the offset.
				String token = e.trim();
				if (token.length() > 0) {
					for (Wikilink link : linkElements) {
						if (token.equals(link.getTextmatch())) {
							// Offsets are inclusive character positions of the trimmed token in the
							// block: with 3 characters before and element " Bamberg", begin 4, end 10.
							link.setCharOffsetBegin(stb.length() + e.indexOf(token));
							link.setCharOffsetEnd(link.getCharOffsetBegin()+token.length()-1);
							// A consumed link is not matched again, so repeated link text is
							// marked once, at its first occurrence across all blocks; the break
							// ends iteration right after the removal.
							linkElements.remove(link);
							links.add(link);
							break;
						}
					}
				}
				stb.append(e);
			}
			Wikiconcat wc = new Wikiconcat();
			wc.setTextblock(stb.toString());
			wc.setLinks(links);
			result.add(wc);
		}
		return result;
	}
	
			
	/**
	 * Takes the first LinkText and Link values found anywhere in the node's JSON and trims them.
	 */
	private Wikilink getLinkFromNonterminal(NonterminalSyntaxTreeNode node) {
		JsonNode n = node.getValue();
		if (n == null || n.isMissingNode()) return null;
		
		Wikilink l = new Wikilink();
		
		JsonNode match = n.findValue("LinkText");
		if (match!=null && !match.isMissingNode()) {
			l.setTextmatch(match.textValue().trim());
		}
		
		JsonNode link = n.findValue("Link");
		if (link!=null && !link.isMissingNode()) {
			l.setLink(link.textValue().trim());
		}
		
		if (l.getTextmatch()!=null || l.getLink()!=null) {
			return l;
		} else {
			return null;
		}
	}
}
