/*
 * Checks the CONCAT command of the wiki command dispatcher, which joins text parts into text
 * blocks and places wiki links on matching text. The first argument lists the blocks; each block
 * is either a list of syntax nodes and strings or a single string. The second argument gives
 * Wikilink nodes, and each block becomes one Wikiconcat holding its joined text and placed links.
 * Other commands and wrong argument shapes are expected to give null.
 */
package de.norlatro.minf.gtf.extensions.wiki.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.norlatro.minf.gtf.context.ExecutionContext;
import de.norlatro.minf.gtf.extensions.wiki.model.Wikiconcat;
import de.norlatro.minf.gtf.extensions.wiki.model.Wikilink;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.TerminalSyntaxTreeNode;

class WikiCommandsDispatcherTest {
	private final WikiCommandsDispatcher dispatcher = new WikiCommandsDispatcher();

	/** A Wikilink node with a child per label given, each holding one terminal. */
	private static NonterminalSyntaxTreeNode link(String... labelsAndTexts) {
		NonterminalSyntaxTreeNode link = new NonterminalSyntaxTreeNode("Wikilink", null);
		// Arguments are read in pairs, a child label and then its terminal text, so the count must
		// be even.
		for (int i = 0; i < labelsAndTexts.length; i += 2) {
			NonterminalSyntaxTreeNode child = new NonterminalSyntaxTreeNode(labelsAndTexts[i], link);
			child.addChildNode(new TerminalSyntaxTreeNode(labelsAndTexts[i + 1], child));
			link.addChildNode(child);
		}
		return link;
	}

	@SuppressWarnings("unchecked")
	private List<Wikiconcat> concat(Object... args) {
		return (List<Wikiconcat>)dispatcher.executeDirect("CONCAT", args, new ExecutionContext());
	}

	@Test
	void concatJoinsTextAndPlacesLinks() {
		NonterminalSyntaxTreeNode text = new NonterminalSyntaxTreeNode("Text", null);
		text.addChildNode(new TerminalSyntaxTreeNode("Geboren in ", text));
		List<Wikiconcat> result = concat(List.of(List.of(text, " Bamberg ", ", gestorben in ", "Weimar")),
				List.of(link("LinkText", " Bamberg", "Link", "Bamberg_(Stadt)"), link("LinkText", "Weimar")));

		assertEquals(1, result.size());
		// Node text and strings are joined unchanged, so the spaces at the seam put two spaces
		// before "Bamberg".
		assertEquals("Geboren in  Bamberg , gestorben in Weimar", result.get(0).getTextblock());
		Wikilink bamberg = result.get(0).getLinks().get(0);
		assertEquals("Bamberg", bamberg.getTextmatch());
		assertEquals("Bamberg_(Stadt)", bamberg.getLink());
		// "Geboren in  " is 12 characters, so the match starts at 12. The trimmed link text
		// "Bamberg" has 7 characters, so the end 18 is the index of its last character.
		assertEquals(12, bamberg.getCharOffsetBegin());
		assertEquals(18, bamberg.getCharOffsetEnd());
		assertEquals(2, result.get(0).getLinks().size());
		// The Weimar link has no Link child, so it is placed with a null target.
		assertNull(result.get(0).getLinks().get(1).getLink());
	}

	@Test
	void severalBlocksAndLinksUsedOnce() {
		List<Wikiconcat> result = concat(List.of(List.of("Bamberg", " und ", "Bamberg"), "Bamberg"),
				new Object[] { link("LinkText", "Bamberg", "Link", "Bamberg"), link("Other", "x") });
		assertEquals(2, result.size());
		assertEquals("Bamberg und Bamberg", result.get(0).getTextblock());
		// The link is placed only once, at its first match at offset 0, which leaves the second
		// "Bamberg" and the second block without links.
		assertEquals(1, result.get(0).getLinks().size());
		assertEquals(0, result.get(0).getLinks().get(0).getCharOffsetBegin());
		assertEquals("Bamberg", result.get(1).getTextblock());
		assertEquals(List.of(), result.get(1).getLinks());
	}

	@Test
	void otherCommandsAndArgumentCounts() {
		assertNull(dispatcher.executeDirect("SPLIT", new Object[] { "a", "b" }, null));
		assertNull(concat("only text"));
		// An empty list of blocks is expected to give null as well.
		assertNull(concat(new ArrayList<>(), "no text"));
	}
}
