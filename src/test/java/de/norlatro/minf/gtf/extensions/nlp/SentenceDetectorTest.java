/*
 * Exercises the OpenNLP-based sentence detector on plain text and on lists of syntax tree nodes. A
 * German sentence model is copied once from the test classpath into a temporary folder, because
 * the detector is configured with a file path rather than a resource. The node tests check that
 * nodes crossing a sentence boundary are cut so each sentence gets its own pieces of text.
 */
package de.norlatro.minf.gtf.extensions.nlp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.norlatro.minf.gtf.extensions.nlp.sentences.OpenNlpSentenceDetectorImpl;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.TerminalSyntaxTreeNode;

class SentenceDetectorTest {
	@TempDir
	static Path tmp;
	static OpenNlpSentenceDetectorImpl detector = new OpenNlpSentenceDetectorImpl();

	@BeforeAll
	static void copyModel() throws Exception {
		Path model = tmp.resolve("sentence-de.bin");
		try (InputStream in = SentenceDetectorTest.class.getResourceAsStream("/opennlp-de-ud-gsd-sentence-1.3-2.5.4.bin")) {
			Files.copy(in, model, StandardCopyOption.REPLACE_EXISTING);
		}
		detector.setSentenceModelPath(model.toString());
	}

	@Test
	void splitsText() throws Exception {
		assertArrayEquals(new String[] { "Goethe wurde 1749 in Frankfurt geboren.", "Er starb 1832 in Weimar." },
				detector.getSentences("Goethe wurde 1749 in Frankfurt geboren. Er starb 1832 in Weimar."));
	}

	@Test
	void splitsNodesAtSentenceBoundary() throws Exception {
		NonterminalSyntaxTreeNode crossing = new NonterminalSyntaxTreeNode("Span", null);
		crossing.addChildNode(new TerminalSyntaxTreeNode("in Frankfurt geboren. Er starb", crossing));
		crossing.addChildNode(new TerminalSyntaxTreeNode(" 1832", crossing));
		List<SyntaxTreeNode> nodes = List.of(new TerminalSyntaxTreeNode("Goethe wurde 1749 ", null), crossing,
				new TerminalSyntaxTreeNode(" in Weimar.", null));

		List<List<String>> sentences = new ArrayList<>();
		for (Collection<SyntaxTreeNode> sentence : detector.getSentences(nodes)) {
			sentences.add(sentence.stream().map(SyntaxTreeNode::getText).toList());
		}
		// The crossing node's text is cut after "geboren. ", and the trailing space stays in the
		// first sentence. Its remainder and the " 1832" child are expected as one node, "Er starb
		// 1832", in the second sentence.
		assertEquals(List.of(List.of("Goethe wurde 1749 ", "in Frankfurt geboren. "), List.of("Er starb 1832", " in Weimar.")), sentences);

		// one node over two boundaries, and a sentence that repeats the first one
		sentences.clear();
		for (Collection<SyntaxTreeNode> sentence : detector.getSentences(List.of(new TerminalSyntaxTreeNode("Er starb in Weimar. Goethe starb 1832. Er starb in Weimar.", null)))) {
			sentences.add(sentence.stream().map(SyntaxTreeNode::getText).toList());
		}
		// The repeated sentence must come out as its own third piece, so a later sentence with the
		// same text is not mapped back onto the first occurrence. Only the last piece lacks a
		// trailing space.
		assertEquals(List.of(List.of("Er starb in Weimar. "), List.of("Goethe starb 1832. "), List.of("Er starb in Weimar.")), sentences);
	}
}
