package eu.caldator.de.search.automation;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * At its timeout, interrupts the sync task if it still runs and shuts its executor down.
 */
public class TimeoutTimerTask extends TimerTask {
	private final Future<?> future;
	private final ExecutorService executor;
	
	public TimeoutTimerTask(Future<?> future, ExecutorService executor) {
		this.future = future;
		this.executor = executor;
	}

	@Override
	public void run() {
		if (!future.isDone()) {
			future.cancel(true);
		}
		executor.shutdownNow();
	}
}
