/*
 * Holds one main heading of a search record, meaning its text and the source entries attached to
 * it, both filled in by SearchResponseDeserializer.
 */
package de.norlatro.minf.gtf.extensions.person.model.viaf;

import java.util.List;

public class RecordData {
	private String text;
	private List<RecordDataSource> recordDataSources;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public List<RecordDataSource> getRecordDataSources() {
		return recordDataSources;
	}
	public void setRecordDataSources(List<RecordDataSource> recordDataSources) {
		this.recordDataSources = recordDataSources;
	}
}
