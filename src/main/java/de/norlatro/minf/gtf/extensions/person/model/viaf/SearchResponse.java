package de.norlatro.minf.gtf.extensions.person.model.viaf;

import java.util.List;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A VIAF SRU search response: its version, the number of hits, the result set's idle time and the
 * records; the records stay null when there are no hits.
 */
@JsonDeserialize(using = SearchResponseDeserializer.class)
public class SearchResponse {
	private String version;
	private Integer numberOfRecords;
	private Integer resultSetIdleTime;
	private List<Record> records;
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Integer getNumberOfRecords() {
		return numberOfRecords;
	}
	public void setNumberOfRecords(Integer numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}
	public Integer getResultSetIdleTime() {
		return resultSetIdleTime;
	}
	public void setResultSetIdleTime(Integer resultSetIdleTime) {
		this.resultSetIdleTime = resultSetIdleTime;
	}
	public List<Record> getRecords() {
		return records;
	}
	public void setRecords(List<Record> records) {
		this.records = records;
	}
}
