/*
 * Because it extends TemporalEntity, an interval is itself temporal, so its enclosed list may hold
 * further intervals.
 */
package de.norlatro.minf.gtf.model.entity.temporal;

import java.util.List;

/**
 * A time span, listing the temporal entities it spans.
 */
public class IntervalEntityImpl extends TemporalEntity {
	/**
	 * Null until set; the setter keeps the caller's list itself.
	 */
	private List<TemporalEntity> enclosedTemporalEntities;
	
	public List<TemporalEntity> getEnclosedTemporalEntities() {
		return enclosedTemporalEntities;
	}
	public void setEnclosedTemporalEntities(List<TemporalEntity> enclosedTemporalEntities) {
		this.enclosedTemporalEntities = enclosedTemporalEntities;
	}
}
