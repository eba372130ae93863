/*
 * Provides the shared scheduling and state handling for sync services that drive a Spring-managed
 * API client. After properties are set, afterPropertiesSet clamps the timeout and interval, and
 * with autosync on it starts a timer that calls callAsync every interval. Each run fetches the
 * client bean from the application context and marks the service started. It then either calls the
 * client directly or submits it to a single-thread executor and schedules a timeout task. The
 * notifyFinished and notifyError callbacks clear the in-progress flag, and destroy cancels both
 * timers and waits for the executor to end.
 */
package eu.caldator.de.search.automation.base;

import de.norlatro.minf.dme.model.base.Identifiable;

import eu.caldator.de.search.api.client.base.ApiClient;
import eu.caldator.de.search.api.client.base.BaseApiClientImpl;
import eu.caldator.de.search.automation.TimeoutTimerTask;
import eu.caldator.de.search.pojo.ApiStatusPojo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

public abstract class BaseSyncService<TModel extends Identifiable, TApi extends BaseApiClientImpl<?, ?>> implements ListeningSyncService {
	
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	@Value("${debugging.sync_service_debugging:false}") @Autowired
	protected boolean debugging;
	
	/**
	 * Optional; when it is null, super-service notifications are skipped.
	 */
	private SuperSyncService superService;
		
	private ApplicationContext appContext;
	private ExecutorService syncExecutor;
	
	private Timer syncTimer = null;
	private Timer timeoutTimer = null;
	/**
	 * Holds only the timeout task of the latest async run.
	 */
	private TimerTask timeoutTimerTask;
	
	private DateTime lastSyncTimestamp;
	private DateTime nextSyncTimestamp;


	/**
	 * Guards writes to lastSyncTimestamp and inProgress, which come from timer, executor and
	 * caller threads.
	 */
	private ReentrantLock setupLock;
	private Class<TApi> syncClientClazz;
	
	// Getters and setter for configuration
	private int syncInterval;
	/**
	 * Both timeout and syncInterval are in seconds; the constructor sets 300 and 3600, and
	 * afterPropertiesSet may raise them.
	 */
	private int timeout;
	private boolean autosync;
	
	public int getSyncInterval() {
		return syncInterval;
	}
	public void setSyncInterval(int syncInterval) {
		this.syncInterval = syncInterval;
	}
	
	public boolean isAutosync() {
		return autosync;
	}
	public void setAutosync(boolean autosync) {
		this.autosync = autosync;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public SuperSyncService getSuperService() {
		return superService;
	}
	public void setSuperService(SuperSyncService superService) {
		this.superService = superService;
	}
	
	public BaseSyncService(Class<TApi> syncClientClazz) {
		this.syncInterval = 3600;
		this.timeout = 300;
		this.syncTimer = null;
		this.lastSyncTimestamp = null;
		this.nextSyncTimestamp = null;
		this.setupLock = new ReentrantLock();
		this.syncClientClazz = syncClientClazz;
	}
	
	
	@Override
	public void afterPropertiesSet() throws Exception {
		// Outside debugging, timeout is at least 30, interval at least 60, and interval at least
		// timeout plus 30; for example, timeout 300 with interval 60 ends with interval 330.
		if (!debugging && timeout<30) {
			timeout = 30;
			logger.warn("Timeout increased to 30s");
		}
		
		
		if (isAutosync()) {
			if (!debugging && syncInterval<60) {
				syncInterval = 60;
				logger.warn("Sync interval increased to 60s");
			}

			if (!debugging && syncInterval<timeout+30) {
				syncInterval = timeout+30;
				logger.warn(String.format("Sync interval must +30s compared to timeout; sync interval set to %ss", syncInterval));
			}
			// The sync timer exists only with autosync, which is why destroy checks it for null.
			this.syncTimer = new Timer(); 
			
			setupSyncTimer();
		}
	}
	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}	
	
	@Override
	public void destroy() throws Exception {
		if (syncTimer!=null) {
			syncTimer.cancel();
		}
		if (timeoutTimer!=null) {
			timeoutTimer.cancel();
		}
		if (syncExecutor!=null) {
			try {
				syncExecutor.shutdown();
				// Waits until submitted runs have ended, since shutdown still lets queued runs
				// complete.
				while (!syncExecutor.isTerminated()) {}
			} catch (Exception e) {
				logger.error("Error closing sync executor", e);
			}
		}
	}
	
