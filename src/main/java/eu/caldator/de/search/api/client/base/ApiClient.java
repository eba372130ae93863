package eu.caldator.de.search.api.client.base;

import eu.caldator.de.search.pojo.ApiStatusPojo;

/**
 * A client of an API that a sync service runs and is told about.
 */
public interface ApiClient {
	public ApiStatusPojo ping();
}
