package de.norlatro.minf.gtf.extensions.person.model.viaf;

import java.util.List;

/**
 * One record of a search response: its schema and packing, the VIAF id, the name type and the
 * main headings.
 */
public class Record {
	private String schema;
	private String packing;
	private String viafId;
	private String nameType;
	private List<RecordData> data;
	
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getPacking() {
		return packing;
	}
	public void setPacking(String packing) {
		this.packing = packing;
	}
	public String getViafId() {
		return viafId;
	}
	public void setViafId(String viafId) {
		this.viafId = viafId;
	}
	public String getNameType() {
		return nameType;
	}
	public void setNameType(String nameType) {
		this.nameType = nameType;
	}
	public List<RecordData> getData() {
		return data;
	}
	public void setData(List<RecordData> data) {
		this.data = data;
	}
}
