/*
 * Adds the callbacks an API client uses to report a finished or failed run.
 */
package eu.caldator.de.search.automation.base;

import eu.caldator.de.search.api.client.base.ApiClient;

public interface ListeningSyncService extends SyncService {
	public void notifyFinished(ApiClient client);
	public void notifyError(ApiClient client);
}
