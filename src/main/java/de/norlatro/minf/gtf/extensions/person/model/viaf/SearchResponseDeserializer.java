/*
 * Turns a JSON search response nested under "searchRetrieveResponse" into a SearchResponse
 * carrying its version, record count, idle time and a list of Records. deserialize reads the whole
 * input as a tree and then hands off downward: extractRecords walks the records array,
 * extractRecord fills each record's schema, packing, ID, name type and headings, and extractData
 * gathers each heading's text and source ids. Every lookup goes through getValue, so an absent
 * field becomes null instead of an error. No state is kept between calls.
 */
package de.norlatro.minf.gtf.extensions.person.model.viaf;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchResponseDeserializer extends JsonDeserializer<SearchResponse> {
    
	@Override
    public SearchResponse deserialize(JsonParser jp, DeserializationContext ctx) throws IOException, JsonProcessingException {
        ObjectCodec oc = jp.getCodec();
        // The input is read into a tree first so the helpers can probe optional fields by name,
        // and an empty input gives null or a MissingNode, which yields a null result.
        JsonNode node = oc.readTree(jp);
        if (node == null || node instanceof MissingNode) {
        	return null;
        }
        
        // path returns a MissingNode rather than null when the wrapper is absent, so the lookups
        // below then return null instead of throwing.
        node = node.path("searchRetrieveResponse");
        SearchResponse resp = new SearchResponse();
        resp.setVersion(getValue(node, "version", String.class));
        resp.setNumberOfRecords(getValue(node, "numberOfRecords", Integer.class));
        resp.setResultSetIdleTime(getValue(node, "resultSetIdleTime", Integer.class));
        
        // Records are only parsed when the count is positive, so a response with zero hits or
        // no count keeps its records unset.
        if (resp.getNumberOfRecords() != null && resp.getNumberOfRecords() > 0) {
        	resp.setRecords(extractRecords(node.path("records")));
        }
        
        return resp; 
    }
	
	private List<Record> extractRecords(JsonNode recordsNode) {
		// An absent records field arrives as a MissingNode, which fails the array check and gives
		// null rather than an empty list.
		if (recordsNode == null || !(recordsNode instanceof ArrayNode)) {
			return null;
		}
		List<Record> result = new ArrayList<Record>();
		for (JsonNode recordNode : recordsNode) {
			// Entries that are not objects are skipped, and each kept entry's "record" child is
			// extracted even when it is missing, giving a Record whose fields are all null.
			if (recordNode != null && recordNode instanceof ObjectNode) {
				result.add(extractRecord(recordNode.path("record")));
			}
		}
		return result;
	}
	
	private Record extractRecord(JsonNode recordNode) {
		Record r = new Record();
        r.setSchema(getValue(recordNode, "recordSchema", String.class));
        r.setPacking(getValue(recordNode, "recordPacking", String.class));
        
        JsonNode recordDataNode = recordNode.path("recordData");
        if (recordDataNode != null && !(recordDataNode instanceof MissingNode)) {
        	// The ID and the name type are each read from a "#text" child of their own field.
        	if (recordDataNode.has("viafID")) {
        		r.setViafId(getValue(recordDataNode.get("viafID"), "#text", String.class));
        	}
        	if (recordDataNode.has("nameType")) {
        		r.setNameType(getValue(recordDataNode.get("nameType"), "#text", String.class));
        	}
        	if (recordDataNode.has("v:mainHeadings")) {
        		JsonNode dataNode = recordDataNode.path("v:mainHeadings");
        		if (dataNode.has("data")) {
        			dataNode = dataNode.path("data");
        			List<RecordData> data = new ArrayList<RecordData>();
        			// A single heading may arrive as one object instead of an array, so both forms
        			// end up in the list, and any other form leaves the list set but empty.
        			if (dataNode instanceof ArrayNode) {
        				for (JsonNode dataNodeI : dataNode) {
        					data.add(extractData(dataNodeI));
        				}
        			} else if (dataNode instanceof ObjectNode) {
        				data.add(extractData(dataNode));
        			}
        			r.setData(data);
        		}
        	} 
        }
        return r;
    }
	
	private RecordData extractData(JsonNode dataNode) {
		RecordData data = new RecordData();
		data.setText(getValue(dataNode, "text", String.class));
		
		// Sources are read only when the node has both an "s" and a "sid" key, and "sid" may be
		// one string or an array of strings.
		if (dataNode.has("sources") && dataNode.get("sources").has("s")) {
			JsonNode sourcesNode = dataNode.get("sources");
			if (sourcesNode.has("sid")) {
				data.setRecordDataSources(new ArrayList<RecordDataSource>());
				JsonNode sourceNode = sourcesNode.path("sid");
				if (sourceNode instanceof TextNode) {
					data.getRecordDataSources().add(new RecordDataSource(sourceNode.asText()));
				} else if (sourceNode instanceof ArrayNode) {
					for (JsonNode sourceNodeI : sourceNode) {
						data.getRecordDataSources().add(new RecordDataSource(sourceNodeI.asText()));
					}
				}
			}
		}
		return data;
	}
	
	private <T> T getValue(JsonNode node, String path, Class<T> primitiveType) {
		JsonNode childNode = node.get(path);
		if (childNode == null || childNode instanceof MissingNode) {
			return null;
		}
		// Each branch converts with Jackson's lenient as-methods, so a text value "12" requested
		// as Integer becomes 12, and unconvertible text yields that method's default, such as 0.
		if (primitiveType.equals(String.class)) {
			return primitiveType.cast(childNode.asText());
		} else if (primitiveType.equals(Integer.class)) {
			return primitiveType.cast(childNode.asInt());
		} else if (primitiveType.equals(Long.class)) {
			return primitiveType.cast(childNode.asLong());
		} else if (primitiveType.equals(Float.class)) {
			return primitiveType.cast(childNode.asDouble());
		} else if (primitiveType.equals(Double.class)) {
			return primitiveType.cast(childNode.asDouble());
		} else if (primitiveType.equals(Boolean.class)) {
			return primitiveType.cast(childNode.asBoolean());
		}
		// A requested type outside the listed ones gives null.
		return null;
	}
}