	@Override
	public Boolean callAsync() {
		// This base version registers no listener on the client.
		return runAsync(createClientCallable());
	}
	
	@Override
	public ApiStatusPojo getServiceStatus() {
		try {
			BaseApiClientImpl<?, ?> syncClient = appContext.getBean(syncClientClazz);
			return syncClient.ping();
		} catch (Exception e) {
			logger.error("An error occurred while connecting to API service", e);
			// Null means the API could not be reached, so callers must handle it.
			return null;
		}
	}
	
	@Override
	public DateTime getTimestampOfLastExecution() {
		return lastSyncTimestamp;
	}
	@Override 
	public DateTime getTimestampOfPlannedExecution() {
		return nextSyncTimestamp;
	}
	
	private boolean inProgress = false;

	@Override
	public boolean isInProgress() {
		return inProgress;
	}
	
	
	protected TApi createClientCallable() {
		// Every run asks the context for a bean of the configured client class.
		return appContext.getBean(syncClientClazz);
	}
	protected boolean runSync(TApi syncClient) {
		this.notifyStarted();
		// The inProgress flag set here is cleared only through the notifyFinished or notifyError
		// methods.
		return syncClient.call();
	}
	
	protected boolean runAsync(TApi syncClient) {
		try {
			// A missing, shut-down or terminated executor is replaced, and its single thread runs
			// submitted clients one at a time in order.
			if ((this.syncExecutor==null) || (syncExecutor!=null && (syncExecutor.isShutdown() || syncExecutor.isTerminated()))) {
				syncExecutor = Executors.newSingleThreadExecutor();
			}
			
			logger.info(String.format("Running sychronization with client [%s], interrupt timeout set to %s", syncClient.getClass().getSimpleName(), this.getTimeout()));
			this.notifyStarted();
			
			
			// One timer serves the timeouts of all runs.
			if (timeoutTimer==null) {
				timeoutTimer = new Timer();
			}
			// The task gets the run's future and the executor and fires after timeout seconds; for
			// example, 300 becomes 300000 ms.
			this.timeoutTimerTask = new TimeoutTimerTask(this.syncExecutor.submit(syncClient), syncExecutor);
			timeoutTimer.schedule(timeoutTimerTask, (this.timeout*1000));
			// True means the run was submitted, not that it finished.
			return true;
		} catch (Exception e) {
			logger.error("An error occurred while executing synchronization", e);
			return false;
		}
		
	}
	
	private void setupSyncTimer() {
		TimerTask syncTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					callAsync();
					// Refreshed after each trigger, so it points one interval ahead.
					nextSyncTimestamp = DateTime.now().plusSeconds(getSyncInterval());					
				} catch (Exception e) {
					logger.error("Failed to execute sync task", e);
				}		
			}
		};
		
		this.nextSyncTimestamp = DateTime.now().plusSeconds(getSyncInterval());
		// The first run comes one interval after setup, then runs repeat every interval at a fixed
		// rate; 3600 gives 3600000 ms for both.
		this.syncTimer.scheduleAtFixedRate(syncTimerTask, getSyncInterval()*1000, getSyncInterval()*1000);
		logger.info(String.format("Scheduled synchronization every %s seconds", this.getSyncInterval()));
	}
	
	
	// General notifications that apply to all sync services
	protected void notifyStarted() {
		this.setupLock.lock();
		this.lastSyncTimestamp = DateTime.now();
		this.inProgress = true;
		this.setupLock.unlock();
	}
	
	protected void notifyFinished() {
		this.setupLock.lock();
		this.inProgress = false;
		this.setupLock.unlock();
	}
	
	// Super service notifications that apply to all sync services
	protected void notifySuperServiceFailed(List<TModel> entities) {
		if (this.getSuperService()!=null) {
			this.getSuperService().notifyError(this, entities);
		}
	}
	protected void notifySuperServiceSucceeded(List<TModel> entities) {
		if (this.getSuperService()!=null) {
			this.getSuperService().notifyFinished(this, entities);
		}
	}
	
	// Action upon sub service communication
	@Override
	public void notifyFinished(ApiClient client) {
		// Clears the flag under the same lock that notifyStarted uses.
		this.setupLock.lock();
		this.inProgress = false;
		this.setupLock.unlock();
	}
	@Override
	public void notifyError(ApiClient client) {
		this.setupLock.lock();
		this.inProgress = false;
		this.setupLock.unlock();
	}
}
