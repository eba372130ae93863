/*
 * Base for elements that carry a queue of descriptive token layers and a closed flag. Once the
 * element is closed, the layer-adding and merging methods return without change. Claim overrides
 * isEntityEqual, which here always returns false.
 */
package de.norlatro.minf.gtf.extensions.nlp.model.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContextualElement {
	
	private LinkedList<List<Token>> descriptiveTokenQueue;
	private boolean closed;
	

	public LinkedList<List<Token>> getDescriptiveTokenQueue() {
		return descriptiveTokenQueue;
	}
	public void setDescriptiveTokenQueue(LinkedList<List<Token>> descriptiveTokenQueue) {
		this.descriptiveTokenQueue = descriptiveTokenQueue;
	}
	public boolean isClosed() {
		return closed;
	}
	public void setClosed(boolean closed) {
		this.closed = closed;
	}
	
	public void addDescriptiveTokenLayer(List<Token> descriptiveTokens) {
		if (isClosed()) {
			return;
		}
		if (descriptiveTokens != null && descriptiveTokens.size()>0) {
			if (descriptiveTokenQueue==null) {
				this.descriptiveTokenQueue = new LinkedList<>();
			}
			this.descriptiveTokenQueue.add(descriptiveTokens);
		}
	}
	/**
	 * Appends each layer of the given queue as a layer of its own; a single List argument goes to
	 * the other overload and becomes one layer.
	 */
	public void addDescriptiveTokenLayer(LinkedList<List<Token>> appendTokenQueue) {
		if (isClosed()) {
			return;
		}
		if (appendTokenQueue != null && appendTokenQueue.size()>0) {
			if (descriptiveTokenQueue==null) {
				this.descriptiveTokenQueue = new LinkedList<>();
			}
			this.descriptiveTokenQueue.addAll(appendTokenQueue);
		}
	}
	
	public void mergeDescriptiveTokenLayers(LinkedList<List<Token>> mergeTokenQueue) {
		if (isClosed()) {
			return;
		}
		if (mergeTokenQueue == null || mergeTokenQueue.size()==0) {
			return;
		}
		
		if (descriptiveTokenQueue==null) {
			// The outer list is new, but its layers are the caller's own lists, so later unions
			// here also change the source layers.
			descriptiveTokenQueue = new LinkedList<>(mergeTokenQueue);
			return;
		}
		
		if (descriptiveTokenQueue.size()<mergeTokenQueue.size()) {
			// Append copies of the layers missing here so that every index below exists
			for (int i=descriptiveTokenQueue.size();i<mergeTokenQueue.size(); i++) {
				descriptiveTokenQueue.add(new ArrayList<>(mergeTokenQueue.get(i)));
			}
		}
		
		// Union by index: with 1 local layer and 3 incoming, indices 1 and 2 are appended as
		// copies, then index 0 gains the incoming tokens that equals finds missing.
		for (int i=0; i<mergeTokenQueue.size(); i++) {
			for (Token t : mergeTokenQueue.get(i)) {
				if (!descriptiveTokenQueue.get(i).contains(t)) {
					descriptiveTokenQueue.get(i).add(t);
				}
			}
		}		
	}
	
	public boolean isEntityEqual(ContextualElement ctx) {
		return false;
	}
}
