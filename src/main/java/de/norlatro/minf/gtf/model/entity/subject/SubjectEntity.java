package de.norlatro.minf.gtf.model.entity.subject;

import de.norlatro.minf.gtf.model.entity.DetectedEntity;

/**
 * A person; a relative subject (a pronoun such as "Er") is bound to the subject it stands for.
 */
public class SubjectEntity extends DetectedEntity {
	private boolean relative;
	private SubjectEntity relativeTo;
	
	public SubjectEntity() { }
	
	public SubjectEntity(boolean relative) {
		this.relative = relative;
	}
	
	public boolean isRelative() {
		return relative;
	}
	public SubjectEntity getRelativeTo() {
		return relativeTo;
	}
	public void setRelativeTo(SubjectEntity relativeTo) {
		this.relativeTo = relativeTo;
	}
}
