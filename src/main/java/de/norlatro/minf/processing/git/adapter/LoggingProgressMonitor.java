/*
 * Feeds JGit progress into the SLF4J log. The batching base class calls the onUpdate and onEndTask
 * hooks, and the two format helpers build the lines. Each finished task is logged at info, while
 * intermediate updates are logged at debug only when debugOnUpdate is set.
 */
package de.norlatro.minf.processing.git.adapter;

import org.eclipse.jgit.lib.BatchingProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingProgressMonitor extends BatchingProgressMonitor {
	private static final Logger	log = LoggerFactory.getLogger(LoggingProgressMonitor.class);
	/**
	 * Fixed at construction; the no-argument constructor leaves it off.
	 */
	private boolean debugOnUpdate;
	
	public LoggingProgressMonitor() {
		this.debugOnUpdate = false;
	}
	
	public LoggingProgressMonitor(boolean debugOnUpdate) {
		this.debugOnUpdate = debugOnUpdate;
	}
	
	protected void onUpdate(String taskName, int overall) {
		if (this.debugOnUpdate) {
			log.debug(format(taskName, overall));
		}
	}

	protected void onEndTask(String taskName, int overall) {
		log.info(format(taskName, overall));
	}

	protected void onUpdate(String taskName, int current, int total,
			int percent) {
		if (this.debugOnUpdate) {
			log.debug(format(taskName, current, total, percent));
		}
	}

	protected void onEndTask(String taskName, int current, int total,
			int percent) {
		log.info(format(taskName, current, total, percent));
	}

	private String format(String taskName, int overall) {
		StringBuilder s = new StringBuilder();
		s.append(taskName).append(": ");
		s.append(overall);
		return s.toString();
	}

	/**
	 * For example, task "Receiving objects" at 50 of 200 gives "Receiving objects: 25% (50/200)".
	 */
	private String format(String taskName, int current, int total, int percent) {
		StringBuilder s = new StringBuilder();
		s.append(taskName).append(": ");
		s.append(percent).append("% (");
		s.append(current).append("/");
		s.append(total).append(")");
		return s.toString();
	}
}
