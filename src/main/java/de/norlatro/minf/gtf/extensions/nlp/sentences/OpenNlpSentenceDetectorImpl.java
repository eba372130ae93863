package de.norlatro.minf.gtf.extensions.nlp.sentences;

import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.TerminalSyntaxTreeNode;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.mutable.MutableInt;

/**
 * Splits text into sentences with an OpenNLP model. The model is read from sentenceModelPath on
 * first use, so the path must be set before the first getSentences call.
 */
public class OpenNlpSentenceDetectorImpl implements SentenceDetector {
	
	private String sentenceModelPath;
	private SentenceDetectorME sentenceDetector;

	public String getSentenceModelPath() {
		return sentenceModelPath;
	}

	public void setSentenceModelPath(String sentenceModelPath) {
		this.sentenceModelPath = sentenceModelPath;
	}

	public void init() throws Exception {
		try (InputStream modelIn = new FileInputStream(getSentenceModelPath())) {
			SentenceModel model = new SentenceModel(modelIn);
			sentenceDetector = new SentenceDetectorME(model);
		}
	}
	
	@Override
	public String[] getSentences(String text) throws Exception {
		if (sentenceDetector == null) {
			init();
		}
		
		return sentenceDetector.sentDetect(text);
	}

	@Override
	public Collection<Collection<SyntaxTreeNode>> getSentences(Collection<? extends SyntaxTreeNode> nodes) throws Exception {
		if (sentenceDetector == null) {
			init();
		}
		
		StringBuilder textBldr = new StringBuilder();
		// Keys are each node's start offset in the joined text. Keys are sorted ascending, which
		// lets the inner loop stop at the first node that starts in the next sentence. Example:
		// nodes "Ab", "c. ", "D" get keys 0, 2 and 5.
		TreeMap<Integer, SyntaxTreeNode> nodePositionMap = new TreeMap<>();
		for (SyntaxTreeNode n : nodes)  {	
			nodePositionMap.put(textBldr.length(), n);
			textBldr.append(n.getText());
		}
		
		String text = textBldr.toString();
		
		String[] sentences = sentenceDetector.sentDetect(text);
		Collection<Collection<SyntaxTreeNode>> result = new ArrayList<Collection<SyntaxTreeNode>>(sentences.length);
		
		// offset is where the next sentence starts. It is found by searching the joined text from
		// the end of this sentence. The last sentence uses Integer.MAX_VALUE so it takes every
		// remaining node.
		int offset = 0;
		for (int i=0; i < sentences.length; i++) {
			if (i < sentences.length-1) {
				offset = text.indexOf(sentences[i+1], offset + sentences[i].length());
			} else {
				offset = Integer.MAX_VALUE;
			}
			
			Collection<SyntaxTreeNode> nSentence = new ArrayList<SyntaxTreeNode>();
			Collection<Integer> removeNodes = new ArrayList<Integer>();
			
			for (Integer position : nodePositionMap.keySet()) {
				if (position >= offset) {
					break;
				}
				
				SyntaxTreeNode n = nodePositionMap.get(position); 
				String nodeText = n.getText();
				// The node begins before the boundary but ends after it. offset-position is the
				// cut measured from the node's own start.
				if ((position+nodeText.length()) > offset) {
					
					// Node crosses the sentence boundary: first part ends this sentence, rest stays for the next
					SyntaxTreeNode[] splitNodes = splitNode(n, offset-position, new MutableBoolean(false), new MutableInt(0));
					nSentence.add(splitNodes[0]);
					// The remainder is keyed by where it starts, so the next sentence picks it up first.
					nodePositionMap.remove(position);
					nodePositionMap.put(offset, splitNodes[1]);
					break;
					
				} else {
					nSentence.add(n);
					removeNodes.add(position);
				}
			}
		
			result.add(nSentence);
			// Removal waits until iteration ends, because removing keys inside the keySet loop
			// throws ConcurrentModificationException.
			for (Integer removeI : removeNodes) {
				nodePositionMap.remove(removeI);
			}
		}
				
		return result;
	}
	
	/**
	 * Recursively splits n at offset characters and returns {before, after}; either may be null.
	 * split and position are shared across the whole recursion. position counts leaf label
	 * characters in order. split turns true at the cut leaf, and every later leaf goes to the
	 * second half. The cut lands where the caller meant only if the node's text equals its joined
	 * leaf labels.
	 */
	private SyntaxTreeNode[] splitNode(SyntaxTreeNode n, int offset, MutableBoolean split, MutableInt position) {
		SyntaxTreeNode[] result = new SyntaxTreeNode[] {null, null};
       
		// Split a tree node that spans over a sentence boundary into two tree nodes
		
		if (n instanceof NonterminalSyntaxTreeNode) {
			
			NonterminalSyntaxTreeNode nn = (NonterminalSyntaxTreeNode)n;
			
			if (nn.getChildren() != null) {
				for (SyntaxTreeNode nChild : nn.getChildren()) {
					
					SyntaxTreeNode[] chResult = splitNode(nChild, offset, split, position);
					
					if (chResult[0] != null) {
						if (result[0] == null) {
							result[0] = new NonterminalSyntaxTreeNode(n.getLabel(), null);
						}
						((NonterminalSyntaxTreeNode)result[0]).addChildNode(chResult[0]);
						chResult[0].setParentNode((NonterminalSyntaxTreeNode)result[0]);
					}
					
					if (chResult[1] != null) {
						if (result[1] == null) {
							result[1] = new NonterminalSyntaxTreeNode(n.getLabel(), null);
						}
						((NonterminalSyntaxTreeNode)result[1]).addChildNode(chResult[1]);
						chResult[1].setParentNode((NonterminalSyntaxTreeNode)result[1]);
					}
				}
			}
		} else {
			if (split.booleanValue()) {
				result[1] = new TerminalSyntaxTreeNode(n.getLabel(), null);
			} else {
				// Example: position 3, label "word.", offset 5 gives "wo" and "rd.". A leaf ending
				// exactly at offset stays whole in the first half.
				if ((position.intValue() + n.getLabel().length()) > offset) {
					result[0] = new TerminalSyntaxTreeNode(n.getLabel().substring(0, offset-position.intValue()), null);
					result[1] = new TerminalSyntaxTreeNode(n.getLabel().substring(offset-position.intValue()), null);
					split.setValue(true);
				} else {
					result[0] = new TerminalSyntaxTreeNode(n.getLabel(), null);
				}
			}
			
			position.add(n.getLabel().length());
		}
		return result;
	}
}
