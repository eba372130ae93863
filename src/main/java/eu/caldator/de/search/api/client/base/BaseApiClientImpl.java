package eu.caldator.de.search.api.client.base;

import de.norlatro.minf.dme.model.base.Identifiable;

import eu.caldator.de.search.automation.base.ListeningSyncService;
import eu.caldator.de.search.config.nested.ApiServiceConfigProperties;
import eu.caldator.de.search.pojo.ApiStatusPojo;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client of the API that TConfig configures, syncing TModel entities when it is called and
 * telling its sync listener how that went.
 */
public abstract class BaseApiClientImpl<TConfig extends ApiServiceConfigProperties, TModel extends Identifiable> implements ApiClient, Callable<Boolean> {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	protected final TConfig apiConfig;
	private ListeningSyncService syncListener;
	
	public BaseApiClientImpl(TConfig apiConfig) {
		this.apiConfig = apiConfig;
	}
	
	@Override
	public abstract Boolean call();
	
	/**
	 * The API is available when its base URL can be read.
	 */
	@Override
	public ApiStatusPojo ping() {
		ApiStatusPojo status = new ApiStatusPojo();
		try (InputStream in = new URL(apiConfig.getBaseUrl()).openStream()) {
			status.setAvailable(true);
		} catch (Exception e) {
			status.setMessage(e.toString());
		}
		return status;
	}
	
	public ListeningSyncService getSyncListener() {
		return syncListener;
	}
	public void setSyncListener(ListeningSyncService syncListener) {
		this.syncListener = syncListener;
	}
}
