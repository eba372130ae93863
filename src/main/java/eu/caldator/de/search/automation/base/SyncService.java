/*
 * Defines what a sync service exposes: API status, last and planned run times, an in-progress
 * flag, and synchronous or asynchronous triggering, plus the Spring lifecycle hooks.
 */
package eu.caldator.de.search.automation.base;

import eu.caldator.de.search.pojo.ApiStatusPojo;

import org.joda.time.DateTime;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContextAware;

public interface SyncService extends ApplicationContextAware, InitializingBean, DisposableBean {
	public ApiStatusPojo getServiceStatus();
	public DateTime getTimestampOfLastExecution();
	public DateTime getTimestampOfPlannedExecution();
	public boolean isInProgress();
	public Boolean callAsync();
	public Boolean call();
}
