package de.norlatro.minf.gtf.extensions.person.model.viaf;

/**
 * One source id of a main heading, such as DNB|118540238.
 */
public class RecordDataSource {
	private final String sourceId;
	
	public RecordDataSource(String sourceId) {
		this.sourceId = sourceId;
	}
	
	public String getSourceId() {
		return sourceId;
	}
}
