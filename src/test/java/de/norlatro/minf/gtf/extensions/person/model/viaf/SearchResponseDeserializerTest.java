/*
 * Reads VIAF search responses with Jackson into SearchResponse, Record and heading objects. The
 * response helper builds one record with a fixed VIAF ID and name type around the given heading
 * data and record count. It writes single quotes, which are swapped for double quotes. The tests
 * cover headings and sources given as arrays or as single values, and responses without hits or
 * without the expected wrapper.
 */
package de.norlatro.minf.gtf.extensions.person.model.viaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class SearchResponseDeserializerTest {
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Only the numberOfRecords value and the mainHeadings data vary; the record itself is always
	 * present in the JSON.
	 */
	private static String response(int count, String data) {
		return ("{'searchRetrieveResponse':{'version':'1.1','numberOfRecords':" + count + ",'resultSetIdleTime':60,"
				+ "'records':[{'record':{'recordSchema':'info:srw/schema/1/JSON','recordPacking':'json','recordData':{"
				+ "'viafID':{'#text':'24602065'},'nameType':{'#text':'Personal'},"
				+ "'v:mainHeadings':{'data':" + data + "}}}}]}}").replace('\'', '"');
	}

	@Test
	void readsResponseWithHeadingArray() throws Exception {
		SearchResponse resp = mapper.readValue(response(1,
				"[{'text':'Goethe, Johann Wolfgang von','sources':{'s':['DNB','LC'],'sid':['DNB|118540238','LC|n79003362']}},"
				+ "{'text':'Goethe, J. W.','sources':{'s':'BNF','sid':'BNF|11905113'}}]"), SearchResponse.class);

		assertEquals("1.1", resp.getVersion());
		assertEquals(1, resp.getNumberOfRecords());
		assertEquals(60, resp.getResultSetIdleTime());
		Record r = resp.getRecords().get(0);
		assertEquals("info:srw/schema/1/JSON", r.getSchema());
		assertEquals("json", r.getPacking());
		assertEquals("24602065", r.getViafId());
		assertEquals("Personal", r.getNameType());
		assertEquals(2, r.getData().size());
		assertEquals("Goethe, Johann Wolfgang von", r.getData().get(0).getText());
		// Parallel arrays under 's' and 'sid' give one source per entry, and each source keeps its
		// 'sid' value as the source id.
		assertEquals(List.of("DNB|118540238", "LC|n79003362"),
				r.getData().get(0).getRecordDataSources().stream().map(RecordDataSource::getSourceId).toList());
		assertEquals("BNF|11905113", r.getData().get(1).getRecordDataSources().get(0).getSourceId());
	}

	@Test
	void readsSingleHeadingObjectAndHeadingWithoutSources() throws Exception {
		// A single heading object is read as a one-element list, just as a single 's'/'sid' pair
		// is read as one source.
		Record r = mapper.readValue(response(1, "{'text':'Goethe','sources':{'s':'DNB','sid':'DNB|118540238'}}"),
				SearchResponse.class).getRecords().get(0);
		assertEquals(1, r.getData().size());
		assertEquals("DNB|118540238", r.getData().get(0).getRecordDataSources().get(0).getSourceId());

		r = mapper.readValue(response(1, "[{'text':'Goethe'}]"), SearchResponse.class).getRecords().get(0);
		assertNull(r.getData().get(0).getRecordDataSources());
	}

	@Test
	void leavesRecordsUnsetWithoutHits() throws Exception {
		// The JSON still contains a record, yet a count of 0 is expected to leave the records
		// null.
		SearchResponse resp = mapper.readValue(response(0, "[]"), SearchResponse.class);
		assertEquals(0, resp.getNumberOfRecords());
		assertNull(resp.getRecords());

		// Without the searchRetrieveResponse wrapper nothing is read, and numberOfRecords is null
		// rather than 0.
		resp = mapper.readValue("{\"other\":1}", SearchResponse.class);
		assertNull(resp.getVersion());
		assertNull(resp.getNumberOfRecords());
		assertNull(resp.getRecords());
	}
}
